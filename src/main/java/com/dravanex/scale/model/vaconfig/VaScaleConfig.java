/*
 * One setting, the buzzer, which defaults to NO_SET.
 */
package com.dravanex.scale.model.vaconfig;

/**
 * Settings a VA scale takes along with the user.
 */
public class VaScaleConfig {
    private Buzzer buzzerSetting = Buzzer.NO_SET;

    public Buzzer getBuzzerSetting() {
        return buzzerSetting;
    }

    /**
     * Null is accepted as given and is never turned back into NO_SET here, so readers should
     * handle null.
     */
    public void setBuzzerSetting(Buzzer buzzerSetting) {
        this.buzzerSetting = buzzerSetting;
    }
}

/*
 * One flag, true by default, that QNUser.isIndicateDis reads; a user with no config also gets
 * true.
 */
package com.qn.device.out;

/**
 * What a scale shows for a user.
 */
public class QNIndicateConfig {
    /** True lets the scale show unsteady readings while the user stands on it. */
    private boolean showIndicator = true;

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}

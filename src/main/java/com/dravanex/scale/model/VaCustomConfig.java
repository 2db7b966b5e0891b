/*
 * Three independent per-user flags for a VA scale, all false on a new instance.
 * BleUser.setVaCustomConfig keeps the reference, so edits made after attaching still show.
 */
package com.dravanex.scale.model;

/**
 * A VA scale's per-user options: fat measurement off, whether the setting lasts, baby carrying.
 */
public class VaCustomConfig {
    private boolean closeMeasureFat;
    private boolean effectDurable;
    private boolean babyMeasure;

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isEffectDurable() {
        return effectDurable;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }

    public boolean isBabyMeasure() {
        return babyMeasure;
    }

    public void setBabyMeasure(boolean babyMeasure) {
        this.babyMeasure = babyMeasure;
    }
}

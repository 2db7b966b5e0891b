/*
 * Two per-user flags for a WSP scale, both false on a new instance. BleUser keeps one by reference
 * through setWspCustomConfig, so later edits still show.
 */
package com.dravanex.scale.model;

/**
 * A WSP scale's per-user options: fat measurement off, and whether the setting lasts.
 */
public class WspCustomConfig {
    /**
     * Independent of BleUser's closeMeasureBodyFat; setting one does not touch the other.
     */
    private boolean closeMeasureFat;
    private boolean effectDurable;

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
}

/*
 * Single-field bean; unit starts at 0 and the setter stores any int without a check.
 */
package com.qn.device.out;

/**
 * Settings for a kitchen scale.
 */
public class QNBleKitchenConfig {
    /** The unit code the kitchen scale shows. */
    private int unit;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}

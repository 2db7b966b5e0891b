/*
 * Two unit codes with no range check, both 0 on a new instance; ScaleConfigManager holds the one
 * shared instance.
 */
package com.dravanex.scale.model;

/**
 * The units every scale link shows: the scale's weight unit and height unit codes.
 */
public class BleScaleConfig {
    private int scaleUnit;
    private int heightUnit;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }
}

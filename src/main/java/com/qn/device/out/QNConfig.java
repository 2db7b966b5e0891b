/*
 * Plain holder for scan and unit settings: each field has a getter and a setter with no checks, so
 * any int reaches unit, heightUnit and duration unchanged. The defaults are the kg unit, height in
 * cm (0), the location check on, no enhanced broadcast, and a duration of 0, which scans until
 * stopped.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * The SDK's settings, held by SdkConfigHolder: units, the location check, the enhanced broadcast.
 */
public class QNConfig {
    /** Weight unit, a QNUnit code. */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    /** Height unit: 0 cm, 1 feet and inches. */
    private int heightUnit;
    /** True skips the location permission check before a scan. */
    private boolean notCheckGPS;
    /** True sends the enhanced broadcast when scanning or connecting a broadcast scale. */
    private boolean enhanceBleBroadcast;
    /** How long a scan runs, ms; 0 scans until stopped (as a broadcast scale needs). */
    private int duration;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * There is no range check, so a negative duration is stored as given.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}

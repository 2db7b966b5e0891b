/*
 * Carries the scan mode that BleScanService passes to ScanSettings. The Builder has no setter, so
 * every instance holds SCAN_MODE_LOW_LATENCY.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.le.ScanSettings;

/**
 * How BleScanService scans. Built once the SDK's licence check passes.
 */
public class ScanConfig {

    private final int scanMode;

    /**
     * Private, so instances only come from Builder.build().
     */
    private ScanConfig(Builder builder) {
        this.scanMode = builder.scanMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * One of ScanSettings' scan modes.
     */
    public int getScanMode() {
        return scanMode;
    }

    public static class Builder {
        // Scales advertise only for a short while after they are stepped on, so the fastest mode
        // is used.
        private final int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}

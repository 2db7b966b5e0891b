/*
 * One process-wide holder: setConfig swaps the ScanConfig, and each scan start reads whichever one
 * is current.
 */
package com.dravanex.qnble.scanner;

/**
 * Holds the ScanConfig that BleScanService reads when a scan starts.
 */
public class ScanConfigManager {

    private static final ScanConfigManager INSTANCE = new ScanConfigManager();

    /**
     * Starts with a built default so getConfig never returns null; volatile so a config set on one
     * thread is seen by a scan started on another.
     */
    private volatile ScanConfig config = ScanConfig.builder().build();

    private ScanConfigManager() {
    }

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ScanConfig config) {
        // A null argument is ignored and the previous config stays.
        if (config != null) {
            this.config = config;
        }
    }

    public ScanConfig getConfig() {
        return config;
    }
}

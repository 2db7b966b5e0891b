/*
 * A process-wide single slot for the current QNConfig: one eagerly created instance and a field
 * that is read or replaced whole, never merged.
 */
package qn.sdk.core.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the QNConfig the SDK works with (unit, scan and broadcast settings). QNBleApi applies a
 * default one when it is created; an app's saved config replaces it.
 */
public class SdkConfigHolder {
    private static final SdkConfigHolder INSTANCE = new SdkConfigHolder();

    /**
     * Volatile, so a config applied on one thread is seen at once by readers on other threads;
     * each apply swaps the whole reference, and null clears it.
     */
    private volatile QNConfig config;

    private SdkConfigHolder() {
    }

    public static SdkConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * @return the applied config, or null before any was applied
     */
    public QNConfig getConfig() {
        return config;
    }

    public void applyConfig(QNConfig config) {
        this.config = config;
    }
}

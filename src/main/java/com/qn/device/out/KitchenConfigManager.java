/*
 * Keeps one process-wide config in an eagerly created singleton. The field starts with a default
 * QNBleKitchenConfig and setConfig drops null, so getConfig always has a value.
 */
package com.qn.device.out;

/**
 * Holds the kitchen scale settings the app set last.
 */
public class KitchenConfigManager {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private QNBleKitchenConfig config = new QNBleKitchenConfig();

    private KitchenConfigManager() {
    }

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    /** Never null. */
    public QNBleKitchenConfig getConfig() {
        return config;
    }

    /** A null config is ignored. */
    public void setConfig(QNBleKitchenConfig config) {
        if (config != null) {
            this.config = config;
        }
    }
}

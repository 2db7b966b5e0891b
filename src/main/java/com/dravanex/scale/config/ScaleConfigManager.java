/*
 * Shared unit config. setScaleConfig replaces the whole instance rather than editing it, but a
 * caller holding the returned object can still change its fields in place.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.BleScaleConfig;

/**
 * Holds the one scale config (units) that every scale link reads.
 */
public class ScaleConfigManager {
    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();

    /**
     * The default units are the codes 0 and 0, because BleScaleConfig gives its int fields no
     * initial value.
     */
    private BleScaleConfig scaleConfig = new BleScaleConfig();

    private ScaleConfigManager() {
    }

    public static ScaleConfigManager getInstance() {
        return INSTANCE;
    }

    /** Never null: the config set last, or the default one. */
    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    /** A null config is ignored. */
    public void setScaleConfig(BleScaleConfig scaleConfig) {
        if (scaleConfig != null) {
            this.scaleConfig = scaleConfig;
        }
    }
}

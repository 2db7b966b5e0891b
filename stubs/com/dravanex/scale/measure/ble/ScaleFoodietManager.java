// Stand-in for the kitchen scale's Bluetooth link (the scale's own protocol can't be had here).
// It keeps the scale it was started with until stopped, and broadcasts no scale events.
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;

public class ScaleFoodietManager {
    private static ScaleFoodietManager instance;

    private BleScale scale;

    private ScaleFoodietManager() {
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager();
        }
        return instance;
    }

    public void startConnect(BleScale scale) {
        this.scale = scale;
    }

    public void stopConnect() {
        scale = null;
    }

    public BleScale getScale() {
        return scale;
    }
}

// Stand-in for the height scale's Bluetooth link (the scale's own protocol can't be had here). It
// keeps the scale and user it was started with until stopped, and broadcasts no scale events.
package com.dravanex.heightscale.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public class HeightScaleBleService {
    private static BleScale scale;
    private static BleUser user;

    public static void start(Context context, BleScale scale, BleUser user) {
        HeightScaleBleService.scale = scale;
        HeightScaleBleService.user = user;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }
}

// Stand-in for the broadcast scale's link (the scale's own advertisement protocol can't be had
// here). It keeps the scale, user and GPS-check choice it was started with until stopped. It
// broadcasts no scale events.
package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public class ScaleBroadcastService {
    private static BleScale scale;
    private static BleUser user;
    private static boolean notCheckGPS;

    public static void start(Context context, BleScale scale, BleUser user, boolean isNotCheckGPS) {
        ScaleBroadcastService.scale = scale;
        ScaleBroadcastService.user = user;
        notCheckGPS = isNotCheckGPS;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
        notCheckGPS = false;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }

    public static boolean isNotCheckGPS() {
        return notCheckGPS;
    }
}

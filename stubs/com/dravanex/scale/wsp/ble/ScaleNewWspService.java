// Stand-in for the new WSP scale's Bluetooth link (the scale's own protocol can't be had here). It
// keeps the scale and user it was started with until stopped; each operation answers true only
// while a scale is started and is then kept in getOperations(). It broadcasts no scale events.
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.ArrayList;
import java.util.List;

public class ScaleNewWspService {
    private static final List<String> operations = new ArrayList<>();
    private static BleScale scale;
    private static BleUser user;

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleNewWspService.scale = scale;
        ScaleNewWspService.user = user;
        operations.clear();
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexList) {
        return keep("deleteUser " + userIndexList);
    }

    public static boolean identifyWeight(Context context, double weight) {
        return keep("identifyWeight " + weight);
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }

    /**
     * The operations asked while a scale was started, since the last start.
     */
    public static List<String> getOperations() {
        return new ArrayList<>(operations);
    }

    private static boolean keep(String operation) {
        if (scale == null) {
            return false;
        }
        operations.add(operation);
        return true;
    }
}

// Stand-in for the ordinary scale's Bluetooth link (the scale's own protocol can't be had here).
// It keeps the scale and user it was started with until stopped; setMeasureFatMode answers true
// only while a scale is started and is then kept in getOperations(). Started with a scale of
// category 130 (a Wi-Fi dual-mode scale) it hands a DoubleDecoderAdapter to
// DecoderAdapterManager, and takes it back when stopped. It broadcasts no scale events.
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.ArrayList;
import java.util.List;

public class ScaleBleService {
    private static final List<String> operations = new ArrayList<>();
    private static BleScale scale;
    private static BleUser user;

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleBleService.scale = scale;
        ScaleBleService.user = user;
        operations.clear();
        if (scale.getScaleCategory() == 130) {
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter(new DoubleDecoderAdapter());
        }
    }

    public static void stop(Context context) {
        if (scale != null && scale.getScaleCategory() == 130) {
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter(null);
        }
        scale = null;
        user = null;
    }

    public static boolean setMeasureFatMode(Context context, boolean enableBia) {
        if (scale == null) {
            return false;
        }
        operations.add("setMeasureFatMode " + enableBia);
        return true;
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
}

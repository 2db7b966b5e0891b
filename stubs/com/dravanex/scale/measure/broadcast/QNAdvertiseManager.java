// Stand-in for the enhanced-broadcast advertiser (the scale's own advertisement format can't be
// had here). Each advertise asked of it is kept in getOperations() until stop.
package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.decoder.AdvertiseStatusCallback;

import java.util.ArrayList;
import java.util.List;

public class QNAdvertiseManager {
    private static QNAdvertiseManager instance;

    private final List<String> operations = new ArrayList<>();

    private QNAdvertiseManager() {
    }

    /**
     * The one advertiser. Nothing goes on the air, so the callback is never told of a start.
     */
    public static synchronized QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        return instance;
    }

    public void advertise(Context context, String mac, String type, String unit) {
        operations.add("advertise " + mac + " " + type + " " + unit);
    }

    public void stop(Context context) {
        operations.clear();
    }

    /**
     * The advertisements asked since the last stop.
     */
    public List<String> getOperations() {
        return new ArrayList<>(operations);
    }
}

/*
 * Holds static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.qn.device.out;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers for the SDK's JSON.
 */
public final class QNUtils {
    private QNUtils() {
    }

    /**
     * Reads a key that holds either a number or a boolean: true is 1, false is 0.
     *
     * @throws JSONException when the key is missing or holds neither
     */
    public static int getIntMaybeBoolean(JSONObject object, String key) throws JSONException {
        // get throws JSONException for a missing key, so the Boolean test never sees a missing
        // value.
        Object value = object.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        // org.json's getInt also accepts a numeric string and truncates a decimal.
        return object.getInt(key);
    }
}

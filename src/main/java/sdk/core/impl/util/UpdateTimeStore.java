/*
 * Thin wrapper over a private SharedPreferences file in which each appId key holds one long;
 * create opens the file and the two methods read and write that entry.
 */
package sdk.core.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per appId, when the key file was last fetched from the licence server, so the
 * server is asked at most once in a while.
 */
public class UpdateTimeStore {
    private static final String PREFS_NAME = "qn_sdk_update_time";

    private final SharedPreferences prefs;

    private UpdateTimeStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static UpdateTimeStore create(Context context) {
        return new UpdateTimeStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public long getLastUpdate(String appId, long defaultValue) {
        // Returns the caller's default for an appId that was never stored.
        return prefs.getLong(appId, defaultValue);
    }

    public void setLastUpdate(String appId, long time) {
        // apply updates memory at once and writes to disk in the background, so a later
        // getLastUpdate already sees the new time.
        prefs.edit().putLong(appId, time).apply();
    }
}

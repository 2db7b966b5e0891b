// Stand-in for the OTA library's log helper, which can't be had. Only the member this project
// calls; it writes to the Android log.
package com.jieli.jl_bt_ota.util;

import android.util.Log;

public class f {

    /**
     * Debug line under the given tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

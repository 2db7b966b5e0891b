// Stand-in for the OTA library's text-format helper, which can't be had. Only the member this
// project calls.
package com.jieli.jl_bt_ota.util;

import java.util.Locale;

public class d {

    /**
     * String.format with a fixed locale, so keys built from it don't change with the device.
     */
    public static String a(String format, Object[] args) {
        return String.format(Locale.US, format, args);
    }
}

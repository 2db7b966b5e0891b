// Stand-in for the OTA library's device authentication (the library can't be had here). Only the
// member this project calls: it keeps the timeout it is given.
package com.jieli.jl_bt_ota.impl;

public class RcspAuth {
    private static long authTimeout;

    /**
     * Timeout of the authentication with the device, in milliseconds.
     */
    public static void setAuthTimeout(long timeoutMs) {
        authTimeout = timeoutMs;
    }
}

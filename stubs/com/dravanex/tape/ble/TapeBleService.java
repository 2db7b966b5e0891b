// Stand-in for the tape ruler's Bluetooth link (the ruler's own protocol can't be had here). It
// keeps the tape user it was started with until stopped, and broadcasts no ruler events.
package com.dravanex.tape.ble;

import android.content.Context;

import com.dravanex.tape.model.TapeUser;

public class TapeBleService {
    private static TapeUser tapeUser;

    public static void start(Context context, TapeUser tapeUser) {
        TapeBleService.tapeUser = tapeUser;
    }

    public static void stop(Context context) {
        tapeUser = null;
    }

    public static TapeUser getTapeUser() {
        return tapeUser;
    }
}

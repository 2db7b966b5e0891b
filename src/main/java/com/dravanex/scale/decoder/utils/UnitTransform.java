/*
 * Static-only helper, never instantiated, that formats SDK unit codes for the enhanced broadcast.
 */
package com.dravanex.scale.decoder.utils;

import java.util.Locale;

/**
 * Unit codes as the enhanced broadcast carries them.
 */
public final class UnitTransform {
    private UnitTransform() {
    }

    /**
     * The SDK weight unit code (QNUnit) as the broadcast's unit field: two upper-case hex digits,
     * like the type field beside it ("0000").
     */
    public static String bleToBroadcast(int unit) {
        // Only the low byte counts: 1 gives "01", 26 gives "1A", 256 gives "00" and -1 gives "FF".
        return String.format(Locale.US, "%02X", unit & 0xFF);
    }
}

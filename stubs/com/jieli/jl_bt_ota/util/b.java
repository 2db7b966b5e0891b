// Stand-in for the OTA library's byte helper (hex text and big-endian byte-to-int conversions),
// which can't be had. Only the members this project calls.
package com.jieli.jl_bt_ota.util;

public class b {

    /**
     * Hex text of the bytes, two upper-case digits each, no separator; null for null.
     */
    public static String a(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte value : data) {
            sb.append(String.format("%02X", value & 0xff));
        }
        return sb.toString();
    }

    /**
     * Two bytes read big-endian as an unsigned value: (0x01, 0x02) gives 0x0102.
     */
    public static int a(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * One byte as an unsigned value, 0 to 255.
     */
    public static int b(byte value) {
        return value & 0xff;
    }

    /**
     * Up to four bytes read big-endian: {0x00, 0x00, 0x01, 0x02} gives 0x0102.
     */
    public static int b(byte[] data) {
        int value = 0;
        if (data == null) return value;
        for (byte item : data) {
            value = (value << 8) | (item & 0xff);
        }
        return value;
    }
}

/*
 * Static readers of the manufacturer-data layout. getLayoutData is the gate: it decides whether a
 * record belongs to a scale and returns its raw bytes. isQNScale and checkScaleType are built on
 * it, and the field getters then read fixed offsets from the array it returned. The getters do no
 * checks of their own, so a null or shorter array throws.
 */
package com.dravanex.scale.utils;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;

import java.util.Locale;

/**
 * Reads the project's advertisement layout. Every device builder reads it through this class.
 *
 * <pre>
 * Advertisement layout of a QN scale
 *
 * A scale advertises one AD structure of type 0xFF (manufacturer-specific data) with company id
 * 0xFFFF (the Bluetooth SIG's id kept for tests, assigned to no company; sent little-endian,
 * FF FF). The bytes after the company id are:
 *
 *   byte 0     scale type: 100 Bluetooth scale, 101 Bluetooth kitchen scale, 120 broadcast scale,
 *              121 broadcast scale (new protocol), 123 broadcast kitchen scale, 124 one-to-one
 *              broadcast scale, 140 user-management scale (VA or WSP), 160 height scale.
 *              Any other value: not a QN scale.
 *   byte 1     decoder type (unsigned): the protocol the scale link speaks, handed to it as the
 *              scale category. 127 eight-electrode; 128, 129, 134, 143 VA; 130 Wi-Fi dual-mode
 *              (a type-100 scale that sets the Wi-Fi flag); 131 old WSP; 132 new WSP.
 *   bytes 2-3  model id, big-endian, written as four upper-case hex digits ("00A1").
 *   byte 4     the scale's own algorithm (unsigned).
 *   bytes 5-6  capability flags, big-endian; bit 0 is the lowest bit of byte 6:
 *               0 one-to-one               8 baby carrying model
 *               1 new protocol             9 buzzer
 *               2 Wi-Fi                   10 update identify weight
 *               3 Lefu scale              11 visitor resistance adjust
 *               4 read device info        12 bow (coordinates)
 *               5 encrypted resistance    13 read SN
 *               6 eight electrodes        14 control fat measurement
 *               7 adjust body age         15 normal pregnant scale
 *   further bytes are ignored.
 *
 * Fewer than 7 bytes, another company id or an unknown type: not a QN scale. The MAC is the
 * sender's address and the Bluetooth name the advertised local name. A scale is a user scale when
 * its type is 140.
 *
 * A tape ruler advertises the same structure with type 170 (TYPE_TAPE_RULER) and model id; it is
 * not a scale, so isQNScale is false for it and QNBleRulerDevice.buildData reads it.
 * </pre>
 */
public final class ScaleBleUtils {
    /**
     * The only key passed to getManufacturerSpecificData; data under any other id is never read.
     */
    public static final int COMPANY_ID = 0xFFFF;
    /**
     * The minimum length: 6 bytes are refused, while 7 or more are returned whole, extra bytes
     * included.
     */
    public static final int LAYOUT_LENGTH = 7;
    /**
     * Not in SCALE_TYPES, so getLayoutData, and with it isQNScale, refuses a ruler's record.
     */
    public static final int TYPE_TAPE_RULER = 170;

    /**
     * Masks for the value from getFlags, tested as (flags & FLAG_WIFI) != 0. Bytes 5-6 of 0x01
     * 0x04 give 0x0104, which has FLAG_WIFI (0x0004) and FLAG_BABY_CARRYING (0x0100) set.
     */
    public static final int FLAG_ONE_TO_ONE = 1;
    public static final int FLAG_NEW_PROTOCOL = 1 << 1;
    public static final int FLAG_WIFI = 1 << 2;
    public static final int FLAG_LEFU = 1 << 3;
    public static final int FLAG_READ_DEVICE_INFO = 1 << 4;
    public static final int FLAG_ENCRYPT_RES = 1 << 5;
    public static final int FLAG_EIGHT_ELECTRODES = 1 << 6;
    public static final int FLAG_ADJUST_BODY_AGE = 1 << 7;
    public static final int FLAG_BABY_CARRYING = 1 << 8;
    public static final int FLAG_BUZZER = 1 << 9;
    public static final int FLAG_IDENTIFY_WEIGHT = 1 << 10;
    public static final int FLAG_VISITOR_RESISTANCE_ADJUST = 1 << 11;
    public static final int FLAG_BOW = 1 << 12;
    public static final int FLAG_READ_SN = 1 << 13;
    public static final int FLAG_CONTROL_FAT_MEASUREMENT = 1 << 14;
    public static final int FLAG_NORMAL_PREGNANT = 1 << 15;

    private static final int[] SCALE_TYPES = {100, 101, 120, 121, 123, 124, 140, 160};

    private ScaleBleUtils() {
    }

    /**
     * The layout bytes (what follows the company id) of a QN scale's advertisement, or null when
     * the record is not one.
     */
    public static byte[] getLayoutData(ScanRecord record) {
        // A null record gives null rather than an exception, so callers can pass getScanRecord()
        // straight in.
        if (record == null) {
            return null;
        }
        byte[] data = record.getManufacturerSpecificData(COMPANY_ID);
        if (data == null || data.length < LAYOUT_LENGTH) {
            return null;
        }
        // Masked because Java bytes are signed: byte 0x8C is -116 on its own and 140 after the
        // mask, which is the value SCALE_TYPES holds.
        int type = data[0] & 0xFF;
        for (int known : SCALE_TYPES) {
            if (known == type) {
                // The array is returned as the record gave it, with no copy made here.
                return data;
            }
        }
        return null;
    }

    public static boolean isQNScale(ScanResult result) {
        return result != null && getLayoutData(result.getScanRecord()) != null;
    }

    /**
     * The scale type (byte 0), or -1 when the advertisement is not a QN scale's.
     */
    public static int checkScaleType(ScanResult result) {
        // A null result and a refused record both give -1, which no unsigned type byte can equal.
        byte[] data = result == null ? null : getLayoutData(result.getScanRecord());
        return data == null ? -1 : data[0] & 0xFF;
    }

    /**
     * Expects an array from getLayoutData. Byte 0x82 reads as 130, not -126.
     */
    public static int getDecoderType(byte[] layout) {
        return layout[1] & 0xFF;
    }

    public static String getModelId(byte[] layout) {
        // Each byte is masked first. Unmasked, 0xA1 would be the int -95 and print as FFFFFFA1;
        // masked, bytes 0x00 and 0xA1 give "00A1".
        return String.format(Locale.US, "%02X%02X", layout[2] & 0xFF, layout[3] & 0xFF);
    }

    public static int getAlgorithm(byte[] layout) {
        return layout[4] & 0xFF;
    }

    public static int getFlags(byte[] layout) {
        // Byte 5 is the high byte: 0x01 and 0x04 give (1 << 8) | 4 = 260, that is 0x0104.
        return ((layout[5] & 0xFF) << 8) | (layout[6] & 0xFF);
    }
}

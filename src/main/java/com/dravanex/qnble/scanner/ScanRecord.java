/*
 * Walks raw advertisement bytes once, keeping the local name, the manufacturer data by company id
 * and the bytes themselves; nothing else is extracted. DiscoveryReceiver builds one from each
 * broadcast record, and callers read it through the getters.
 */
package com.dravanex.qnble.scanner;

import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The parsed payload of a BLE advertisement (advertising data plus scan response). The payload is
 * a run of AD structures, each one length byte, one type byte and length - 1 data bytes. A length
 * of 0 ends the significant part; a structure that runs past the end is dropped, and so is
 * everything after it.
 */
public class ScanRecord {
    /** AD type: shortened local name. */
    private static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    /** AD type: complete local name. */
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;
    /** AD type: manufacturer-specific data (2-byte little-endian company id, then the data). */
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * Stored as passed in, so later changes to the caller's array show through getBytes.
     */
    private final byte[] bytes;
    private final String deviceName;
    /**
     * SparseArray.put replaces, so when two structures carry the same company id the later one
     * wins.
     */
    private final SparseArray<byte[]> manufacturerSpecificData;

    private ScanRecord(byte[] bytes, String deviceName, SparseArray<byte[]> manufacturerSpecificData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * Parses raw advertisement bytes; null in gives null out. Garbled input never throws: what
     * parsed whole before the fault is kept.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String name = null;
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            // Masked so lengths 0x80 to 0xFF read as 128 to 255, not negative.
            int length = scanRecord[pos] & 0xFF;
            // Example: length 10 at pos 20 of a 25-byte array needs 31 bytes, so parsing stops and
            // what came before is kept.
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataLength = length - 1;
            // A complete name always wins, and a short name is used only while no name has been
            // seen: short then complete gives the complete one, and complete then short keeps the
            // complete one.
            if (type == TYPE_COMPLETE_LOCAL_NAME || (type == TYPE_SHORT_LOCAL_NAME && name == null)) {
                name = new String(scanRecord, dataStart, dataLength, StandardCharsets.UTF_8);
            } else if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                // Little-endian: data bytes 0x34 0x12 give company id 0x1234.
                int companyId = (scanRecord[dataStart] & 0xFF) | ((scanRecord[dataStart + 1] & 0xFF) << 8);
                // The copy starts after the company id, so the value holds only the bytes that
                // follow it.
                manufacturerData.put(companyId,
                        Arrays.copyOfRange(scanRecord, dataStart + 2, dataStart + dataLength));
            }
            // Example: for 02 01 06 05 09 41 42 43 44 00 the type 0x01 structure is skipped and
            // pos moves to 3. The name "ABCD" is then read and pos moves to 9, where the 0 length
            // ends the loop.
            pos += 1 + length;
        }
        // An empty array gives a record with no name and an empty manufacturer map, never null.
        return new ScanRecord(scanRecord, name, manufacturerData);
    }

    /** The raw bytes this record was parsed from. */
    public byte[] getBytes() {
        return bytes;
    }

    /** The local name, or null when the advertisement carries none. */
    public String getDeviceName() {
        return deviceName;
    }

    /** Manufacturer data keyed by company id. */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /** The data that follows the given company id, or null. */
    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerSpecificData.get(companyId);
    }
}

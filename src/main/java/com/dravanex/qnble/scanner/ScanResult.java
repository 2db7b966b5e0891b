/*
 * An immutable holder passed from a scan into device parsing; it parses nothing itself, and the
 * constructor checks none of its arguments.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen during a scan: the device that sent it, its parsed payload, the signal
 * strength and, when known, when it was received.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;
    /**
     * Boxed so null can mean unknown; DiscoveryReceiver passes null.
     */
    private final Long timestampNanos;

    /**
     * @param timestampNanos receive time (elapsed realtime, nanoseconds), or null when unknown
     */
    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, Long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public Long getTimestampNanos() {
        return timestampNanos;
    }
}

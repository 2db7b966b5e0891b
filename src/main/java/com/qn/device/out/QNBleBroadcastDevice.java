/*
 * Read-only once buildData has filled every field from one ScanResult. The MAC comes from the
 * device, the name from the scan record, and the type byte and model id from the layout that
 * ScaleBleUtils.getLayoutData returns.
 */
package com.qn.device.out;

import android.content.Context;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A broadcast scale (type 120 or 121) as its advertisement describes it.
 */
public class QNBleBroadcastDevice {
    private String mac = "";
    private String bluetoothName = "";
    private String modeId = "";
    private int rssi;
    private int deviceType;

    /**
     * Fills this device from a QN scale's advertisement; the caller has checked the type. The
     * context is not needed to read the layout.
     */
    public void buildData(Context context, ScanResult scanResult) {
        byte[] layout = ScaleBleUtils.getLayoutData(scanResult.getScanRecord());
        mac = scanResult.getDevice().getAddress();
        String name = scanResult.getScanRecord().getDeviceName();
        // Fields start as empty strings and a missing name is also stored as empty, so
        // getBluetoothName never returns null.
        bluetoothName = name == null ? "" : name;
        rssi = scanResult.getRssi();
        // Masked so the byte reads as unsigned: a raw byte of -116 becomes 140 instead of staying
        // negative.
        deviceType = layout[0] & 0xFF;
        modeId = ScaleBleUtils.getModelId(layout);
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getModeId() {
        return modeId;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }
}

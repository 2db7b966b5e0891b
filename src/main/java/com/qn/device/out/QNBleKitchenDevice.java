/*
 * Filled once from a ScanResult by buildData. The caller, not this class, decides whether the
 * scale is a Bluetooth or a broadcast one and passes that choice in as a flag.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale as its advertisement describes it: a Bluetooth one (type 101) that is connected
 * to, or a broadcast one (type 123) whose data come in its advertisements.
 */
public class QNBleKitchenDevice {
    private String mac = "";
    private String bluetoothName = "";
    private String modeId = "";
    private int rssi;
    private boolean bluetooth;

    /**
     * Fills this device from a QN scale's advertisement; the caller has checked the type.
     *
     * @param isBluetooth true for a Bluetooth kitchen scale, false for a broadcast one
     */
    public void buildData(ScanResult scanResult, boolean isBluetooth) {
        byte[] layout = ScaleBleUtils.getLayoutData(scanResult.getScanRecord());
        mac = scanResult.getDevice().getAddress();
        String name = scanResult.getScanRecord().getDeviceName();
        // Fields start as empty strings and a missing name becomes empty, so the string getters
        // never return null.
        bluetoothName = name == null ? "" : name;
        rssi = scanResult.getRssi();
        // The model id comes from the same layout bytes that the scale classes read, through
        // ScaleBleUtils.getModelId.
        modeId = ScaleBleUtils.getModelId(layout);
        // Stored as given, with no check against the layout's type byte, so a wrong flag from the
        // caller is kept.
        bluetooth = isBluetooth;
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

    public boolean isBluetooth() {
        return bluetooth;
    }
}

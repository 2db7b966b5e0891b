// Stand-in for the VA scale link's GATT writer (the scale's own Bluetooth protocol can't be had
// here). Only the members this project calls: it keeps every OTA write, in order.
package com.dravanex.scale.measure.ble.va;

import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;
import java.util.List;

public class ScaleVAManager {
    private final List<byte[]> otaWrites = new ArrayList<>();

    /**
     * The stand-in opens no GATT connection, so there is none to hand out.
     */
    public BluetoothGatt getBluetoothGatt() {
        return null;
    }

    /**
     * One write of firmware bytes to the scale.
     */
    public void writeOtaData(byte[] data) {
        otaWrites.add(data.clone());
    }

    /**
     * The writes so far, each as it was written.
     */
    public List<byte[]> getOtaWrites() {
        return new ArrayList<>(otaWrites);
    }
}

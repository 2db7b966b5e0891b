/*
 * Filled either directly through init or from an advertisement by buildData, which checks the
 * manufacturer data itself before passing the decoded values to init. Both return this, so
 * creating and filling can be chained.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A tape ruler, known by MAC, model id and Bluetooth name.
 */
public class QNBleRulerDevice {
    private String mac = "";
    private String modeId = "";
    private String bluetoothName = "";

    /**
     * Takes the values as given, unlike buildData, so a null MAC or name can be stored through
     * this path.
     */
    public QNBleRulerDevice init(String mac, String modelId, String bluetoothName) {
        this.mac = mac;
        this.modeId = modelId;
        this.bluetoothName = bluetoothName;
        return this;
    }

    /**
     * Fills this ruler from an advertisement (layout in ScaleBleUtils). Returns this, or null when
     * the advertisement is not a tape ruler's.
     */
    public QNBleRulerDevice buildData(ScanResult scanResult) {
        byte[] data = scanResult.getScanRecord() == null ? null
                : scanResult.getScanRecord().getManufacturerSpecificData(ScaleBleUtils.COMPANY_ID);
        // Any one of three checks rejects: no manufacturer data under the company id, fewer bytes
        // than a layout, or a first byte, read as unsigned, that is not the tape-ruler type. On
        // rejection this object is left unchanged.
        if (data == null || data.length < ScaleBleUtils.LAYOUT_LENGTH || (data[0] & 0xFF) != ScaleBleUtils.TYPE_TAPE_RULER) {
            return null;
        }
        String name = scanResult.getScanRecord().getDeviceName();
        // A missing advertised name becomes empty before init stores it.
        return init(scanResult.getDevice().getAddress(), ScaleBleUtils.getModelId(data), name == null ? "" : name);
    }

    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }
}

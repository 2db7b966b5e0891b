/*
 * Holds what parseScanData decoded from an advertisement, or what init set for a device known only
 * by MAC and model, and answers capability questions from those fields. Capabilities are bits of
 * flags, tested through hasFlag against ScaleBleUtils constants. Scale families are picked from
 * the decoderDeviceType and deviceType numbers. Both fillers return this, so a device can be
 * created and filled in one expression.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A scale as its advertisement describes it (the layout is written down in ScaleBleUtils).
 */
public class QNBleDevice {
    private String mac = "";
    private String bluetoothName = "";
    private String modeId = "";
    private int rssi;
    private int deviceType;
    private int decoderDeviceType;
    private int algorithm;
    private int flags;

    /**
     * Fills this device from an advertisement. Returns this, or null when the advertisement is
     * not a QN scale's.
     */
    public QNBleDevice parseScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        byte[] layout = ScaleBleUtils.getLayoutData(record);
        // The null return comes before any assignment, so when null is returned an object reused
        // for another advertisement keeps all its earlier values.
        if (device == null || layout == null) {
            return null;
        }
        this.mac = device.getAddress();
        // A missing name is stored as empty, so bluetoothName never holds null.
        this.bluetoothName = record.getDeviceName() == null ? "" : record.getDeviceName();
        this.rssi = rssi;
        // Read as unsigned, so a type byte of 0x8C gives 140, the user-scale type, and not -116.
        this.deviceType = layout[0] & 0xFF;
        this.decoderDeviceType = ScaleBleUtils.getDecoderType(layout);
        this.modeId = ScaleBleUtils.getModelId(layout);
        this.algorithm = ScaleBleUtils.getAlgorithm(layout);
        this.flags = ScaleBleUtils.getFlags(layout);
        return this;
    }

    /**
     * A device known only by MAC and model id, without its advertisement: an ordinary Bluetooth
     * scale (type 100) with no capability flags.
     */
    public QNBleDevice init(String mac, String modelId) {
        // Only mac, modeId and deviceType are set. On a new object flags is 0, so every capability
        // getter returns false. On an object that already parsed an advertisement, the earlier
        // flags, decoder type, algorithm, name and rssi remain.
        this.mac = mac;
        this.modeId = modelId;
        this.deviceType = 100;
        return this;
    }

    private boolean hasFlag(int flag) {
        // Any shared bit counts: with flags 0b0101, a flag of 0b0100 tests true. A constant with
        // several bits would pass with only one of them set.
        return (flags & flag) != 0;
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

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDecoderDeviceType() {
        return decoderDeviceType;
    }

    /**
     * The scale's own algorithm, used when the user's shape and goal leave the choice open.
     */
    public int getAlgorithm() {
        return algorithm;
    }

    public boolean getOneToOne() {
        return hasFlag(ScaleBleUtils.FLAG_ONE_TO_ONE);
    }

    public boolean isNewProtocol() {
        return hasFlag(ScaleBleUtils.FLAG_NEW_PROTOCOL);
    }

    public boolean isSupportWifi() {
        return hasFlag(ScaleBleUtils.FLAG_WIFI);
    }

    /** VA scales advertise decoder type 128, 129, 134 or 143. */
    public boolean isVaScale() {
        switch (decoderDeviceType) {
            case 128:
            case 129:
            case 134:
            case 143:
                return true;
            default:
                return false;
        }
    }

    /**
     * Old and new WSP scales are the separate decoder types 131 and 132, so a device is never
     * both, and neither type is in the VA set.
     */
    public boolean isOldWspScale() {
        return decoderDeviceType == 131;
    }

    public boolean isNewWspScale() {
        return decoderDeviceType == 132;
    }

    /** A user-management scale, type 140. */
    public boolean isUserScale() {
        // Tested on deviceType, unlike the VA and WSP checks, which use decoderDeviceType, so a
        // device filled by init, with type 100, never counts as a user scale.
        return deviceType == 140;
    }

    public boolean isLefuScale() {
        return hasFlag(ScaleBleUtils.FLAG_LEFU);
    }

    public boolean isSupportReadDeviceInfo() {
        return hasFlag(ScaleBleUtils.FLAG_READ_DEVICE_INFO);
    }

    public boolean isSupportEncryptRes() {
        return hasFlag(ScaleBleUtils.FLAG_ENCRYPT_RES);
    }

    public boolean isSupportEightElectrodes() {
        return hasFlag(ScaleBleUtils.FLAG_EIGHT_ELECTRODES);
    }

    public boolean isSupportAdjustBodyAge() {
        return hasFlag(ScaleBleUtils.FLAG_ADJUST_BODY_AGE);
    }

    public boolean isSupportBabyCarryingModel() {
        return hasFlag(ScaleBleUtils.FLAG_BABY_CARRYING);
    }

    public boolean isSupportBuzzer() {
        return hasFlag(ScaleBleUtils.FLAG_BUZZER);
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return hasFlag(ScaleBleUtils.FLAG_IDENTIFY_WEIGHT);
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return hasFlag(ScaleBleUtils.FLAG_VISITOR_RESISTANCE_ADJUST);
    }

    public boolean isSupportBow() {
        return hasFlag(ScaleBleUtils.FLAG_BOW);
    }

    public boolean isSupportReadSN() {
        return hasFlag(ScaleBleUtils.FLAG_READ_SN);
    }

    public boolean isSupportControlFatMeasurement() {
        return hasFlag(ScaleBleUtils.FLAG_CONTROL_FAT_MEASUREMENT);
    }

    public boolean isNormalPregnantScale() {
        return hasFlag(ScaleBleUtils.FLAG_NORMAL_PREGNANT);
    }
}

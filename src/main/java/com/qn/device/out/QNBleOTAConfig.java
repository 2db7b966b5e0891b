/*
 * Two-field bean. The image array is kept as passed to setOTAData, and both values stay unset,
 * null and 0, until their setters run.
 */
package com.qn.device.out;

/**
 * Firmware for a WSP or VA scale: the image and its version.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() {
        return OTAData;
    }

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }
}

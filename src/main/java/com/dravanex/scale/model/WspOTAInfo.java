/*
 * setOTAData keeps the caller's array and getOTAData hands the same array back, so changing it
 * after setting changes what later readers get. The version is 0 until set.
 */
package com.dravanex.scale.model;

/**
 * Firmware handed to a scale link for an update: the image and its version.
 */
public class WspOTAInfo {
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

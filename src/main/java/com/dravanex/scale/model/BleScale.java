/*
 * Plain mutable holder with only the default constructor. Every field starts at its Java default
 * (null for strings and objects, 0 for ints, false for flags), and each getter returns exactly
 * what its setter last stored, with no checks or conversion. Object fields keep the caller's
 * references, so a WSPWiFIInfo or WspOTAInfo edited after it is set is also seen through this
 * object.
 */
package com.dravanex.scale.model;

/**
 * What a scale link is started with: the scale's MAC, model, category (the decoder type that picks
 * its protocol), the algorithm, and the options the connect calls set for it.
 */
public class BleScale {
    /**
     * No format check is made; the value is null until setMac is called.
     */
    private String mac;
    /**
     * When filled from ScaleBleUtils.getModelId it is four upper-case hex digits, for example
     * layout bytes 0x00 and 0xA1 give "00A1"; any other text is stored just the same.
     */
    private String modelId;
    /**
     * Holds the decoder type read unsigned, so 0 to 255. The default 0 matches none of the decoder
     * types listed in ScaleBleUtils, which run from 127 to 143.
     */
    private int scaleCategory;
    /**
     * Distinct from BleUser's algorithm. When taken from ScaleBleUtils.getAlgorithm it is layout
     * byte 4 read unsigned, 0 to 255.
     */
    private int algorithm;
    /**
     * Null unless set. It carries the Wi-Fi password and key, which its toString omits.
     */
    private WSPWiFIInfo wspWiFIInfo;
    /**
     * Null unless set; the firmware array inside is shared with whoever built it.
     */
    private WspOTAInfo wspOTAInfo;
    /**
     * The boolean options from here on start false and change only through their setters. This
     * class does not derive them from the advertised capability bits.
     */
    private boolean supportWSPReadDeviceInfo;
    private boolean supportWSPReadSN;
    private boolean supportWSPEight;
    private boolean useResistanceEncrypt;
    private boolean supportVisitorResistanceAdjust;
    private boolean supportChangeScaleBodyAge;
    private boolean vaSupportBabyMeasure;
    private boolean vaSupportBuzzer;
    private boolean supportIdentifyWeight;
    private boolean supportBow;
    private boolean qardioScale;
    /**
     * Coordinates are kept as text exactly as given, with no parsing or range check.
     */
    private String longitude;
    private String latitude;
    /**
     * Independent of supportWSPReadSN: setting one leaves the other as it was.
     */
    private boolean readSN;
    private boolean delayScreenOff;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public WspOTAInfo getWspOTAInfo() {
        return wspOTAInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    public boolean isSupportWSPReadDeviceInfo() {
        return supportWSPReadDeviceInfo;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public boolean isSupportWSPReadSN() {
        return supportWSPReadSN;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        this.supportWSPReadSN = supportWSPReadSN;
    }

    public boolean isSupportWSPEight() {
        return supportWSPEight;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public boolean isUseResistanceEncrypt() {
        return useResistanceEncrypt;
    }

    public void setUseResistanceEncrypt(boolean useResistanceEncrypt) {
        this.useResistanceEncrypt = useResistanceEncrypt;
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
        this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
    }

    public boolean isSupportChangeScaleBodyAge() {
        return supportChangeScaleBodyAge;
    }

    public void setSupportChangeScaleBodyAge(boolean supportChangeScaleBodyAge) {
        this.supportChangeScaleBodyAge = supportChangeScaleBodyAge;
    }

    public boolean isVaSupportBabyMeasure() {
        return vaSupportBabyMeasure;
    }

    public void setVaSupportBabyMeasure(boolean vaSupportBabyMeasure) {
        this.vaSupportBabyMeasure = vaSupportBabyMeasure;
    }

    public boolean isVaSupportBuzzer() {
        return vaSupportBuzzer;
    }

    public void setVaSupportBuzzer(boolean vaSupportBuzzer) {
        this.vaSupportBuzzer = vaSupportBuzzer;
    }

    public boolean isSupportIdentifyWeight() {
        return supportIdentifyWeight;
    }

    public void setSupportIdentifyWeight(boolean supportIdentifyWeight) {
        this.supportIdentifyWeight = supportIdentifyWeight;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public boolean isQardioScale() {
        return qardioScale;
    }

    public void setQardioScale(boolean qardioScale) {
        this.qardioScale = qardioScale;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }
}

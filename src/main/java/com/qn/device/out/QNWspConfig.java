/*
 * Option bag for connecting a WSP scale. It has the same user, mode, delete, Wi-Fi and firmware
 * fields as QNUserScaleConfig, plus a fallback data URL, display switches and coordinates. It has
 * only getters and setters: deleteUsers is kept non-null, every other reference field may be null,
 * and lists and objects are stored and returned as the same objects.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How to connect a WSP scale: the user and what to do with it (visitor, register, change), slots
 * to delete, Wi-Fi, firmware, coordinates and display options.
 */
public class QNWspConfig {
    /** The user to connect with; null connects without user data. */
    private QNUser curUser;
    /**
     * visitor, regist and change are separate flags, all false by default, and this class does not
     * stop more than one being true.
     */
    private boolean visitor;
    private boolean regist;
    private boolean change;
    /** Slots to delete on the scale; never null. */
    private List<Integer> deleteUsers = new ArrayList<>();
    /**
     * May be null; when set, its checkServerVail tells whether its own URL is usable.
     */
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    /** Key for the Wi-Fi data, 16 characters. */
    private String encryption;
    private QNBleOTAConfig otaConfig;
    private boolean readSN;
    private boolean delayScreenOff;
    /** Server URL used when the Wi-Fi config has none. */
    private String dataUrl;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    /**
     * Coordinates are kept as strings, and no format or range is checked here.
     */
    private String longitude;
    private String latitude;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    /**
     * Null becomes a new empty list, so getDeleteUsers never returns null.
     */
    public void setDeleteUsers(List<Integer> deleteUsers) {
        this.deleteUsers = deleteUsers == null ? new ArrayList<>() : deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    /**
     * The length is not checked here.
     */
    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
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

    public String getDataUrl() {
        return dataUrl;
    }

    /**
     * Stored as given; unlike QNWiFiConfig.checkServerVail, nothing checks for an http scheme.
     */
    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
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
}

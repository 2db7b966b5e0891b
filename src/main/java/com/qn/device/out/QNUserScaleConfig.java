/*
 * Option bag an app fills before connecting a user-management scale, with only getters and setters
 * and no logic of its own. visitor, regist and change are independent flags that default to false.
 * deleteUsers is kept non-null by both its initializer and its setter, while userlist, wifiConfig,
 * otaUrl, encryption and otaConfig may stay null. The getters return the stored objects
 * themselves, so changes made through them go straight into this config.
 */
package com.qn.device.out;

import com.qn.device.constant.QNBuzzerMode;
import java.util.ArrayList;
import java.util.List;

/**
 * How to connect a user-management scale (VA or WSP): the user and what to do with it (visitor,
 * register, change), the users the app keeps, slots to delete, Wi-Fi, firmware, buzzer, area and
 * per-user options.
 */
public class QNUserScaleConfig {
    /** The user to connect with; null connects without user data. */
    private QNUser curUser;
    private boolean visitor;
    private boolean regist;
    private boolean change;
    /** Slots to delete on the scale; never null. */
    private List<Integer> deleteUsers = new ArrayList<>();
    /**
     * May stay null; when set, its checkSSIDVail, checkPWDVail and checkServerVail are there for
     * the caller to run.
     */
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    /** Key for the Wi-Fi data, 16 characters. */
    private String encryption;
    private QNBleOTAConfig otaConfig;
    private boolean readSN;
    private boolean delayScreenOff;
    /** The users registered on the scale; every other slot 1..8 is deleted. */
    private List<QNUser> userlist;
    /**
     * Defaults to DEFAULT, but the setter also stores null.
     */
    private QNBuzzerMode buzzerMode = QNBuzzerMode.DEFAULT;
    /** A QNAreaType code. */
    private int qnAreaType;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private boolean babyCarryingModel;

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
     * Null becomes a new empty list, so callers can iterate getDeleteUsers without a null check; a
     * non-null list is kept as the same object.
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
     * The 16-character length is not checked here.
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

    public List<QNUser> getUserlist() {
        return userlist;
    }

    /**
     * Unlike deleteUsers, null is stored as it is, so getUserlist may return null.
     */
    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    public QNBuzzerMode getBuzzerMode() {
        return buzzerMode;
    }

    public void setBuzzerMode(QNBuzzerMode buzzerMode) {
        this.buzzerMode = buzzerMode;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    /**
     * Stored as given, with no check against the QNAreaType codes.
     */
    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public boolean isBabyCarryingModel() {
        return babyCarryingModel;
    }

    public void setBabyCarryingModel(boolean babyCarryingModel) {
        this.babyCarryingModel = babyCarryingModel;
    }
}

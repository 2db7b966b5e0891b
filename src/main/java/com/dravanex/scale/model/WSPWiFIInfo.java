/*
 * Holds the Wi-Fi name, password, server and firmware URLs and key as plain strings, unchecked and
 * possibly null. A BleScale carries one by reference.
 */
package com.dravanex.scale.model;

/**
 * The network settings sent to a Wi-Fi scale.
 */
public class WSPWiFIInfo {
    /**
     * Stored exactly as given, with no trimming or length check.
     */
    private String wifiName;
    private String wifiPassword;
    private String serverUrl;
    private String fotaUrl;
    private String encryptionKey;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getFotaUrl() {
        return fotaUrl;
    }

    public void setFotaUrl(String fotaUrl) {
        this.fotaUrl = fotaUrl;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /** Logged by the callers; the password and key are left out. */
    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, for example wifiName='null',
        // because string concatenation turns null into "null". A new secret field must stay out of
        // this string.
        return "WSPWiFIInfo{wifiName='" + wifiName + "', serverUrl='" + serverUrl + "', fotaUrl='" + fotaUrl + "'}";
    }
}

/*
 * Holds the SSID, password and server URL as plain strings. Three independent check methods let a
 * caller validate before sending, since the setters validate nothing.
 */
package com.qn.device.out;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * The network a Wi-Fi scale joins and the server it sends its data to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    /** True for an SSID of 1 to 32 bytes (UTF-8), the IEEE 802.11 limit. */
    public boolean checkSSIDVail() {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // Bytes, not characters, are counted: 11 characters that each take three UTF-8 bytes make
        // 33 bytes and fail.
        return ssid.getBytes(StandardCharsets.UTF_8).length <= 32;
    }

    /** True for no password (an open network) or a WPA2 passphrase of 8 to 63 characters. */
    public boolean checkPWDVail() {
        if (TextUtils.isEmpty(pwd)) {
            return true;
        }
        // Counts UTF-16 chars rather than bytes, unlike the SSID check.
        return pwd.length() >= 8 && pwd.length() <= 63;
    }

    /** True for an http or https server URL. */
    public boolean checkServerVail() {
        return serveUrl != null && (serveUrl.startsWith("http://") || serveUrl.startsWith("https://"));
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }
}

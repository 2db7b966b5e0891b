// Stand-in for the Wi-Fi dual-mode scale's decoder (the scale's own protocol can't be had here).
// Each Wi-Fi setup asked of it is kept in getOperations().
package com.dravanex.scale.config;

import java.util.ArrayList;
import java.util.List;

public class DoubleDecoderAdapter {
    private final List<String> operations = new ArrayList<>();

    /**
     * Sends the network name and password to the scale; the two codes go with them as given.
     */
    public void sendWIFIInfo(String ssid, String pwd, int code1, int code2) {
        operations.add("sendWIFIInfo " + ssid + " " + pwd + " " + code1 + " " + code2);
    }

    public List<String> getOperations() {
        return new ArrayList<>(operations);
    }
}

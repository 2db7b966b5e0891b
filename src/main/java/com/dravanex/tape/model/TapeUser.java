/*
 * Mutable bean of four strings, each with a plain getter and setter. Nothing is validated or
 * defaulted, so every field stays null until its setter runs.
 */
package com.dravanex.tape.model;

/**
 * What the tape link is started with: the user and the ruler's MAC, model and Bluetooth name.
 */
public class TapeUser {
    private String userId;
    /**
     * Stored exactly as given, with no format or letter case enforced here.
     */
    private String mac;
    private String internalModel;
    private String bluetoothName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }
}

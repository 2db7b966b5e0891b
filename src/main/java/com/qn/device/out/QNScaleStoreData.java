/*
 * Holds a stored measurement field by field, set through plain setters, and turns it into a
 * QNScaleData on request. generateScaleData builds a new BleScaleData from weight, time, both
 * resistances and heart rate, then hands it with the user to QNScaleData.convertData, which does
 * the body calculation. Device, category and userScaleFlag are carried along but not used there.
 * The user must be set first, or the result is null.
 */
package com.qn.device.out;

import com.dravanex.scale.model.BleScaleData;

import java.util.Date;

/**
 * A measurement a scale kept while no app was connected, or one an app hands back with its
 * readings; generateScaleData gives its body data for the user.
 */
public class QNScaleStoreData {
    private QNUser user;
    private QNBleDevice device;
    private double weight;
    private Date measureTime;
    private int innerResistance50;
    private int innerResistance500;
    private int heartRate;
    private int category;
    private int userScaleFlag;

    /**
     * The body data of this measurement for its user (the 50 kHz resistance is used when there
     * is one), or null without a user.
     */
    public QNScaleData generateScaleData() {
        // Without a user no calculation can run, so the result is null rather than a weight-only
        // result.
        if (user == null) {
            return null;
        }
        // A new BleScaleData is built on each call, so repeated calls share no state and the
        // stored fields stay unchanged.
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(innerResistance50);
        data.setResistance500(innerResistance500);
        data.setHeartRate(heartRate);
        // A user whose gender is neither value still yields a result, but its BMI and body fat
        // then come from a BleScaleData on which no calculation ran.
        return new QNScaleData().convertData(data, user);
    }

    public QNUser getUser() {
        return user;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public QNBleDevice getDevice() {
        return device;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    /** kg */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getInnerResistance50() {
        return innerResistance50;
    }

    public void setInnerResistance50(int innerResistance50) {
        this.innerResistance50 = innerResistance50;
    }

    public int getInnerResistance500() {
        return innerResistance500;
    }

    public void setInnerResistance500(int innerResistance500) {
        this.innerResistance500 = innerResistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getUserScaleFlag() {
        return userScaleFlag;
    }

    public void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }
}

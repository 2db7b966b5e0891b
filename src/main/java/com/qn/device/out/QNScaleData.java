/*
 * Result object an app gets for one measurement, filled by one of two converters that copy weight,
 * time, heart rate, BMI and body fat from a BleScaleData. convertData first runs the body
 * calculation on the passed data for the given user, then hands off to
 * convertDataWithPhysiqueCalculation, which only copies. Both return this, so a new instance can
 * be built and filled in one expression.
 */
package com.qn.device.out;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;

import java.util.Date;

/**
 * One measurement with its body data, as an app gets it.
 */
public class QNScaleData {
    private QNUser user;
    private double weight;
    private Date measureTime;
    private int heartRate;
    private double bmi;
    private double bodyFat;

    /**
     * Takes the reading and the body data already worked out in the given data.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        weight = data.getWeight();
        measureTime = data.getMeasureTime();
        heartRate = data.getHeartRate();
        bmi = data.getBmi();
        bodyFat = data.getBodyFat();
        return this;
    }

    /**
     * Works out the body data of a reading for the user (BleScaleData.initWithSecAthlete) and
     * takes it. Without a user, or with a user whose gender is unusable, only the reading is
     * taken.
     */
    public QNScaleData convertData(BleScaleData data, QNUser user) {
        // Passing false leaves out the slot and key. A null result, from an unusable gender, skips
        // the calculation, so the copied fields hold whatever the data already had.
        BleUser bleUser = user == null ? null : user.toBleUser(user, false);
        if (bleUser != null) {
            data.initWithSecAthlete(1, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(),
                    bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        }
        // The user is kept even when it is null or when its gender stopped the calculation.
        this.user = user;
        return convertDataWithPhysiqueCalculation(data);
    }

    public QNUser getUser() {
        return user;
    }

    /** kg */
    public double getWeight() {
        return weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /** kg/m² */
    public double getBmi() {
        return bmi;
    }

    /** Body fat, percent of the weight. */
    public double getBodyFat() {
        return bodyFat;
    }

    @Override
    public String toString() {
        return "QNScaleData{weight=" + weight + ", bmi=" + bmi + ", bodyFat=" + bodyFat
                + ", measureTime=" + measureTime + "}";
    }
}

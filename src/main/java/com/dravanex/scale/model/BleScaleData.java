/*
 * Serializable measurement holder. The raw readings are set first, then initWithSecAthlete fills
 * bmi and bodyFat, which have no setters and stay 0 until it runs. Body fat uses the resistance
 * formula when resistance50 is above 0 and the BMI and age formula otherwise. resistance500 and
 * heartRate are kept but take no part in the calculation.
 */
package com.dravanex.scale.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One measurement: what the scale read (weight, resistance, heart rate, time) and the body data
 * worked out from it for a user by initWithSecAthlete.
 */
public class BleScaleData implements Serializable {
    /** The appId the SDK was started with. */
    public static String NOW_APP_ID = "";

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private double bmi;
    private double bodyFat;

    /**
     * The protein adjustment that initWithSecAthlete takes; the plain formulas use none, so 0.
     */
    public static double getAdjustProtein() {
        return 0;
    }

    /**
     * Works out BMI and body fat for a user from the weight (and the 50 kHz resistance when the
     * scale read one). The area type, athlete type and protein adjustment belong to the scales'
     * own algorithms; the plain formulas here take none of them.
     *
     * @param height cm
     * @param gender BleUser.GENDER_MALE or BleUser.GENDER_FEMALE
     */
    public void initWithSecAthlete(int areaType, int height, int age, int gender, int athleteType, double adjustProtein) {
        // A weight of 0 would divide by zero in the body fat step and a height of 0 in the BMI
        // step. Both results are therefore set to 0, which also clears values left by an earlier
        // call.
        if (weight <= 0 || height <= 0) {
            bmi = 0;
            bodyFat = 0;
            return;
        }
        // BMI = weight (kg) / height (m)^2
        double meters = height / 100.0;
        // For 70 kg and 175 cm: 70 / (1.75 × 1.75) = 70 / 3.0625 ≈ 22.86.
        bmi = weight / (meters * meters);
        boolean male = gender == BleUser.GENDER_MALE;
        if (resistance50 > 0) {
            // Fat-free mass by Sun et al. 2003 (Am J Clin Nutr 77:331), H in cm, R in ohm, W in kg:
            // men -10.68 + 0.65 H^2/R + 0.26 W + 0.02 R, women -9.53 + 0.69 H^2/R + 0.17 W + 0.02 R;
            // body fat % = (W - FFM) / W * 100.
            double h2r = (double) height * height / resistance50;
            // The cast on the line above makes the division floating point, so 175 × 175 / 500
            // gives 61.25, not the int 61.
            double ffm = male
                    ? -10.68 + 0.65 * h2r + 0.26 * weight + 0.02 * resistance50
                    : -9.53 + 0.69 * h2r + 0.17 * weight + 0.02 * resistance50;
            // For a man of 175 cm and 70 kg at 500 ohm: fat-free mass = -10.68 + 39.81 + 18.2 + 10
            // = 57.33, so body fat = (70 - 57.33) / 70 × 100 ≈ 18.1.
            bodyFat = (weight - ffm) / weight * 100;
        } else {
            // Deurenberg et al. 1991 (Br J Nutr 65:105): body fat % = 1.20 BMI + 0.23 age
            // - 10.8 sex - 5.4, sex 1 for men and 0 for women.
            bodyFat = 1.20 * bmi + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4;
        }
    }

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

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }
}

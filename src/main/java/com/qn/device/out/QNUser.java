/*
 * Describes one person for the scale and converts both ways to the link layer's BleUser. init sets
 * the main fields in one call and returns this. toBleUser maps the gender string to BleUser's
 * constants and copies height, birthday and athlete type, plus slot and key for a user-management
 * scale; fromBleUser maps back. Shape, goal, clothes weight, selfhood, measureFat, adjustBodyAge
 * and the indicate config are never copied to a BleUser, so whoever needs them reads them from
 * this object directly.
 */
package com.qn.device.out;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * A user of the scale, as QNBleApi.buildUser makes it. Gender is "male" or "female".
 */
public class QNUser {
    private String userId;
    private int height;
    private String gender;
    private Date birthday;
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    /** The user's slot on a user-management scale. */
    private int index;
    /** The user's key on a user-management scale. */
    private int secret;
    private QNIndicateConfig indicateConfig;
    /** An algorithm the app picks for this user; 0 leaves the choice to shape, goal and scale. */
    private int selfhood;
    private boolean measureFat = true;
    private boolean adjustBodyAge;

    /**
     * No checks are made: a null shape or goal replaces the SHAPE_NONE and GOAL_NONE defaults,
     * while selfhood, measureFat and adjustBodyAge keep their current values.
     */
    public QNUser init(String userId, int height, String gender, Date birthday, int athleteType,
                       UserShape userShape, UserGoal userGoal, double clothesWeight, int index,
                       int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The user as a scale link takes it, or null when the gender is neither "male" nor
     * "female". A user-management scale also gets the user's slot and key.
     */
    public BleUser toBleUser(QNUser user, boolean isUserScale) {
        int bleGender;
        if ("male".equals(user.gender)) {
            bleGender = BleUser.GENDER_MALE;
        } else if ("female".equals(user.gender)) {
            bleGender = BleUser.GENDER_FEMALE;
        } else {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        bleUser.setGender(bleGender);
        bleUser.setBirthday(user.birthday);
        bleUser.setAthleteType(user.athleteType);
        // For other scales, slot and key are not set on the BleUser.
        if (isUserScale) {
            bleUser.setUserIndex(user.index);
            bleUser.setUserKey(user.secret);
        }
        return bleUser;
    }

    /**
     * Fills this user from a scale link's user; shape and goal are none.
     */
    public QNUser fromBleUser(BleUser bleUser) {
        this.userId = bleUser.getUserId();
        this.height = bleUser.getHeight();
        // Any gender code other than male becomes "female", so a user filled here always converts
        // back through toBleUser without giving null.
        this.gender = bleUser.getGender() == BleUser.GENDER_MALE ? "male" : "female";
        this.birthday = bleUser.getBirthday();
        this.athleteType = bleUser.getAthleteType();
        this.index = bleUser.getUserIndex();
        this.secret = bleUser.getUserKey();
        // Shape and goal are reset because BleUser has none to copy; clothes weight, selfhood, the
        // flags and the indicate config keep their earlier values.
        this.userShape = UserShape.SHAPE_NONE;
        this.userGoal = UserGoal.GOAL_NONE;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    public QNIndicateConfig getIndicateConfig() {
        return indicateConfig;
    }

    /**
     * Any positive number counts as a choice; 0 and negative values do not.
     */
    public boolean isSelfhoodValid() {
        return selfhood > 0;
    }

    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    /** False asks the scale not to measure body fat for this user. */
    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    /** Whether the scale shows unsteady readings: the indicate config's choice, yes without one. */
    public boolean isIndicateDis() {
        return indicateConfig == null || indicateConfig.isShowIndicator();
    }

    /** True lets a VA scale adjust the body age it works out for this user. */
    public boolean isAdjustBodyAge() {
        return adjustBodyAge;
    }

    public void setAdjustBodyAge(boolean adjustBodyAge) {
        this.adjustBodyAge = adjustBodyAge;
    }

    @Override
    public String toString() {
        // Leaves out birthday, secret and the per-user options.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender
                + "', athleteType=" + athleteType + ", index=" + index + "}";
    }
}

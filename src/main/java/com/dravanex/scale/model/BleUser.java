/*
 * Mutable user holder: apart from calcAge, every member is a getter or setter with no checks.
 * Fields start at their Java defaults and keep whatever was last set. The default gender 0 equals
 * GENDER_FEMALE, so a user whose gender is never set counts as female wherever gender is compared
 * with GENDER_MALE.
 */
package com.dravanex.scale.model;

import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import java.util.Calendar;
import java.util.Date;

/**
 * A user as a scale link takes it: body values, the algorithm, the slot and key on a
 * user-management scale, and the options the connect calls set. Gender is GENDER_MALE or
 * GENDER_FEMALE.
 */
public class BleUser {
    public static final int GENDER_FEMALE = 0;
    /**
     * BleScaleData.initWithSecAthlete compares gender only with GENDER_MALE, so any other value,
     * including unknown codes, gets the female formula there.
     */
    public static final int GENDER_MALE = 1;

    private String userId;
    /**
     * No unit check is made here. BleScaleData.initWithSecAthlete takes centimetres and returns a
     * bmi and bodyFat of 0 when given a height of 0.
     */
    private int height;
    private int gender;
    /**
     * Stored by reference. calcAge reads it on each call, so the age follows the current date.
     */
    private Date birthday;
    /**
     * Kept as a plain int. The formulas in BleScaleData.initWithSecAthlete accept an athlete type
     * but do not use it.
     */
    private int athleteType;
    private int algorithm;
    /**
     * Slot and key default to 0, and no range check is made here.
     */
    private int userIndex;
    private int userKey;
    private boolean visitorMode;
    private boolean needSyncUserInfo;
    private boolean changeScaleBodyAge;
    /**
     * Separate from closeMeasureFat in VaCustomConfig and WspCustomConfig; setting one leaves the
     * others unchanged.
     */
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    private int fatGrade;
    /**
     * Null until set, even though a new VaScaleConfig starts with NO_SET, so readers can meet
     * either null or a config.
     */
    private VaScaleConfig vaScaleConfig;
    private VaCustomConfig vaCustomConfig;
    private WspCustomConfig wspCustomConfig;

    /**
     * Age in whole years on today's date; 0 without a birthday.
     */
    public int calcAge() {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Takes the year difference first, then one year off if this year's birthday is still
        // ahead. Born on day 20 with today on day 19 of the same month gives one less than the
        // year gap; on day 20 the full gap stands.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Calendar months are 0-based for both dates alike, so the comparison is unaffected. In
        // other years a leap-day birthday counts as reached only on the first of the following
        // month.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public boolean isChangeScaleBodyAge() {
        return changeScaleBodyAge;
    }

    public void setChangeScaleBodyAge(boolean changeScaleBodyAge) {
        this.changeScaleBodyAge = changeScaleBodyAge;
    }

    public boolean isCloseMeasureBodyFat() {
        return closeMeasureBodyFat;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public boolean isHideIndicator() {
        return hideIndicator;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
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

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    public VaScaleConfig getVaScaleConfig() {
        return vaScaleConfig;
    }

    public void setVaScaleConfig(VaScaleConfig vaScaleConfig) {
        this.vaScaleConfig = vaScaleConfig;
    }

    public VaCustomConfig getVaCustomConfig() {
        return vaCustomConfig;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }

    public WspCustomConfig getWspCustomConfig() {
        return wspCustomConfig;
    }

    public void setWspCustomConfig(WspCustomConfig wspCustomConfig) {
        this.wspCustomConfig = wspCustomConfig;
    }
}

/*
 * Stores values as set, with no checks; calcAge alone derives anything.
 */
package com.qingniu.scale.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's user record that a link sends to the scale. Gender is 1 for male and
 * 0 for female; on a user scale the index is the user's slot and the key its secret.
 */
public class BleUser {
    private String userId;
    private int height;
    private int gender;
    private Date birthday;
    private int athleteType;
    private double clothesWeight;
    private int userIndex;
    private int userKey;
    private int algorithm;
    private boolean needSyncUserInfo;
    private boolean visitorMode;
    private boolean changeScaleBodyAge;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    private int fatGrade;
    private VaCustomConfig vaCustomConfig;
    private WspCustomConfig wspCustomConfig;

    /**
     * Whole years from the birthday to today.
     */
    public int calcAge() {
        // calcAge needs a birthday, since Calendar.setTime throws NullPointerException on null.
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // With the birthday moved into this year, one comparison says whether it has passed: born
        // in June and asked in March 24 years on, 24 becomes 23; time of day counts too.
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(birth)) {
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

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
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

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public void setChangeScaleBodyAge(boolean changeScaleBodyAge) {
        this.changeScaleBodyAge = changeScaleBodyAge;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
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

    public VaCustomConfig getVaCustomConfig() {
        return vaCustomConfig;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }

    public void setWspCustomConfig(WspCustomConfig wspCustomConfig) {
        this.wspCustomConfig = wspCustomConfig;
    }
}

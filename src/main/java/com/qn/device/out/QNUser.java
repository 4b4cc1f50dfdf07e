/*
 * Holds the profile of the person a scale measures and converts it to and from the BleUser that
 * the Bluetooth links take. build fills the main profile in one call and returns the same object.
 * toBleUser maps the text gender to a numeric code and sends the slot and key only for a user
 * scale, while initWithBleUser reads a BleUser back. The fat, body age and selfhood switches are
 * set on their own and otherwise keep their defaults.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * The person being measured. QNBleApi.buildUser checks the values before it builds one.
 */
public class QNUser {
    /**
     * These are BleUser's gender codes; this class keeps the gender as the text "male" or
     * "female".
     */
    private static final int GENDER_FEMALE = 0;
    private static final int GENDER_MALE = 1;

    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * A user that never goes through build keeps these NONE values. build overwrites them with
     * whatever it is given.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    /**
     * Both start true. build overwrites indicateDis, while measureFat changes only through its
     * setter.
     */
    private boolean indicateDis = true;
    private boolean measureFat = true;
    private boolean adjustBodyAge;
    /**
     * A personal algorithm; 0 means none.
     */
    private int selfhood;

    /**
     * Fills this object in place and returns it, so it can be chained after new QNUser(). A null
     * indicateConfig counts as showing the indicator and gives indicateDis true. measureFat,
     * adjustBodyAge and selfhood are left as they were.
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType,
                        UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret,
                        QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateDis = indicateConfig == null || indicateConfig.isShowIndicate();
        return this;
    }

    /**
     * The user as a link takes it; a user scale also gets the slot and the secret as its key. Null
     * for a gender other than male or female.
     */
    public BleUser toBleUser(QNUser user, boolean isUserScale) {
        int bleGender;
        // The match is exact and case-sensitive, so "Male" or a null gender falls through to the
        // null return.
        if ("male".equals(user.gender)) {
            bleGender = GENDER_MALE;
        } else if ("female".equals(user.gender)) {
            bleGender = GENDER_FEMALE;
        } else {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        bleUser.setGender(bleGender);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        // Outside a user scale, -1 is sent for both slot and key. For example, a user with index 3
        // still goes out with index -1 when isUserScale is false.
        bleUser.setUserIndex(isUserScale ? user.index : -1);
        bleUser.setUserKey(isUserScale ? user.secret : -1);
        return bleUser;
    }

    public void initWithBleUser(BleUser bleUser) {
        userId = bleUser.getUserId();
        height = bleUser.getHeight();
        // Any code other than the male one reads back as "female". Shape, goal and the switches
        // are not touched, so they keep whatever this object already held.
        gender = bleUser.getGender() == GENDER_MALE ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        clothesWeight = bleUser.getClothesWeight();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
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

    public Date getBirthDay() {
        return birthDay;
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

    /**
     * Set by the scale event receiver when a user scale gives the user a slot.
     */
    void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    public boolean isIndicateDis() {
        return indicateDis;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    public boolean isAdjustBodyAge() {
        return adjustBodyAge;
    }

    public void setAdjustBodyAge(boolean adjustBodyAge) {
        this.adjustBodyAge = adjustBodyAge;
    }

    /**
     * Any value of 0 or less counts as no personal algorithm, not only 0.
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

    @Override
    public String toString() {
        // The text leaves out the birthday, clothes weight and secret.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', athleteType=" + athleteType
                + ", userShape=" + userShape + ", userGoal=" + userGoal + ", index=" + index + ", selfhood=" + selfhood + "}";
    }
}

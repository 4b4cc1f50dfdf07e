package com.qingniu.scale.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Stand-in for the maker's measurement record, as a link or decoder reports it (kg, ohm, bpm).
 * Of the maker's algorithms it computes BMI from weight and height only; the resistance methods
 * stay plain.
 */
public class BleScaleData implements Serializable {
    public static String NOW_APP_ID;

    private double weight;
    private double bmi;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;

    /**
     * The maker's protein adjustment is not rebuilt: it is off.
     */
    public static boolean getAdjustProtein() {
        return false;
    }

    /**
     * Computes BMI from the weight and the height in cm, to one decimal.
     */
    public void initWithSecAthlete(int protocol, int height, int age, int gender, int athleteType, boolean adjustProtein) {
        if (height > 0) {
            double meters = height / 100.0;
            bmi = new BigDecimal(weight / (meters * meters)).setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
    }

    /**
     * Plain: a resistance counts as calibrated when it and the weight are positive.
     */
    public int calcCalibrationPublicResistance(double weight, int resistance) {
        return weight > 0 && resistance > 0 ? resistance : 0;
    }

    /**
     * Plain: the resistance is taken as it is.
     */
    public double calcDecryptPublicResistance(double weight, int resistance) {
        return resistance;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBmi() {
        return bmi;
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
}

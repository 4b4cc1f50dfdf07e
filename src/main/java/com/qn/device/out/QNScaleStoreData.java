/*
 * Holds the raw values of one stored measurement and turns them into a QNScaleData once a user is
 * attached. The values are filled in through the setters, setUser supplies the person, and
 * generateScaleData copies the measured values into a new BleScaleData before handing it to
 * QNScaleData.build.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * A measurement kept on the scale or rebuilt from a packed string. Its user may be set by the app
 * before generateScaleData turns it into a QNScaleData.
 */
public class QNScaleStoreData {
    private QNUser user;
    private double weight;
    private int innerResistance50;
    private int innerResistance500;
    private int heartRate;
    private int scaleCategory;
    private Date measureTime;
    private int userScaleFlag;
    private QNBleDevice bleDevice;

    /**
     * Null until a user is set.
     */
    public QNScaleData generateScaleData() {
        // setUser must come first. Without a user there is nothing to build against, so the caller
        // gets null instead of a partial result.
        if (user == null) {
            return null;
        }
        // A new BleScaleData is made on every call. Weight, time, both resistances and heart rate
        // go into it, and any of these never set is passed as 0 or null.
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(innerResistance50);
        data.setResistance500(innerResistance500);
        data.setHeartRate(heartRate);
        return QNScaleData.build(data, user);
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setInnerResistance50(int innerResistance50) {
        this.innerResistance50 = innerResistance50;
    }

    public void setInnerResistance500(int innerResistance500) {
        this.innerResistance500 = innerResistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    public void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}

/*
 * Stores indicator values in a map keyed by the TYPE constants, plus the measurement time and
 * user. build seeds the raw record with the user's details, takes weight, BMI and time through
 * convertDataWithPhysiqueCalculation, then adds heart rate and both resistances. Calling
 * convertDataWithPhysiqueCalculation alone fills only weight, BMI and time.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One measurement as the user reads it: its indicators, read by type, its time and its user.
 */
public class QNScaleData {
    /**
     * kg.
     */
    public static final int TYPE_WEIGHT = 1;
    public static final int TYPE_BMI = 2;
    /**
     * bpm.
     */
    public static final int TYPE_HEART_RATE = 3;
    /**
     * ohm, at 50 and 500 kHz.
     */
    public static final int TYPE_RESISTANCE_50 = 4;
    public static final int TYPE_RESISTANCE_500 = 5;

    /**
     * Keyed by the TYPE constants; a type never put here reads as 0 through getItemValue.
     */
    private final Map<Integer, Double> items = new HashMap<>();
    private Date measureTime;
    private QNUser user;

    /**
     * A measurement of the user: BMI for the user's height, and what the record carries.
     */
    static QNScaleData build(BleScaleData data, QNUser user) {
        BleUser bleUser = user.toBleUser(user, false);
        // The record is seeded with the user's height, age, gender and athlete type before
        // convertDataWithPhysiqueCalculation reads BMI from it, so this call must come first.
        data.initWithSecAthlete(1, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        QNScaleData scaleData = new QNScaleData().convertDataWithPhysiqueCalculation(data);
        // The int readings are widened to double to fit the map; a reading the record lacks is
        // stored as whatever its getter returns.
        scaleData.items.put(TYPE_HEART_RATE, (double) data.getHeartRate());
        scaleData.items.put(TYPE_RESISTANCE_50, (double) data.getResistance50());
        scaleData.items.put(TYPE_RESISTANCE_500, (double) data.getResistance500());
        scaleData.user = user;
        return scaleData;
    }

    /**
     * The weight, BMI and time of a record.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        items.put(TYPE_WEIGHT, data.getWeight());
        items.put(TYPE_BMI, data.getBmi());
        measureTime = data.getMeasureTime();
        return this;
    }

    /**
     * The value of an indicator, or 0 when this measurement has none of that type.
     */
    public double getItemValue(int type) {
        Double value = items.get(type);
        // Unboxes the stored value, or returns 0 when the type is absent, so a missing indicator
        // cannot be told apart from a real 0.
        return value == null ? 0 : value;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public QNUser getUser() {
        return user;
    }
}

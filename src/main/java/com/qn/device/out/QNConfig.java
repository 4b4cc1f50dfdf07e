/*
 * Plain mutable settings with defaults: kg, cm, both flags false and duration 0. duration has a
 * setter but no getter in this class.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * The app's SDK settings. QNBleApi.getConfig hands out the object the SDK reads, so a change made
 * on it takes effect from the next call that reads it.
 */
public class QNConfig {
    /**
     * The default unit is kg until setUnit is called.
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    /**
     * 0 cm, 1 inch.
     */
    private int heightUnit;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    /**
     * Scan duration in ms; 0 scans until stopped.
     */
    private int duration;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    /**
     * Any int is stored as given; there is no range check.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}

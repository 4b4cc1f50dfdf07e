package com.qingniu.scale.model;

/**
 * Stand-in for the maker's scale display settings: the weight unit (UnitTransform's Bluetooth
 * codes) and the height unit (1 cm, 2 inch).
 */
public class BleScaleConfig {
    private int scaleUnit;
    private int heightUnit;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }
}

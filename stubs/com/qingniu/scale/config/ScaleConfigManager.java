/*
 * Holds a default BleScaleConfig until another is set.
 */
package com.qingniu.scale.config;

import com.qingniu.scale.model.BleScaleConfig;

/**
 * Stand-in for the maker's holder of the scale display settings that the links read.
 */
public class ScaleConfigManager {
    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();

    private BleScaleConfig scaleConfig = new BleScaleConfig();

    public static ScaleConfigManager getInstance() {
        return INSTANCE;
    }

    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig;
    }
}

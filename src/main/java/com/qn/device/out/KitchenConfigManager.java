/*
 * An eagerly created singleton holding one mutable kitchen config, which starts as a default
 * QNBleKitchenConfig. setConfig replaces it outright and accepts null, which KitchenEventReceiver
 * reads as grams.
 */
package com.qn.device.out;

/**
 * Keeps the kitchen config the kitchen receiver reads.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private QNBleKitchenConfig config = new QNBleKitchenConfig();

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    public QNBleKitchenConfig getConfig() {
        return config;
    }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }
}

/*
 * Plain int constants from 0 to 6 with no gaps; nothing here checks that a passed int is one of
 * them.
 */
package com.qn.device.constant;

/**
 * The weight units an app passes to QNConfig, convertWeight and QNBleKitchenConfig.
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
    /**
     * Kitchen scale units; the kitchen scale reports grams.
     */
    int WEIGHT_UNIT_G = 4;
    int WEIGHT_UNIT_ML = 5;
    int WEIGHT_UNIT_OZ = 6;
}

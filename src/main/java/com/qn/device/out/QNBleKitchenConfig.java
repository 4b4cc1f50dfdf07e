/*
 * One mutable unit that starts as grams. setUnit accepts any int, and KitchenEventReceiver
 * converts only ounces.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * The unit the kitchen listener gets its weights in: QNUnit's g, ml or oz.
 */
public class QNBleKitchenConfig {
    private int unit = QNUnit.WEIGHT_UNIT_G;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}

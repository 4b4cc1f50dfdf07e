/*
 * Extends QNBleDevice with an advertised weight. buildData fills the inherited fields from the
 * scan, then keeps the raw advertised value only for a broadcast scale.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale: a Bluetooth one (type 101) that is connected, or a broadcast one (type 123)
 * whose advertisement carries the weight.
 */
public class QNBleKitchenDevice extends QNBleDevice {
    private double weight;

    public void buildData(ScanResult result, boolean bluetooth) {
        buildFromScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        // Unlike QNBleBroadcastDevice, no division by 1000 is applied; a Bluetooth scale gets 0
        // because its weights arrive through KitchenEventReceiver instead.
        weight = bluetooth ? 0 : ScaleBleUtils.getWeight(result);
    }

    /**
     * The advertised weight in grams; 0 for a Bluetooth kitchen scale.
     */
    public double getWeight() {
        return weight;
    }
}

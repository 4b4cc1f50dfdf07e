/*
 * Three callbacks naming the kitchen device. KitchenEventReceiver passes the disconnected state or
 * error code 0 when a broadcast lacks them.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * Events of the kitchen scale being connected.
 */
public interface QNBleKitchenDataListener {
    /**
     * The weight in the unit of the kitchen config (grams without one).
     */
    void onGetKitchenWeight(QNBleKitchenDevice device, double weight, int unit);

    void onKitchenStateChange(QNBleKitchenDevice device, int state);

    void onKitchenError(QNBleKitchenDevice device, int errorCode);
}

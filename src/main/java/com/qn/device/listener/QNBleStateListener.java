/*
 * One callback, given a QNBLEState value rather than a raw int.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * Hears the phone's Bluetooth turn on and off.
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}

/*
 * Two callbacks naming the ruler: a state change as a plain int, and each measured length.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleRulerDevice;

/**
 * Events of the tape ruler being connected.
 */
public interface QNBleRulerListener {
    void onRulerStateChange(QNBleRulerDevice device, int state);

    /**
     * A length the ruler measured, in cm.
     */
    void onGetRulerLength(QNBleRulerDevice device, double length);
}

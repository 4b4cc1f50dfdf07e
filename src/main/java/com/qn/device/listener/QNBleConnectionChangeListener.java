/*
 * Six callbacks, each naming the device concerned. The state and error arguments are plain ints
 * whose values come from the sender, not from any constant defined here.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Connection events of the device being connected: one call for each action the connection
 * receiver registers for.
 */
public interface QNBleConnectionChangeListener {
    void onConnectionStateChange(QNBleDevice device, int state);

    void onServiceSearchComplete(QNBleDevice device);

    void onStartInteracting(QNBleDevice device);

    void onDeviceReady(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);

    void onConnectTimeout(QNBleDevice device);
}

/*
 * Five callbacks: ruler devices get a callback of their own, and a failed scan passes an int code
 * instead of a device.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Scan events: one call for each action the scan receiver registers for.
 */
public interface QNBleDeviceDiscoveryListener {
    void onDeviceDiscover(QNBleDevice device);

    void onRulerDeviceDiscover(QNBleRulerDevice device);

    void onStartScan();

    void onStopScan();

    void onScanFail(int code);
}

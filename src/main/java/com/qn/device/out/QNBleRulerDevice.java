package com.qn.device.out;

/**
 * A tape ruler; the scan reports a device of type 150 as one, so that connectRulerDevice has a
 * device to take.
 */
public class QNBleRulerDevice extends QNBleDevice {
}

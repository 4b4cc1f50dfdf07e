/*
 * Five states with no fields; an index from 0 to 4 names one.
 */
package com.qn.device.constant;

/**
 * The phone's Bluetooth state. QNBleApi.getCurSystemBleState returns the ordinal, so this order
 * stays as it is.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}

/*
 * A single write request: the UUIDs arrive as strings and the bytes as the protocol built them.
 */
package com.qn.device.listener;

/**
 * Implemented by an app that runs its own Bluetooth connection: QNBleProtocolHandler asks it to
 * write what the protocol sends to the scale.
 */
public interface QNBleProtocolDelegate {
    void writeCharacteristicValue(String serviceUUID, String characteristicUUID, byte[] data);
}

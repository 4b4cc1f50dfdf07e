/*
 * Wraps a ScaleProtocolDecoder that does the protocol work. The constructor wires the delegate in
 * as the decoder's write path. prepare starts the exchange, and each notified value is then fed to
 * decode.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleProtocolDecoder;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * Runs the scale protocol over an app's own Bluetooth connection: the app hands it what the scale
 * notifies, and it reports through the data listener and asks the delegate to write what the
 * scale is to get.
 */
public class QNBleProtocolHandler {
    private final ScaleProtocolDecoder decoder;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        // The delegate's method is passed as a method reference, so every write the decoder makes
        // goes to the app's delegate.
        decoder = new ScaleProtocolDecoder(context, scale, user, delegate::writeCharacteristicValue);
    }

    /**
     * Call once the app's connection is ready: the scale gets the unit and the user.
     */
    public void prepare() {
        decoder.start();
    }

    /**
     * Hand over each value the scale notified.
     */
    public void onGetBleData(String serviceUUID, String characteristicUUID, byte[] data) {
        // Only the characteristic UUID and the bytes reach the decoder; serviceUUID is not passed
        // on.
        decoder.decode(characteristicUUID, data);
    }
}

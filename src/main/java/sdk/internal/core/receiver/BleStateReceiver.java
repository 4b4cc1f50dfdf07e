/*
 * Listens for the adapter's state broadcast and reports only the two settled states to the
 * listener set through setListener.
 */
package sdk.internal.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Turns the system's Bluetooth on and off broadcasts into QNBleStateListener calls.
 */
public class BleStateReceiver extends BroadcastReceiver {
    private QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is dropped until setListener is called, and for any action other than a
        // state change.
        if (listener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // The turning-on and turning-off states produce no call. Neither does the ERROR default
        // used when the extra is missing.
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}

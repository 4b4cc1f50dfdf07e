/*
 * Registers itself with the app's local broadcast manager for the tape's state and length actions.
 * Broadcasts about the chosen ruler are passed on to the listener.
 */
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Turns the tape link's broadcasts about the ruler being connected into QNBleRulerListener calls.
 */
public class RulerEventReceiver extends BroadcastReceiver {
    private QNBleRulerListener listener;
    private QNBleRulerDevice device;

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public QNBleRulerDevice getDevice() {
        return device;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    public void register(Context context) {
        // Only these two actions are registered, which is why onReceive treats anything that is
        // not a length as a connection state.
        IntentFilter filter = new IntentFilter(BroadcastConst.ACTION_CONNECTION_STATE);
        filter.addAction(BroadcastConst.ACTION_TAPE_LENGTH);
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored until both listener and device are set. They are also ignored
        // when the mac extra is missing or names another device.
        if (listener == null || device == null || !device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            return;
        }
        if (BroadcastConst.ACTION_TAPE_LENGTH.equals(intent.getAction())) {
            // A missing value extra gives a length of 0.
            listener.onGetRulerLength(device, intent.getDoubleExtra(BroadcastConst.EXTRA_VALUE, 0));
        } else {
            listener.onRulerStateChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
        }
    }
}

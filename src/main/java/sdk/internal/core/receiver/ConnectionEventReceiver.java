/*
 * Forwards connection broadcasts for one device to a listener, matching them by mac address.
 * Device and listener are set separately, and nothing is forwarded until both are. The WiFi config
 * is only stored here to be read back; onReceive does not use it.
 */
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Turns the links' connection broadcasts about the device being connected into
 * QNBleConnectionChangeListener calls. It also keeps the WiFi set-up of connectDeviceSetWiFi.
 */
public class ConnectionEventReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on device.getMac(), so a broadcast without a mac extra fails the match
        // and is ignored. A broadcast naming a different mac is ignored too.
        if (listener == null || device == null || !device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            return;
        }
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_CONNECTION_STATE:
                // A missing state extra counts as disconnected.
                listener.onConnectionStateChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_SERVICES_DISCOVERED:
                listener.onServiceSearchComplete(device);
                break;
            case BroadcastConst.ACTION_START_INTERACTING:
                listener.onStartInteracting(device);
                break;
            case BroadcastConst.ACTION_DEVICE_READY:
                listener.onDeviceReady(device);
                break;
            case BroadcastConst.ACTION_ERROR:
                // A missing error code is reported as 0.
                listener.onConnectError(device, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
                break;
            case BroadcastConst.ACTION_CONNECT_OUTTIME:
                listener.onConnectTimeout(device);
                break;
            default:
                break;
        }
    }
}

package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;

/**
 * Stand-in for the maker's advertiser that tells broadcast scales the app's unit. It sends no
 * advertisement: it keeps whether it is on and reports through the callback of the last
 * getInstance call, failing while Bluetooth is off.
 */
public class QNAdvertiseManager {
    private static QNAdvertiseManager instance;

    private AdvertiseStatusCallback callback;
    private boolean advertising;

    public static synchronized QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        instance.callback = callback;
        return instance;
    }

    public void advertise(Context context, String mac, String modelId, int broadcastUnit) {
        if (BleUtils.isEnable(context)) {
            advertising = true;
            callback.onStartSuccess();
        } else {
            callback.onStartFailure();
        }
    }

    public void stop(Context context) {
        advertising = false;
    }

    public boolean isAdvertising() {
        return advertising;
    }
}

/*
 * One lazily made manager starts its link from the scale's mac with no user.
 */
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.scale.model.BleScale;

/**
 * Stand-in for the maker's link to a Bluetooth kitchen scale (see DeviceLink).
 */
public class ScaleFoodietManager {
    private static ScaleFoodietManager instance;

    public final DeviceLink<BleScale, Void> link = new DeviceLink<>();
    private final Context context;

    private ScaleFoodietManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    public void startConnect(BleScale scale) {
        link.start(context, scale.getMac(), scale, null);
    }

    public void stopConnect() {
        link.stop(context);
    }
}

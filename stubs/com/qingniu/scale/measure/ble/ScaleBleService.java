package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the maker's link to an ordinary Bluetooth scale (see DeviceLink).
 */
public class ScaleBleService {
    public static final DeviceLink<BleScale, BleUser> LINK = new DeviceLink<>();

    public static void start(Context context, BleScale scale, BleUser user) {
        LINK.start(context, scale.getMac(), scale, user);
    }

    public static void stop(Context context) {
        LINK.stop(context);
    }

    /**
     * Taken only while the link runs.
     */
    public static boolean setMeasureFatMode(Context context, boolean open) {
        return LINK.isRunning();
    }
}

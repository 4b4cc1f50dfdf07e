package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's link to an old WSP (WiFi) user scale (see DeviceLink). Its commands are
 * taken only while the link runs.
 */
public class ScaleWspBleService {
    public static final DeviceLink<BleScale, BleUser> LINK = new DeviceLink<>();

    public static void start(Context context, BleScale scale, BleUser user) {
        LINK.start(context, scale.getMac(), scale, user);
    }

    public static void stop(Context context) {
        LINK.stop(context);
    }

    public static boolean deleteUser(Context context, List<Integer> users) {
        return LINK.isRunning();
    }

    public static boolean identifyWeight(Context context, double weight) {
        return LINK.isRunning();
    }

    public static boolean setFatMeasurementSwitch(Context context, boolean open, boolean remember) {
        return LINK.isRunning();
    }

    public static boolean reset(Context context) {
        return LINK.isRunning();
    }
}

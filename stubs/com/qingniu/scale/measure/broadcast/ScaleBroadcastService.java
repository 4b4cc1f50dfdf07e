package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the maker's service that follows a broadcast scale (see DeviceLink).
 */
public class ScaleBroadcastService {
    public static final DeviceLink<BleScale, BleUser> LINK = new DeviceLink<>();

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGPS) {
        LINK.start(context, scale.getMac(), scale, user);
    }

    public static void stop(Context context) {
        LINK.stop(context);
    }
}

package com.qingniu.tape.ble;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.tape.model.TapeUser;

/**
 * Stand-in for the maker's link to a tape ruler (see DeviceLink).
 */
public class TapeBleService {
    public static final DeviceLink<Void, TapeUser> LINK = new DeviceLink<>();

    public static void start(Context context, TapeUser user) {
        LINK.start(context, user.getMac(), null, user);
    }

    public static void stop(Context context) {
        LINK.stop(context);
    }
}

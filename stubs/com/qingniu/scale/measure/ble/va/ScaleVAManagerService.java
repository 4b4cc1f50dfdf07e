/*
 * Each command ignores its arguments and only reports whether the link runs; startConnect uses its
 * own context, stopConnect the stored application one.
 */
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.qnble.DeviceLink;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's link to a VA user scale (see DeviceLink). Its commands are taken only
 * while the link runs.
 */
public class ScaleVAManagerService {
    private static ScaleVAManagerService instance;

    public final DeviceLink<BleScale, BleUser> link = new DeviceLink<>();
    private final Context context;

    private ScaleVAManagerService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService(context);
        }
        return instance;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        link.start(context, scale.getMac(), scale, user);
    }

    public void stopConnect() {
        link.stop(context);
    }

    public boolean deleteUser(List<Integer> users) {
        return link.isRunning();
    }

    public boolean identifyWeight(double weight) {
        return link.isRunning();
    }

    public boolean setFatMeasurementSwitch(boolean open, boolean remember) {
        return link.isRunning();
    }

    public boolean setBabyCarryingModelSwitch(boolean open) {
        return link.isRunning();
    }

    public boolean switchUser(BleUser user) {
        return link.isRunning();
    }
}

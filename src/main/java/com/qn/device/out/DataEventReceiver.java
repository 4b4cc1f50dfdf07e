/*
 * Listens for scale broadcasts and forwards those about its current device to one
 * QNScaleDataListener. Each broadcast is first filtered by mac through isAbout, then dispatched by
 * action. The receiver holds a device and a user that setters can swap while it stays registered.
 * Measurements are built with the current user, so a user must be set before real-time or stored
 * data arrives.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the measurement broadcasts about the device being connected into QNScaleDataListener
 * calls; broadcasts about another mac are ignored.
 */
public class DataEventReceiver extends BroadcastReceiver {
    /**
     * Both fields are mutable through the setters, so one registered receiver can follow a new
     * device or user without being re-registered.
     */
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    /**
     * Package-visible and static, so OTAEventReceiver filters with the same test. A null device
     * rejects every broadcast. A broadcast without a mac extra yields null, which never equals the
     * device's mac.
     */
    static boolean isAbout(QNBleDevice device, Intent intent) {
        return device != null && device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isAbout(device, intent)) {
            return;
        }
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_CONNECTION_STATE:
                listener.onScaleStateChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_REAL_TIME_WEIGHT:
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra(BroadcastConst.EXTRA_VALUE, 0));
                break;
            case BroadcastConst.ACTION_REAL_TIME_DATA:
                // QNScaleData.build calls methods on user, so a real-time measurement needs a
                // non-null user set here.
                BleScaleData data = (BleScaleData) intent.getSerializableExtra(BroadcastConst.EXTRA_SCALE_DATA);
                listener.onGetScaleData(device, QNScaleData.build(data, user));
                break;
            case BroadcastConst.ACTION_STORE_DATA:
                // Each stored record is copied into a new QNScaleStoreData with the current user,
                // weight, time, both resistances, heart rate and the device's category. Unlike
                // real-time data, these records are not run through QNScaleData.build. The extra
                // is cast to a List of BleScaleData, so any other element type throws
                // ClassCastException.
                List<QNScaleStoreData> storedList = new ArrayList<>();
                for (Object item : (List<?>) intent.getSerializableExtra(BroadcastConst.EXTRA_STORE_DATA)) {
                    BleScaleData record = (BleScaleData) item;
                    QNScaleStoreData stored = new QNScaleStoreData();
                    stored.setUser(user);
                    stored.setWeight(record.getWeight());
                    stored.setMeasureTime(record.getMeasureTime());
                    stored.setInnerResistance50(record.getResistance50());
                    stored.setInnerResistance500(record.getResistance500());
                    stored.setHeartRate(record.getHeartRate());
                    stored.setScaleCategory(device.getScaleCategory());
                    stored.setBleDevice(device);
                    storedList.add(stored);
                }
                listener.onGetStoredScale(device, storedList);
                break;
            case BroadcastConst.ACTION_BATTERY_DATA:
                listener.onGetElectric(device, intent.getIntExtra(BroadcastConst.EXTRA_NUMBER, 0));
                break;
            case BroadcastConst.ACTION_MEASURE_HEIGHT_FAIL:
                listener.onMeasureHeightFail(device);
                break;
            // Actions other than these six reach the receiver without effect.
            default:
                break;
        }
    }
}

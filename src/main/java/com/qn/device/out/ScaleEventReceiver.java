/*
 * Receives scale broadcasts and drops those that DataEventReceiver.isAbout rejects for the current
 * device. Each known action is forwarded to one QNScaleDataListener method, with the device and an
 * extra read from the intent. Device and user can be swapped through setters, so one receiver can
 * follow a new connection without being rebuilt. On a user registration it first writes the slot
 * the scale gave into the user, then passes the user on.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNScaleDataListener;

/**
 * Turns the scale event broadcasts about the device being connected into QNScaleDataListener
 * calls; the VA_ and plain variants of an event make the same call.
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    /**
     * Unlike the listener, these are not final: setDevice and setUser replace them while the
     * receiver stays registered.
     */
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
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

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DataEventReceiver.isAbout(device, intent)) {
            return;
        }
        // Read once for every action. A missing extra counts as a failure, and actions that carry
        // no result simply ignore it.
        boolean result = intent.getBooleanExtra(BroadcastConst.EXTRA_RESULT, false);
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_CONNECTION_STATE:
                // A missing state extra is reported as disconnected.
                listener.onScaleEventChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_GET_SN:
                listener.onGetSN(device, intent.getStringExtra(BroadcastConst.EXTRA_SN));
                break;
            case BroadcastConst.ACTION_USER_REGISTER:
            case BroadcastConst.ACTION_VA_USER_REGISTER:
                // The new slot comes from EXTRA_NUMBER, and without that extra the user's current
                // index is kept. With no user the listener is still called, with null.
                if (user != null) {
                    user.setIndex(intent.getIntExtra(BroadcastConst.EXTRA_NUMBER, user.getIndex()));
                }
                listener.onRegisterUserComplete(device, user);
                break;
            case BroadcastConst.ACTION_USER_DELETE:
            case BroadcastConst.ACTION_VA_USER_DELETE:
                listener.onDeleteUserResult(device, result);
                break;
            case BroadcastConst.ACTION_USER_DEFINED_DELETE:
                listener.onDefinedDeleteUserResult(device, result);
                break;
            case BroadcastConst.ACTION_USER_VISIT:
            case BroadcastConst.ACTION_VA_USER_VISIT:
                listener.onVisitUserResult(device, result);
                break;
            case BroadcastConst.ACTION_SYNC_USER_INFO:
                listener.onSyncUserInfoResult(device, result);
                break;
            case BroadcastConst.ACTION_BOW_LOCATION:
                listener.onBowLocationResult(device, result);
                break;
            case BroadcastConst.ACTION_BOW_SN:
                listener.onGetBowSN(device, intent.getStringExtra(BroadcastConst.EXTRA_SN));
                break;
            case BroadcastConst.ACTION_RESET_RESULT:
                listener.onResetResult(device, result);
                break;
            case BroadcastConst.ACTION_IDENTIFY_WEIGHT_RESULT:
                listener.onIdentifyWeightResult(device, result);
                break;
            case BroadcastConst.ACTION_USER_SCALE_CONFIG_RESULT:
                listener.onUserScaleConfigResult(device, result);
                break;
            case BroadcastConst.ACTION_MEASURE_FAT_RESULT:
                listener.onMeasureFatResult(device, result);
                break;
            case BroadcastConst.ACTION_SUPPORT_FUNCTION:
                // A missing extra is reported as 0.
                listener.onGetSupportFunction(device, intent.getIntExtra(BroadcastConst.EXTRA_NUMBER, 0));
                break;
            // Any action this switch does not name produces no listener call.
            default:
                break;
        }
    }
}

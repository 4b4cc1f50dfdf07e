/*
 * Filters firmware update broadcasts with DataEventReceiver.isAbout and maps each action onto one
 * listener method. With no device set, every broadcast is dropped.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleOTAListener;

/**
 * Turns the firmware update broadcasts about the device being updated into QNBleOTAListener calls;
 * a link error during the update counts as a failed update.
 */
public class OTAEventReceiver extends BroadcastReceiver {
    private final QNBleOTAListener listener;
    private QNBleDevice device;

    public OTAEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DataEventReceiver.isAbout(device, intent)) {
            return;
        }
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_OTA_START:
                listener.onOTAStart(device);
                break;
            case BroadcastConst.ACTION_OTA_UPGRADING:
                listener.onOTAUpgrading(device);
                break;
            case BroadcastConst.ACTION_OTA_COMPLETED:
                listener.onOTACompleted(device);
                break;
            case BroadcastConst.ACTION_OTA_FAILED:
            // Both actions fall through to onOTAFailed, so a general link error during an update
            // reports the same way as a failed update.
            case BroadcastConst.ACTION_ERROR:
                listener.onOTAFailed(device, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
                break;
            case BroadcastConst.ACTION_OTA_PROGRESS:
                // Progress is read from the same number extra that DataEventReceiver reads for
                // battery, defaulting to 0.
                listener.onOTAProgress(device, intent.getIntExtra(BroadcastConst.EXTRA_NUMBER, 0));
                break;
            default:
                break;
        }
    }
}

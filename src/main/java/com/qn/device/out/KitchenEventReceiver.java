/*
 * Filters kitchen broadcasts by the current device's mac, then dispatches by action. A weight
 * arrives in grams and is converted only when the configured unit is ounces. The config is read
 * from the singleton for every weight, so a unit change applies from the next weight on.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Turns the kitchen link's broadcasts about the kitchen scale being connected into
 * QNBleKitchenDataListener calls, with weights in the unit of KitchenConfigManager's config.
 */
public class KitchenEventReceiver extends BroadcastReceiver {
    /**
     * Grams in one avoirdupois ounce.
     */
    private static final double GRAMS_PER_OZ = 28.349523125;

    private final QNBleKitchenDataListener listener;
    private QNBleKitchenDevice device;

    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same mac filter as DataEventReceiver.isAbout, written inline: a null device or a
        // missing mac extra drops the broadcast.
        if (device == null || !device.getMac().equals(intent.getStringExtra(BroadcastConst.EXTRA_MAC))) {
            return;
        }
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_FOOD_SCALE_DATA:
                QNBleKitchenConfig config = KitchenConfigManager.getInstance().getConfig();
                int unit = config == null ? QNUnit.WEIGHT_UNIT_G : config.getUnit();
                // Ounces are rounded to two places; for example, 100 g / 28.349523125 = 3.5274,
                // times 100 is 352.74, rounds to 353, and gives 3.53. Any unit other than ounces,
                // including an unknown int, passes the grams through unchanged.
                double grams = intent.getDoubleExtra(BroadcastConst.EXTRA_VALUE, 0);
                // Milliliters are read as water, one gram each.
                double weight = unit == QNUnit.WEIGHT_UNIT_OZ ? Math.round(grams / GRAMS_PER_OZ * 100) / 100.0 : grams;
                listener.onGetKitchenWeight(device, weight, unit);
                break;
            case BroadcastConst.ACTION_CONNECTION_STATE:
                listener.onKitchenStateChange(device, intent.getIntExtra(BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_DISCONNECTED));
                break;
            case BroadcastConst.ACTION_ERROR:
                // A missing error code is reported as 0.
                listener.onKitchenError(device, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0));
                break;
            default:
                break;
        }
    }
}

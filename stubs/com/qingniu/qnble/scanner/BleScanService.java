/*
 * One static flag serves all callers; scanId and notCheckGPS go unused.
 */
package com.qingniu.qnble.scanner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.constant.BroadcastConst;

/**
 * Stand-in for the maker's scanner; no radio is driven. Starting and stopping keep whether it scans
 * and send the scanner's own signals, action_start_scan and action_stop_scan. A device it sees
 * (action_device_appear with a ScanResult) is sent by whoever plays the device.
 */
public class BleScanService {
    private static boolean scanning;

    public static void startScan(Context context, String scanId, boolean notCheckGPS) {
        scanning = true;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastConst.ACTION_START_SCAN));
    }

    public static void stopScan(Context context, String scanId) {
        scanning = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastConst.ACTION_STOP_SCAN));
    }

    public static boolean isScanning() {
        return scanning;
    }
}

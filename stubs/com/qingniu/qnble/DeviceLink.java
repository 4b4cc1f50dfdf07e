/*
 * One device at a time: start overwrites the held values without a disconnect, and stop broadcasts
 * only while running, so repeated stops stay silent.
 */
package com.qingniu.qnble;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.constant.BroadcastConst;

/**
 * Stand-in for the maker's Bluetooth link to one device; the device itself is not rebuilt. A link
 * keeps what it was started with and whether it runs, and sends the connection state with the
 * device's mac as the real link would: connecting on start, disconnected on stop. What the device
 * answers (weights, records, replies) is sent by whoever plays the device.
 */
public class DeviceLink<S, U> {
    private String mac;
    private S scale;
    private U user;
    private boolean running;

    public void start(Context context, String mac, S scale, U user) {
        this.mac = mac;
        this.scale = scale;
        this.user = user;
        running = true;
        sendState(context, BroadcastConst.STATE_CONNECTING);
    }

    public void stop(Context context) {
        if (running) {
            running = false;
            sendState(context, BroadcastConst.STATE_DISCONNECTED);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public S getScale() {
        return scale;
    }

    public U getUser() {
        return user;
    }

    private void sendState(Context context, int state) {
        Intent intent = new Intent(BroadcastConst.ACTION_CONNECTION_STATE)
                .putExtra(BroadcastConst.EXTRA_MAC, mac)
                .putExtra(BroadcastConst.EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

/*
 * Runs the device registration request through WeakAsyncTask and reports the outcome to the
 * callback. The background step keeps the mac and calls AuthHttpClient.registerDevice. afterLoad
 * then records a success in the shared list, sets QNBleApi.currentStatus, and calls back with that
 * status's code and message.
 */
package com.qn.device.out;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.List;

import sdk.internal.core.util.AuthHttpClient;
import sdk.internal.core.util.QNLogger;
import sdk.internal.core.util.WeakAsyncTask;

/**
 * Registers a dual-mode WiFi scale with the server: execute(appId, mac, modelId). A registered mac
 * is added to the list QNBleApi keeps, so it is not registered again.
 */
class RegisterDeviceTask extends WeakAsyncTask<QNBleApi, String, Void, Boolean> {
    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    RegisterDeviceTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void beforeLoad(QNBleApi api) {
        QNLogger.info("RegisterDeviceTask", "registering a WiFi device");
    }

    @Override
    protected Boolean loadFileInBackground(QNBleApi api, String... values) {
        // values must hold appId, mac and modelId in that order. The mac is kept in a field
        // because afterLoad receives only the result, not the inputs.
        mac = values[1];
        try {
            return AuthHttpClient.registerDevice(values[0], values[1], values[2]);
        } catch (Exception e) {
            QNLogger.error("RegisterDeviceTask", "registration request failed: " + e);
            return false;
        }
    }

    @Override
    protected void afterLoad(QNBleApi api, Boolean registered) {
        if (registered) {
            registeredMacs.add(mac);
        }
        // The status is set before the callback, so code that reads QNBleApi.currentStatus inside
        // the callback sees this outcome.
        QNBleApi.currentStatus = registered ? CheckStatus.OK : CheckStatus.ERROR_REGISTER_DEVICE;
        callback.onResult(QNBleApi.currentStatus.getCode(), QNBleApi.currentStatus.getMsg());
    }
}

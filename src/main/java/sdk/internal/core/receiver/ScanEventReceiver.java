/*
 * Handles the scanner's appear, start, stop and fail broadcasts and relays each one to the
 * discovery listener through the given handler. Listener code therefore runs on that handler's
 * thread, in posting order. A found device is built as a ruler or a plain device according to its
 * advertised type. stopScan asks the scan service to stop the scan started under QNBleApi.SCAN_ID.
 */
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Turns the scanner's broadcasts into QNBleDeviceDiscoveryListener calls, posted on the SDK's
 * handler. A result becomes the device type it is; what is not a QN device is not reported.
 */
public class ScanEventReceiver extends BroadcastReceiver {
    /**
     * The device type a tape ruler advertises.
     */
    private static final int TYPE_RULER = 150;

    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    /**
     * This is the context given at construction, used by stopScan; onReceive never reads the
     * context it is handed.
     */
    private final Context context;

    public ScanEventReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BroadcastConst.ACTION_DEVICE_APPEAR:
                ScanResult result = intent.getParcelableExtra(BroadcastConst.EXTRA_SCAN_RESULT);
                // A result without a scan record has no bytes to parse, so it is dropped before
                // buildFromScan is called.
                if (result == null || result.getScanRecord() == null) {
                    return;
                }
                boolean ruler = ScaleBleUtils.checkScaleType(result) == TYPE_RULER;
                QNBleDevice device = (ruler ? new QNBleRulerDevice() : new QNBleDevice())
                        .buildFromScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                // A null from buildFromScan is skipped, which keeps records it does not accept
                // from reaching the listener. A ruler goes to the ruler callback.
                if (device instanceof QNBleRulerDevice) {
                    handler.post(() -> listener.onRulerDeviceDiscover((QNBleRulerDevice) device));
                } else if (device != null) {
                    handler.post(() -> listener.onDeviceDiscover(device));
                }
                break;
            case BroadcastConst.ACTION_START_SCAN:
                handler.post(listener::onStartScan);
                break;
            case BroadcastConst.ACTION_STOP_SCAN:
                handler.post(listener::onStopScan);
                break;
            case BroadcastConst.ACTION_SCAN_FAIL:
                // The code is read before posting, so the lambda captures the value and not the
                // intent.
                int code = intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, 0);
                handler.post(() -> listener.onScanFail(code));
                break;
            default:
                break;
        }
    }
}

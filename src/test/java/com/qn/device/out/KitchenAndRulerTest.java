/*
 * Drives a kitchen scale and a ruler through connect, data, error and disconnect. It checks the
 * code each connect answers and the listener calls that follow broadcasts from SdkTestBase.send.
 * The proxies made by record write into the shared calls list, and names compares the order of
 * those calls.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleRulerListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KitchenAndRulerTest extends SdkTestBase {
    private final List<Call> calls = new ArrayList<>();

    /**
     * Built from an advertisement of type 101 with no weight bytes; an unbuilt QNBleKitchenDevice
     * serves below as the illegal argument.
     */
    private QNBleKitchenDevice kitchen() {
        QNBleKitchenDevice device = new QNBleKitchenDevice();
        device.buildData(new ScanResult(bluetoothDevice(MAC), ScanRecord.parseFromBytes(advert(101, 0, 0, -1, -1)), -50), true);
        return device;
    }

    /**
     * Idling lets anything the connect posts to the main thread run before the last code is read.
     */
    private int connectKitchen(QNBleKitchenDevice device) {
        Answer answer = new Answer();
        api.connectBleKitchenDevice(device, answer);
        idle();
        return answer.last();
    }

    @Test
    public void kitchenScaleConnectsAndReportsInTheConfiguredUnit() {
        // Each later call fixes only the previous cause, so the order is licence, then device,
        // then kitchen listener.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), connectKitchen(kitchen()));
        passLicence();
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), connectKitchen(new QNBleKitchenDevice()));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), connectKitchen(kitchen()));
        api.setKitchenDataListener(record(QNBleKitchenDataListener.class, calls));
        assertEquals(CheckStatus.OK.getCode(), connectKitchen(kitchen()));
        // The scale category on the running link is the type the advertisement carried.
        assertEquals(101, ScaleFoodietManager.getInstance(app).link.getScale().getScaleCategory());

        // Before any kitchen config the weight is passed on in grams as received; after switching
        // to ounces, the same 283.5 g arrives as 10.0 (283.5 / 28.35).
        send(BroadcastConst.ACTION_FOOD_SCALE_DATA, BroadcastConst.EXTRA_VALUE, 283.5);
        QNBleKitchenConfig ounces = new QNBleKitchenConfig();
        ounces.setUnit(QNUnit.WEIGHT_UNIT_OZ);
        api.setBleKitchenDeviceConfig(ounces);
        send(BroadcastConst.ACTION_FOOD_SCALE_DATA, BroadcastConst.EXTRA_VALUE, 283.5);
        send(BroadcastConst.ACTION_ERROR, BroadcastConst.EXTRA_ERROR_CODE, 8);
        api.disconnectDevice(MAC, new Answer());
        idle();
        assertFalse(ScaleFoodietManager.getInstance(app).link.isRunning());

        // The first state change comes from the connect and the last from disconnectDevice, with
        // the error between the two weights.
        assertEquals(Arrays.asList("onKitchenStateChange", "onGetKitchenWeight", "onGetKitchenWeight", "onKitchenError",
                "onKitchenStateChange"), names(calls));
        assertEquals(283.5, calls.get(1).args[1]);
        assertEquals(QNUnit.WEIGHT_UNIT_G, calls.get(1).args[2]);
        assertEquals(10.0, calls.get(2).args[1]);
        assertEquals(8, calls.get(3).args[1]);
        assertEquals(BroadcastConst.STATE_DISCONNECTED, calls.get(4).args[1]);

        // With the listener cleared, a further weight is dropped, so the count stays at five.
        api.setKitchenDataListener(null);
        send(BroadcastConst.ACTION_FOOD_SCALE_DATA, BroadcastConst.EXTRA_VALUE, 1.0);
        assertEquals(5, calls.size());
    }

    @Test
    public void rulerConnectsAndReportsItsLengths() {
        // Type 150 here; the MAC and internal model on TapeBleService's user are taken from this
        // scan.
        QNBleRulerDevice ruler = (QNBleRulerDevice) new QNBleRulerDevice()
                .buildFromScan(bluetoothDevice(MAC), -50, advert(150, 0, 0, -1, -1));
        Answer noListener = new Answer();
        // Both ruler connects run without passLicence: the first answers MISS_DATA_LISTENER, and
        // once a listener is set the second answers OK.
        api.connectRulerDevice(ruler, noListener);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), noListener.last());

        api.setBleRulerListener(record(QNBleRulerListener.class, calls));
        Answer ok = new Answer();
        api.connectRulerDevice(ruler, ok);
        idle();
        assertEquals(CheckStatus.OK.getCode(), ok.last());
        assertEquals(MAC, TapeBleService.LINK.getUser().getMac());
        assertEquals("1234", TapeBleService.LINK.getUser().getInternalModel());

        // One length broadcast gives one onGetRulerLength carrying 82.5; the licence is passed
        // only before the disconnect.
        send(BroadcastConst.ACTION_TAPE_LENGTH, BroadcastConst.EXTRA_VALUE, 82.5);
        passLicence();
        api.disconnectRulerDevice(ruler, new Answer());
        idle();
        assertFalse(TapeBleService.LINK.isRunning());
        assertEquals(Arrays.asList("onRulerStateChange", "onGetRulerLength", "onRulerStateChange"), names(calls));
        assertEquals(82.5, calls.get(1).args[1]);
        assertEquals(BroadcastConst.STATE_DISCONNECTED, calls.get(2).args[1]);
    }
}

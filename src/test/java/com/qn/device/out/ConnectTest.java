/*
 * Drives connectDevice, disconnectDevice and buildProtocolHandler through the SDK facade under
 * Robolectric, recording listener calls into lists and reading result codes from Answer objects.
 * Tests idle the main looper so posted callbacks land before assertions, then fire the scale
 * library's local broadcasts to check which listener method and argument each one maps to. The
 * link services' static LINK fields show which service a connection started and with what scale
 * and user.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.decoder.ScaleProtocolDecoder;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConnectTest extends SdkTestBase {
    /**
     * Every recorded listener call, in order. Tests filter or clear the list between phases.
     */
    private final List<Call> calls = new ArrayList<>();

    private int connect(QNBleDevice device, QNUser user) {
        Answer answer = new Answer();
        api.connectDevice(device, user, answer);
        // The answer may be posted to the main looper, so idling first lets last() see it.
        idle();
        return answer.last();
    }

    @Test
    public void connectDeviceChecksInOrder() {
        QNBleDevice scale = device(100, 0, 0);
        // Checks run in a fixed order. Before user() the SDK reports not initialised even for a
        // valid scale, and the codes after user() show the init stage passing.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), connect(scale, null));
        QNUser user = user();
        // An empty QNBleDevice fails the argument check before the missing data listener is
        // reported.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), connect(new QNBleDevice(), user));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), connect(scale, user));
        api.setDataListener(record(QNScaleDataListener.class, calls));
        // "other" is not an accepted gender, and that is reported only once a data listener
        // exists.
        QNUser badGender = new QNUser().build("u", 170, "other", new Date(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, null);
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), connect(scale, badGender));
        // A shape other than SHAPE_NONE paired with GOAL_NONE is refused as an inconsistent shape
        // and goal.
        QNUser noGoal = new QNUser().build("u", 170, "male", new Date(), 0, UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE, 0, 0, 0, null);
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), connect(scale, noGoal));
        // No failed check may leave the Bluetooth link started.
        assertFalse(ScaleBleService.LINK.isRunning());
    }

    @Test
    public void connectDeviceStartsTheLinkForTheDevicesKind() {
        passLicence();
        api.setDataListener(record(QNScaleDataListener.class, calls));
        // Setting the SDK unit to pounds must reach the shared scale config as the library's
        // UNIT_LB.
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        // With a licence a null user is accepted, and the link's user then carries algorithm 7,
        // height 170 and age 30. Type 100 is routed to ScaleBleService with category 127 kept.
        assertEquals(CheckStatus.OK.getCode(), connect(device(100, 127, 1 << 2), null));
        assertEquals(127, ScaleBleService.LINK.getScale().getScaleCategory());
        assertEquals(7, ScaleBleService.LINK.getUser().getAlgorithm());
        assertEquals(170, ScaleBleService.LINK.getUser().getHeight());
        assertEquals(30, ScaleBleService.LINK.getUser().calcAge());
        assertEquals(UnitTransform.UNIT_LB, ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
        assertEquals(1, ScaleConfigManager.getInstance().getScaleConfig().getHeightUnit());

        // Type 120 goes to the broadcast service, and the category read back is 121 even though
        // the advertisement carries 0.
        connect(device(120, 0, 1 << 1), user());
        assertEquals(121, ScaleBroadcastService.LINK.getScale().getScaleCategory());
        // Type 160 is routed to the height scale service.
        connect(device(160, 150, 0), user());
        assertEquals(150, HeightScaleBleService.LINK.getScale().getScaleCategory());
        // Type 140 with flag bit 5 goes to the VA manager. Its user is in visitor mode, asks for
        // user info sync and also gets algorithm 7.
        connect(device(140, 128, 1 << 5), user());
        BleUser vaUser = ScaleVAManagerService.getInstance(app).link.getUser();
        assertTrue(vaUser.isVisitorMode() && vaUser.isNeedSyncUserInfo());
        assertEquals(7, vaUser.getAlgorithm());
        assertTrue(ScaleVAManagerService.getInstance(app).link.getScale().isSupportWSPEight());
    }

    @Test
    public void algorithmChainPicksDeviceDefaultSelfhoodAndTraditional() {
        QNUser user = user();
        api.setDataListener(record(QNScaleDataListener.class, calls));
        connect(device(100, 0, 0), user);
        assertEquals(3, ScaleBleService.LINK.getScale().getAlgorithm());
        user.setSelfhood(5);
        connect(device(100, 0, 0), user);
        assertEquals(5, ScaleBleService.LINK.getScale().getAlgorithm());
        // The same user with selfhood 5 still ends with 1 here, so the advertised value wins.
        QNBleDevice traditional = new QNBleDevice().buildFromScan(bluetoothDevice(MAC), -60, withAlgorithm(1));
        connect(traditional, user);
        assertEquals(1, ScaleBleService.LINK.getScale().getAlgorithm());
    }

    /**
     * Builds a type-100 advertisement and overwrites its fifth byte from the end with the given
     * value, the slot this test reads back as the algorithm.
     */
    private static byte[] withAlgorithm(int algorithm) {
        byte[] bytes = advert(100, 0, 0, -1, -1);
        bytes[bytes.length - 5] = (byte) algorithm;
        return bytes;
    }

    @Test
    public void dataOfTheConnectedScaleReachesTheDataListener() {
        QNUser user = user();
        api.setDataListener(record(QNScaleDataListener.class, calls));
        connect(device(100, 0, 0), user);
        BleScaleData record = new BleScaleData();
        record.setWeight(72.25);
        record.setHeartRate(70);
        // Each broadcast below maps to one data-listener method, with the value in argument 1 of
        // the recorded call.
        send(BroadcastConst.ACTION_REAL_TIME_WEIGHT, BroadcastConst.EXTRA_VALUE, 71.5);
        send(BroadcastConst.ACTION_REAL_TIME_DATA, BroadcastConst.EXTRA_SCALE_DATA, record);
        send(BroadcastConst.ACTION_STORE_DATA, BroadcastConst.EXTRA_STORE_DATA, new ArrayList<>(Arrays.asList(record)));
        send(BroadcastConst.ACTION_BATTERY_DATA, BroadcastConst.EXTRA_NUMBER, 80);
        send(BroadcastConst.ACTION_MEASURE_HEIGHT_FAIL);
        // Event-change calls interleave with the others, so they are dropped to keep the expected
        // order fixed.
        calls.removeIf(call -> call.name.equals("onScaleEventChange"));

        assertEquals(Arrays.asList("onScaleStateChange", "onGetUnsteadyWeight", "onGetScaleData", "onGetStoredScale",
                "onGetElectric", "onMeasureHeightFail"), names(calls));
        // The first call reports the connecting state that connect itself triggers.
        assertEquals(BroadcastConst.STATE_CONNECTING, calls.get(0).args[1]);
        assertEquals(71.5, calls.get(1).args[1]);
        QNScaleData data = (QNScaleData) calls.get(2).args[1];
        // BMI uses the user's height: 72.25 / 1.70² = 72.25 / 2.89 = 25.0.
        assertEquals(25.0, data.getItemValue(QNScaleData.TYPE_BMI), 0);
        // The listener receives the very QNUser passed to connect.
        assertSame(user, data.getUser());
        QNScaleStoreData stored = ((List<QNScaleStoreData>) calls.get(3).args[1]).get(0);
        // A stored record still yields its heart rate of 70 once generateScaleData turns it into
        // scale data.
        assertEquals(70, stored.generateScaleData().getItemValue(QNScaleData.TYPE_HEART_RATE), 0);
        assertEquals(80, calls.get(4).args[1]);

        calls.clear();
        // A broadcast for a device other than the connected one reaches no listener method.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(BroadcastConst.ACTION_BATTERY_DATA).putExtra(BroadcastConst.EXTRA_MAC, OTHER_MAC));
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void scaleEventsReachTheDataListener() {
        QNUser user = user();
        api.setDataListener(record(QNScaleDataListener.class, calls));
        // Connects a type-140, category-131 device so that its user-management result broadcasts
        // are forwarded.
        connect(device(140, 131, 0), user);
        calls.clear();
        // Each action carries only EXTRA_RESULT true. The VA and plain delete actions share one
        // callback, and so do the two visit actions, as the expected list shows.
        for (String action : new String[]{BroadcastConst.ACTION_USER_DELETE, BroadcastConst.ACTION_VA_USER_DELETE,
                BroadcastConst.ACTION_USER_DEFINED_DELETE, BroadcastConst.ACTION_USER_VISIT, BroadcastConst.ACTION_VA_USER_VISIT,
                BroadcastConst.ACTION_SYNC_USER_INFO, BroadcastConst.ACTION_BOW_LOCATION, BroadcastConst.ACTION_RESET_RESULT,
                BroadcastConst.ACTION_IDENTIFY_WEIGHT_RESULT, BroadcastConst.ACTION_USER_SCALE_CONFIG_RESULT,
                BroadcastConst.ACTION_MEASURE_FAT_RESULT}) {
            send(action, BroadcastConst.EXTRA_RESULT, true);
        }
        send(BroadcastConst.ACTION_GET_SN, BroadcastConst.EXTRA_SN, "SN1");
        send(BroadcastConst.ACTION_BOW_SN, BroadcastConst.EXTRA_SN, "BOW1");
        send(BroadcastConst.ACTION_SUPPORT_FUNCTION, BroadcastConst.EXTRA_NUMBER, 6);
        send(BroadcastConst.ACTION_VA_USER_REGISTER, BroadcastConst.EXTRA_NUMBER, 4);

        assertEquals(Arrays.asList("onDeleteUserResult", "onDeleteUserResult", "onDefinedDeleteUserResult",
                "onVisitUserResult", "onVisitUserResult", "onSyncUserInfoResult", "onBowLocationResult", "onResetResult",
                "onIdentifyWeightResult", "onUserScaleConfigResult", "onMeasureFatResult", "onGetSN", "onGetBowSN",
                "onGetSupportFunction", "onRegisterUserComplete"), names(calls));
        assertEquals(true, calls.get(0).args[1]);
        // Index 12 is onGetBowSN, which passes the SN extra through unchanged.
        assertEquals("BOW1", calls.get(12).args[1]);
        // The registration number 4 becomes the index of the QNUser handed to
        // onRegisterUserComplete.
        assertEquals(4, ((QNUser) calls.get(14).args[1]).getIndex());
    }

    @Test
    public void connectionListenerHearsTheConnectedDevice() {
        // Initialising with a path that does not exist still leaves the SDK able to connect, yet
        // the listener set next records nothing from this connect.
        api.initSdk("app", app.getFilesDir().getAbsolutePath() + "/none.qn", new Answer());
        List<Call> early = new ArrayList<>();
        api.setBleConnectionChangeListener(record(QNBleConnectionChangeListener.class, early));
        QNUser user = user();
        api.setDataListener(record(QNScaleDataListener.class, calls));
        connect(device(100, 0, 0), user);
        assertTrue(early.isEmpty());

        List<Call> connection = new ArrayList<>();
        // With a fresh listener, the connect, the state broadcast, four plain actions, an error
        // and a disconnect produce eight calls in that order.
        api.setBleConnectionChangeListener(record(QNBleConnectionChangeListener.class, connection));
        connect(device(100, 0, 0), user);
        send(BroadcastConst.ACTION_CONNECTION_STATE, BroadcastConst.EXTRA_STATE, BroadcastConst.STATE_CONNECTED);
        for (String action : new String[]{BroadcastConst.ACTION_SERVICES_DISCOVERED, BroadcastConst.ACTION_START_INTERACTING,
                BroadcastConst.ACTION_DEVICE_READY, BroadcastConst.ACTION_CONNECT_OUTTIME}) {
            send(action);
        }
        // The error code 133 reaches onConnectError unchanged, as argument 1 of the seventh call.
        send(BroadcastConst.ACTION_ERROR, BroadcastConst.EXTRA_ERROR_CODE, 133);
        // Disconnecting reports the disconnected state as the last connection change.
        api.disconnectDevice(MAC, new Answer());
        idle();

        assertEquals(Arrays.asList("onConnectionStateChange", "onConnectionStateChange", "onServiceSearchComplete",
                "onStartInteracting", "onDeviceReady", "onConnectTimeout", "onConnectError", "onConnectionStateChange"), names(connection));
        assertEquals(BroadcastConst.STATE_CONNECTING, connection.get(0).args[1]);
        assertEquals(133, connection.get(6).args[1]);
        assertEquals(BroadcastConst.STATE_DISCONNECTED, connection.get(7).args[1]);
    }

    @Test
    public void disconnectAnswersAfter200Ms() {
        Answer before = new Answer();
        api.disconnectDevice(MAC, before);
        // Disconnect runs the same init check before it validates the MAC.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), before.last());
        QNUser user = user();
        Answer empty = new Answer();
        api.disconnectDevice("", empty);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), empty.last());
        Answer nothing = new Answer();
        api.disconnectDevice(MAC, nothing);
        // With no connection at all, a valid MAC answers OK at once.
        assertEquals(CheckStatus.OK.getCode(), nothing.last());

        api.setBleRulerListener(record(QNBleRulerListener.class, calls));
        api.setDataListener(record(QNScaleDataListener.class, calls));
        connect(device(100, 0, 0), user);
        Answer other = new Answer();
        api.disconnectDevice(OTHER_MAC, other);
        // A MAC other than the connected device's is an illegal argument rather than a no-op.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), other.last());
        Answer answer = new Answer();
        // The device overload stops the link immediately, but the answer comes 200 ms later:
        // nothing at 199 ms, then OK after one more millisecond.
        api.disconnectDevice(device(100, 0, 0), answer);
        assertFalse(ScaleBleService.LINK.isRunning());
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertTrue(answer.codes.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(CheckStatus.OK.getCode(), answer.last());
    }

    @Test
    public void protocolHandlerRunsTheProtocolOverTheAppsConnection() {
        Answer before = new Answer();
        QNBleDevice scale = device(100, 0, 0);
        List<Call> writes = new ArrayList<>();
        QNBleProtocolDelegate delegate = record(QNBleProtocolDelegate.class, writes);
        // Building a handler needs init first and then a data listener. Each failure returns null
        // with its code.
        assertNull(api.buildProtocolHandler(scale, null, delegate, before));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), before.last());
        QNUser user = user();
        Answer noListener = new Answer();
        assertNull(api.buildProtocolHandler(scale, user, delegate, noListener));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), noListener.last());

        api.setDataListener(record(QNScaleDataListener.class, calls));
        QNBleProtocolHandler handler = api.buildProtocolHandler(scale, user, delegate, new Answer());
        // prepare is called before any data is fed, and together with the notify packet it
        // accounts for the two writes recorded through the delegate.
        handler.prepare();
        handler.onGetBleData(ScaleProtocolDecoder.SERVICE_UUID, ScaleProtocolDecoder.NOTIFY_UUID,
                new byte[]{0x11, 0x1C, 0x39, 0x01, (byte) 0xF4, 0x01, (byte) 0x90, 70});
        // Idling lets posted listener callbacks run before the checks.
        idle();

        assertEquals(2, writes.size());
        // Byte 2 is masked because 170 is stored as the signed byte -86, and & 0xFF restores 170.
        assertEquals(170, ((byte[]) writes.get(0).args[2])[2] & 0xFF);
        assertEquals(0x21, ((byte[]) writes.get(1).args[2])[0]);
        QNScaleData data = (QNScaleData) calls.get(0).args[1];
        assertEquals(72.25, data.getItemValue(QNScaleData.TYPE_WEIGHT), 0);
        assertEquals(500, data.getItemValue(QNScaleData.TYPE_RESISTANCE_50), 0);
    }
}

/*
 * Covers the scales with user slots: what connectWspDevice and connectUserScaleDevice check and
 * which service link each starts, and which user-scale commands each link accepts. It also covers
 * OTA event forwarding, Wi-Fi setup and registration with a server. Devices come from
 * SdkTestBase.device with a type, category and feature bits, and users come from slotUser with a
 * chosen index and secret. Each connect is read back from the static link of the service it
 * started. Registration answers from a background request, so awaitTask polls while draining the
 * main looper.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qingniu.server.DeviceRegisterServer;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.internal.core.util.AuthHttpClient;
import sdk.internal.core.util.CoordinateUtils;

public class UserScaleTest extends SdkTestBase {
    private static final int BOW = 1 << 10;

    /**
     * Idles after the connect so the started link has run before the code is read.
     */
    private int wsp(QNBleDevice device, QNWspConfig config) {
        Answer answer = new Answer();
        api.connectWspDevice(device, config, answer);
        idle();
        return answer.last();
    }

    /**
     * Only the slot index and secret vary; every other user field is fixed.
     */
    private QNUser slotUser(int index, int secret) {
        return api.buildUser("u", 170, "male", yearsAgo(30), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, new Answer());
    }

    private static QNWiFiConfig wifi(String ssid, String pwd, String serveUrl) {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid(ssid);
        wifi.setPwd(pwd);
        wifi.setServeUrl(serveUrl);
        return wifi;
    }

    @Test
    public void connectWspDeviceChecksInOrder() {
        // Each call fixes only the previous refusal, so the sequence pins the order. It goes
        // licence, config, device type, the change and register flags, listeners, coordinates,
        // user secret then index, then Wi-Fi and server fields.
        QNBleDevice bow = device(140, 131, BOW);
        QNWspConfig config = new QNWspConfig();
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), wsp(bow, config));
        passLicence();
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, null));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), wsp(device(100, 131, 0), config));
        // Asking to change and register at once is refused.
        config.setChange(true);
        config.setRegist(true);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setChange(false);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), wsp(bow, config));
        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        // An OTA config with no OTA listener is still a missing-listener error, even with the data
        // listener set.
        config.setOtaConfig(new QNBleOTAConfig());
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), wsp(bow, config));
        config.setOtaConfig(null);
        // A longitude of 200 is out of range; latitude 22.5 is accepted in the later steps.
        config.setLongitude("200.0");
        config.setLatitude("22.5");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setLongitude("113.25");
        // Registering with secret 0 fails on the secret; without registering, index 0 fails on the
        // index, while index 2 passes.
        config.setCurUser(slotUser(0, 0));
        assertEquals(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), wsp(bow, config));
        config.setRegist(false);
        assertEquals(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), wsp(bow, config));
        config.setCurUser(slotUser(2, 0));
        // An empty Wi-Fi config is refused, a valid network with no server URL is refused, and
        // dataUrl alone is still refused.
        config.setWifiConfig(wifi("", "", ""));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setWifiConfig(wifi("home", "password", ""));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setDataUrl("http://data.example");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setOtaUrl("http://ota.example");
        // "short" is refused as an encryption key; the 16-character key lets the connect answer
        // OK.
        config.setEncryption("short");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), wsp(bow, config));
        config.setEncryption("0123456789abcdef");
        assertEquals(CheckStatus.OK.getCode(), wsp(bow, config));
    }

    @Test
    public void connectWspDeviceStartsTheWspLinkWithWhatItBuilt() {
        passLicence();
        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        api.setQNBleOTAListener(record(QNBleOTAListener.class, new ArrayList<>()));
        QNWspConfig config = new QNWspConfig();
        // Registering from slot 0 with secret 1234 gives the link user index -1 and key 1234.
        config.setCurUser(slotUser(0, 1234));
        config.setRegist(true);
        config.setLongitude("113.25");
        config.setLatitude("-22.5");
        config.setDeleteUsers(Arrays.asList(3, 5));
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAVer(9);
        config.setOtaConfig(ota);
        // The Wi-Fi config has no server URL of its own, so the scale on the link takes the
        // config's dataUrl.
        config.setWifiConfig(wifi("home", "password", null));
        config.setDataUrl("http://data.example");
        config.setOtaUrl("http://ota.example");
        config.setEncryption("0123456789abcdef");
        assertEquals(CheckStatus.OK.getCode(), wsp(device(140, 131, BOW), config));

        BleScale scale = ScaleWspBleService.LINK.getScale();
        assertEquals("http://data.example", scale.getWspWiFIInfo().getServerUrl());
        assertEquals("home", scale.getWspWiFIInfo().getWifiName());
        assertEquals(9, scale.getWspOTAInfo().getOTAVer());
        // The longitude is stored formatted to six decimals, 113.25 becoming 113.250000.
        assertEquals("113.250000", scale.getLongitude());
        BleUser user = ScaleWspBleService.LINK.getUser();
        assertEquals(-1, user.getUserIndex());
        assertEquals(1234, user.getUserKey());
        // The delete list keeps the given order, so entry 1 is slot 5.
        assertEquals(5, WspUserDeleteConfig.getInstance().getDeleteUser().get(1).getUserIndex());

        config.setRegist(false);
        config.setCurUser(slotUser(2, 1234));
        config.setChange(true);
        // Category 132 with change set starts ScaleNewWspService instead, whose user at slot 2 is
        // marked for a user-info sync.
        assertEquals(CheckStatus.OK.getCode(), wsp(device(140, 132, 0), config));
        assertTrue(ScaleNewWspService.LINK.getUser().isNeedSyncUserInfo());
        assertEquals(2, ScaleNewWspService.LINK.getUser().getUserIndex());
    }

    @Test
    public void connectUserScaleDeviceChecksSlotsAndStartsTheVaLink() {
        passLicence();
        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        // Category 129 goes to the VA link, and its secret and index errors differ from the WSP
        // ones.
        QNBleDevice va = device(140, 129, 0);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(slotUser(0, 0));
        config.setRegist(true);
        Answer secret = new Answer();
        api.connectUserScaleDevice(va, config, secret);
        assertEquals(CheckStatus.ERROR_USER_SECRET.getCode(), secret.last());
        config.setRegist(false);
        Answer index = new Answer();
        api.connectUserScaleDevice(va, config, index);
        assertEquals(CheckStatus.ERROR_USER_INDEX.getCode(), index.last());

        config.setCurUser(slotUser(2, 0));
        // Slots 2 and 5 are in the user list, so the delete list holds every other slot from 1 to
        // 8: 1, 3, 4, 6, 7 and 8.
        config.setUserlist(Arrays.asList(slotUser(2, 0), slotUser(5, 0)));
        config.setBabyCarryingModel(true);
        config.setQnAreaType(QNAreaType.AreaTypeOther.getCode());
        Answer ok = new Answer();
        api.connectUserScaleDevice(va, config, ok);
        assertEquals(CheckStatus.OK.getCode(), ok.last());
        List<Integer> deleted = new ArrayList<>();
        for (VisitUser visitUser : WspUserDeleteConfig.getInstance().getDeleteUser()) {
            deleted.add(visitUser.getUserIndex());
        }
        assertEquals(Arrays.asList(1, 3, 4, 6, 7, 8), deleted);
        BleUser user = ScaleVAManagerService.getInstance(app).link.getUser();
        // Baby carrying turns on baby measurement in the user's custom config, and AreaTypeOther
        // gives fat grade 2.
        assertTrue(user.getVaCustomConfig().isBabyMeasure());
        assertEquals(2, user.getFatGrade());
        assertEquals(2, user.getUserIndex());
    }

    @Test
    public void userScaleCommandsNeedTheLinkThatTakesThem() {
        QNUser user = user();
        // With nothing connected, each of the six commands answers ERROR_DEVICE_TYPE; the count
        // ignores any other code on the same callback.
        Answer noDevice = new Answer();
        api.switchUserScaleUser(user, noDevice);
        api.deleteScaleUsers(Arrays.asList(1), noDevice);
        api.restoreFactorySettingsCallback(noDevice);
        api.updateUserScaleIdentifyWeight(60, noDevice);
        api.setFatMeasurementSwitch(true, true, noDevice);
        api.setBabyCarryingModelSwitch(true, noDevice);
        assertEquals(6, noDevice.codes.stream().filter(code -> code == CheckStatus.ERROR_DEVICE_TYPE.getCode()).count());

        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        Answer va = new Answer();
        // On category 134 the connect and the five commands all answer 0.
        api.connectDevice(device(140, 134, 0), user, va);
        api.switchUserScaleUser(user, va);
        api.deleteScaleUsers(Arrays.asList(1), va);
        api.updateUserScaleIdentifyWeight(60, va);
        api.setFatMeasurementSwitch(true, true, va);
        api.setBabyCarryingModelSwitch(true, va);
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), va.codes);

        Answer oldWsp = new Answer();
        // On category 131 a factory reset is allowed but baby carrying is refused, so each command
        // checks the connected link itself.
        api.connectDevice(device(140, 131, 0), user, oldWsp);
        api.restoreFactorySettingsCallback(oldWsp);
        api.setBabyCarryingModelSwitch(true, oldWsp);
        assertEquals(Arrays.asList(0, 0, CheckStatus.ERROR_DEVICE_TYPE.getCode()), oldWsp.codes);
    }

    @Test
    public void otaEventsOfTheUpdatedDeviceReachTheOtaListener() {
        passLicence();
        List<Call> calls = new ArrayList<>();
        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        api.setQNBleOTAListener(record(QNBleOTAListener.class, calls));
        QNWspConfig config = new QNWspConfig();
        config.setOtaConfig(new QNBleOTAConfig());
        // Connects with an OTA config; the connect's own answer is not checked.
        wsp(device(140, 131, 0), config);
        send(BroadcastConst.ACTION_OTA_START);
        send(BroadcastConst.ACTION_OTA_UPGRADING);
        // The progress value and failure code reach their listener calls in args[1].
        send(BroadcastConst.ACTION_OTA_PROGRESS, BroadcastConst.EXTRA_NUMBER, 40);
        send(BroadcastConst.ACTION_OTA_FAILED, BroadcastConst.EXTRA_ERROR_CODE, 3);
        send(BroadcastConst.ACTION_OTA_COMPLETED);
        // Once the listener is cleared, a further OTA start is not recorded.
        api.setQNBleOTAListener(null);
        send(BroadcastConst.ACTION_OTA_START);

        assertEquals(Arrays.asList("onOTAStart", "onOTAUpgrading", "onOTAProgress", "onOTAFailed", "onOTACompleted"), names(calls));
        assertEquals(40, calls.get(2).args[1]);
        assertEquals(3, calls.get(3).args[1]);
    }

    @Test
    public void connectDeviceSetWiFiChecksTheWiFiAndHandsItOn() {
        // Runs initSdk with a licence file that does not exist; its answer is not read.
        api.initSdk("app", app.getFilesDir().getAbsolutePath() + "/none.qn", new Answer());
        QNUser user = user();
        api.setDataListener(record(QNScaleDataListener.class, new ArrayList<>()));
        // Category 128 with feature bit 1 << 2; the same user is reused in every call below.
        QNBleDevice va = device(140, 128, 1 << 2);
        Answer badServer = new Answer();
        // An ftp server URL is refused as a Wi-Fi parameter error.
        api.connectDeviceSetWiFi(va, user, wifi("home", "password", "ftp://x"), badServer);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), badServer.last());
        Answer noWifi = new Answer();
        // A device without that bit is refused by type even with valid Wi-Fi values.
        api.connectDeviceSetWiFi(device(100, 0, 0), user, wifi("home", "password", null), noWifi);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), noWifi.last());
        Answer badPassword = new Answer();
        // A five-character password is refused.
        api.connectDeviceSetWiFi(va, user, wifi("home", "short", "http://s.example"), badPassword);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), badPassword.last());

        Answer ok = new Answer();
        api.connectDeviceSetWiFi(va, user, wifi("home", "password", "http://s.example"), ok);
        assertEquals(CheckStatus.OK.getCode(), ok.last());
        // The accepted server URL reaches the Wi-Fi info of the scale on the VA link.
        assertEquals("http://s.example", ScaleVAManagerService.getInstance(app).link.getScale().getWspWiFIInfo().getServerUrl());
    }

    @Test
    public void registerWiFiBleDeviceRegistersDualModeScalesOnce() throws Exception {
        Answer userScale = new Answer();
        // Category 131 is refused even with the 1 << 2 bit, and type 100 without it too; only type
        // 100 with the bit goes on to a request.
        api.registerWiFiBleDevice(device(140, 131, 1 << 2), userScale);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), userScale.last());
        Answer noWifi = new Answer();
        api.registerWiFiBleDevice(device(100, 0, 0), noWifi);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), noWifi.last());

        QNBleDevice dualMode = device(100, 0, 1 << 2);
        Answer noServer = new Answer();
        api.registerWiFiBleDevice(dualMode, noServer);
        // With no server URL property, the request fails and the code arrives after the background
        // task.
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), awaitTask(noServer));

        DeviceRegisterServer server = new DeviceRegisterServer();
        // Points the HTTP client at the local DeviceRegisterServer; finally clears the property
        // and stops the server so later tests see neither.
        System.setProperty(AuthHttpClient.SERVER_URL_PROPERTY, server.getUrl());
        try {
            Answer noAppId = new Answer();
            api.registerWiFiBleDevice(dualMode, noAppId);
            // The server is reachable, but before initSdk has given an app id, registration still
            // fails.
            assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), awaitTask(noAppId));

            api.initSdk("app", "packed", false, new Answer());
            Answer registered = new Answer();
            api.registerWiFiBleDevice(dualMode, registered);
            assertEquals(CheckStatus.OK.getCode(), awaitTask(registered));
            Answer again = new Answer();
            api.registerWiFiBleDevice(dualMode, again);
            // The second registration answers OK at once without awaitTask, and the server holds
            // the MAC only once.
            assertEquals(CheckStatus.OK.getCode(), again.last());
            assertEquals(Arrays.asList(MAC), server.getRegisteredMacs());
        } finally {
            System.clearProperty(AuthHttpClient.SERVER_URL_PROPERTY);
            server.stop();
        }
    }

    /**
     * The task answers on the main thread once its request is done.
     */
    private static int awaitTask(Answer answer) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, draining the main looper each round
        // because the answer is posted there; gives -1 if none came.
        for (int i = 0; i < 100 && answer.codes.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return answer.last();
    }

    @Test
    public void coordinatesAndWiFiValuesFollowTheirRules() {
        // -180 lies inside the range and 180.5 outside it; exponent notation and null are refused.
        assertTrue(CoordinateUtils.isValid("-180") && CoordinateUtils.isValid("22.543096"));
        assertFalse(CoordinateUtils.isValid("180.5") || CoordinateUtils.isValid("1e2") || CoordinateUtils.isValid(null));
        // format pads to six decimals and keeps the sign.
        assertEquals("-22.500000", CoordinateUtils.format("-22.5"));

        // An empty password passes, while a seven-character one does not.
        assertTrue(wifi("home", "", "https://s.example").checkPWDVail());
        assertFalse(wifi("home", "1234567", null).checkPWDVail());
        // A 33-character SSID is too long.
        assertFalse(wifi("123456789012345678901234567890123", null, null).checkSSIDVail());
        // A server URL without a scheme fails checkServerVail.
        assertFalse(wifi("home", null, "s.example").checkServerVail());
    }
}

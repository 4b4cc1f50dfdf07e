/*
 * Exercises the QNBleApi calls that work without a connected scale: the three initSdk forms and
 * their refusal codes, licence parsing, shared config, weight conversion, logging, Bluetooth state
 * and the calls gated by the licence. Each test starts from the fresh SDK that SdkTestBase builds.
 * A result is read with Answer.last when the callback must already have run by the time the call
 * returns. It is read with Answer.await when it may arrive later from another thread.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleStateListener;

import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdk.internal.core.config.ConfigManager;
import sdk.internal.core.util.AuthConfig;
import sdk.internal.core.util.FileDataParser;

public class InitAndBasicsTest extends SdkTestBase {

    /**
     * Always writes the same licence.qn, so each call replaces whatever an earlier call in the
     * test wrote.
     */
    private File file(String content) throws Exception {
        File file = new File(app.getFilesDir(), "licence.qn");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void initSdkWithAPathRefusesEveryLicenceFile() throws Exception {
        // A file that was never written and a file holding only a newline both answer
        // ERROR_FIRST_DATA_FILE_URI.
        Answer missing = new Answer();
        api.initSdk("app", new File(app.getFilesDir(), "none.qn").getAbsolutePath(), missing);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), missing.await());

        Answer empty = new Answer();
        api.initSdk("app", file("\n").getAbsolutePath(), empty);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), empty.await());

        // Readable content that does not parse is told apart from a missing or blank file and
        // leaves sdkInitialized false.
        Answer packed = new Answer();
        api.initSdk("app", file("packed licence").getAbsolutePath(), packed);
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), packed.await());
        assertEquals(false, QNBleApi.sdkInitialized);
    }

    @Test
    public void initSdkChecksAppIdAndBluetoothFirst() throws Exception {
        Answer noAppId = new Answer();
        api.initSdk(null, file("x").getAbsolutePath(), noAppId);
        // last is used here, so the refusal has arrived before initSdk returns; had nothing
        // answered, it would read -1.
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), noAppId.last());

        // With the LE feature removed, a valid app id and an existing file still answer
        // ERROR_BLUETOOTH_UNSUPPORTED before returning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Answer noBle = new Answer();
        api.initSdk("app", file("x").getAbsolutePath(), noBle);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getCode(), noBle.last());
    }

    @Test
    public void initSdkWithAUriTakesOnlyFileUris() throws Exception {
        Answer web = new Answer();
        // A non-file scheme is refused at once; a file URI goes on to read the file and answers
        // later, like the path form.
        api.initSdk("app", URI.create("https://example.org/licence.qn"), web);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), web.last());

        Answer fileUri = new Answer();
        api.initSdk("app", file("packed licence").toURI(), fileUri);
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), fileUri.await());
    }

    @Test
    public void initSdkWithContentAnswersBeforeItReturns() {
        Answer empty = new Answer();
        // The content form answers synchronously in both cases: empty content is an illegal
        // argument, unparsable content an init-file error.
        api.initSdk("app", "", false, empty);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), empty.last());

        Answer packed = new Answer();
        api.initSdk("app", "packed licence", true, packed);
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), packed.last());
    }

    @Test
    public void fileDataParserReadsALicenceAndRefusesBadInput() {
        // null, text that is not JSON and an object holding only package_names all give null
        // rather than a partial FileData.
        assertNull(FileDataParser.parse(null));
        assertNull(FileDataParser.parse("not json"));
        assertNull(FileDataParser.parse("{\"package_names\":\"a\"}"));

        // package_names stays the raw comma-separated string, and each models entry keeps its
        // internal_model.
        FileData data = FileDataParser.parse("{\"app_id\":\"app\",\"package_names\":\"a,b\",\"update_time_stamp\":7,"
                + "\"server_type\":1,\"physique\":true,\"models\":[{\"model\":\"M1\",\"internal_model\":\"0001\"}]}");
        assertEquals("app", data.getAppId());
        assertEquals("a,b", data.getPackageNameArray());
        assertEquals(7, data.getUpdateTimeStamp());
        assertEquals(1, data.getServerType());
        assertTrue(data.isSupportPhysique());
        assertEquals("0001", data.getModels().get(0).getInternalModel());
    }

    @Test
    public void getConfigIsTheConfigTheSdkReads() {
        // The unit set through getConfig shows up in ConfigManager's config, so getConfig hands
        // out the object the SDK reads rather than a copy.
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_ST);
        assertEquals(QNUnit.WEIGHT_UNIT_ST, ConfigManager.getInstance().getConfig().getUnit());
    }

    @Test
    public void convertWeightIntoEachUnit() {
        // A delta of 0 demands the exact rounded value: 70 kg gives 154.3 lb (70 × 2.2046 ≈
        // 154.32), 140 jin (twice the kilograms) and 11.0 st (70 / 6.35 ≈ 11.02), each to one
        // decimal.
        assertEquals(70.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_KG), 0);
        assertEquals(154.3, api.convertWeight(70, QNUnit.WEIGHT_UNIT_LB), 0);
        assertEquals(140.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_JIN), 0);
        assertEquals(11.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_ST), 0);
        assertEquals("154.3lb", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_LB));
        // An unknown unit code such as 99 falls back to kilograms, with the unit name appended to
        // the number.
        assertEquals("70.0kg", api.convertWeightWithTargetUnit(70, 99));
    }

    @Test
    public void logLinesReachTheListenerUntilItIsNull() {
        List<String> lines = new ArrayList<>();
        api.setLogListener(lines::add);
        // setIgnoreAdvertise writes no line, since the first line recorded is the one from
        // setNotificationInfo.
        api.setIgnoreAdvertise(true);
        api.setNotificationInfo("t", "c", new Answer());
        assertTrue(lines.get(0).contains("setNotificationInfo"));

        // One setNotificationInfo produced exactly one line; once the listener is cleared, the
        // second call adds none.
        api.setLogListener(null);
        api.setNotificationInfo("t", "c", new Answer());
        assertEquals(1, lines.size());
    }

    @Test
    public void bleStateFollowsFeaturePermissionsAndAdapter() throws Exception {
        // Each step keeps the previous change, which shows the priority. A missing LE feature wins
        // over a denied BLUETOOTH_CONNECT, which wins over a disabled adapter; the values compared
        // are enum ordinals.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void bleStateListenerHearsTheAdapterAfterInit() throws Exception {
        List<Call> calls = new ArrayList<>();
        // All three proxies append to one list and init runs twice with a licence that fails.
        // Exactly two calls therefore means one state callback per adapter broadcast, with no
        // duplicate from the second init.
        api.setBleStateListener(record(QNBleStateListener.class, calls));
        api.initSdk("app", file("packed licence").getAbsolutePath(), new Answer());
        api.setBleStateListener(record(QNBleStateListener.class, calls));
        api.initSdk("app", file("packed licence").getAbsolutePath(), new Answer());
        api.setBleStateListener(record(QNBleStateListener.class, calls));
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            // This is a system broadcast on the application, not a local one, and idle delivers it
            // before the next state is sent.
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle();
        }
        assertEquals(QNBLEState.PoweredOff, calls.get(0).args[0]);
        assertEquals(QNBLEState.PoweredOn, calls.get(1).args[0]);
        assertEquals(2, calls.size());
    }

    @Test
    public void notificationInfoNeedsTheLicence() {
        Answer before = new Answer();
        api.setNotificationInfo("title", "content", before);
        // Without a passed licence the call answers ERROR_NOT_INIT_SDK.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), before.last());

        // Setting sdkInitialized alone is enough for setNotificationInfo to answer OK.
        passLicence();
        Answer after = new Answer();
        api.setNotificationInfo("title", "content", after);
        assertEquals(CheckStatus.OK.getCode(), after.last());
    }

    @Test
    public void authDeviceInfoListComesFromTheLicence() {
        Answer before = new Answer();
        // Before the licence is passed, the list is null and the callback carries
        // ERROR_NOT_INIT_SDK.
        assertNull(api.readAuthDeviceInfoList(before));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), before.last());

        FileData licence = licence(false, false);
        licence.setUpdateTimeStamp(42);
        licence.getModels().addAll(Arrays.asList(new FileData.ModelsBean("M1", "0001"), new FileData.ModelsBean("M2", "0002")));
        // Replaces the licence from SdkTestBase; the map then holds update_time_stamp plus one
        // internal model to model entry per model, so two models give three entries.
        AuthConfig.update(licence);
        passLicence();
        Map<String, String> info = api.readAuthDeviceInfoList(new Answer());
        assertEquals("42", info.get("update_time_stamp"));
        assertEquals("M2", info.get("0002"));
        assertEquals(3, info.size());
    }

    @Test
    public void ignoreAdvertiseReachesBleUtils() {
        // The flag is read back from BleUtils and put back to false before the test ends.
        api.setIgnoreAdvertise(true);
        assertTrue(BleUtils.isIgnoreAdvertise());
        api.setIgnoreAdvertise(false);
        assertEquals(false, BleUtils.isIgnoreAdvertise());
    }
}

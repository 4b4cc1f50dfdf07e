/*
 * Before every test, clears the QNBleApi and LocalBroadcastManager singletons, stops every scale
 * service link and grants Bluetooth LE and its permissions. It resets the SDK's static licence
 * state and only then builds a new QNBleApi. Tests play the scale's side with send, which
 * broadcasts locally and drains the main looper, and make scan data with advert and device. record
 * turns a listener interface into a proxy that logs each call as a Call, and Answer gathers result
 * codes for last or await.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.internal.core.util.AuthConfig;

/**
 * Starts every test from a fresh SDK on a phone with Bluetooth LE on and its permissions granted,
 * and plays the scale's side through broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final String OTHER_MAC = "AA:BB:CC:DD:EE:02";

    Application app;
    QNBleApi api;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling these static fields makes the next getInstance build new objects, so no receiver
        // or listener from an earlier test survives.
        for (String[] singleton : new String[][]{{"com.qn.device.out.QNBleApi$InstanceHolder", "INSTANCE"},
                {LocalBroadcastManager.class.getName(), "mInstance"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // These services keep their links in statics across tests in one JVM, so each is stopped
        // before the next test connects.
        ScaleBleService.stop(app);
        ScaleBroadcastService.stop(app);
        ScaleWspBleService.stop(app);
        ScaleNewWspService.stop(app);
        HeightScaleBleService.stop(app);
        TapeBleService.stop(app);
        ScaleVAManagerService.getInstance(app).stopConnect();
        ScaleFoodietManager.getInstance(app).stopConnect();
        // Made after the field was cleared, this is the manager that both the SDK and send get
        // from getInstance.
        LocalBroadcastManager.getInstance(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // An app that targets Android 12 and later; without a manifest Robolectric takes 24.
        app.getApplicationInfo().targetSdkVersion = 35;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These statics outlive a test, so they return to the uninitialised state before the SDK
        // is built.
        QNBleApi.sdkInitialized = false;
        QNBleApi.currentStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        // The default licence has neither physique nor resistance encryption; a test that needs
        // more calls AuthConfig.update again.
        AuthConfig.update(licence(false, false));
        // Built last, so the new instance starts from all the reset state above.
        api = QNBleApi.getInstance(app);
    }

    /**
     * Begins behind the licence check, as only a test may.
     */
    void passLicence() {
        QNBleApi.sdkInitialized = true;
    }

    /**
     * The app id is always test-app; only the two flags vary.
     */
    static FileData licence(boolean physique, boolean resistanceEncrypt) {
        FileData fileData = new FileData();
        fileData.setAppId("test-app");
        fileData.setSupportPhysique(physique);
        fileData.setResistanceEncrypt(resistanceEncrypt);
        return fileData;
    }

    /**
     * Delivers what was broadcast and posted on the main thread.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * extras are key and value pairs, so an odd count throws ArrayIndexOutOfBoundsException; every
     * intent also carries EXTRA_MAC set to MAC.
     */
    void send(String action, Object... extras) {
        Intent intent = new Intent(action).putExtra(BroadcastConst.EXTRA_MAC, MAC);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // The runtime type picks the putExtra overload, so 40 goes in as an int and 283.5 as a
            // double, matching typed reads. Anything else must be Serializable, or the cast
            // throws.
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) value);
            } else if (value instanceof Double) {
                intent.putExtra((String) extras[i], (double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) value);
            } else if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        // Idling after the local broadcast runs the receivers, and anything they post, before send
        // returns.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    /**
     * Counts back from today, so yearsAgo(30) gives an age of 30 on whatever day the test runs.
     */
    static Date yearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    QNUser user() {
        // Passes the licence first, so any test that calls user() is past the licence check from
        // then on.
        passLicence();
        return api.buildUser("u1", 170, "male", yearsAgo(30), new Answer());
    }

    static BluetoothDevice bluetoothDevice(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * An advertisement in the layout of the ScaleBleUtils stand-in; grams and flags < 0 leave the
     * broadcast fields out.
     */
    static byte[] advert(int type, int category, int features, int grams, int flags) {
        // Writes two advertising structures, each led by a length byte that counts its type byte
        // plus the data. The first is the complete local name (type 0x09), the second manufacturer
        // data (type 0xFF).
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = "QN-Scale".getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        // features goes in big-endian over four bytes and grams over three; features 1 << 10
        // becomes 00 00 04 00.
        byte[] data = {(byte) 0xFF, (byte) 0xFF, (byte) type, (byte) category, 0x12, 0x34, 3,
                (byte) (features >> 24), (byte) (features >> 16), (byte) (features >> 8), (byte) features,
                (byte) (grams >> 16), (byte) (grams >> 8), (byte) grams, (byte) flags};
        // Only grams decides the trim: below zero the last four bytes (three grams bytes and
        // flags) are dropped, so 11 of the 15 bytes are written and the length byte is 12.
        int length = grams < 0 ? data.length - 4 : data.length;
        out.write(length + 1);
        out.write(0xFF);
        out.write(data, 0, length);
        return out.toByteArray();
    }

    static QNBleDevice device(int type, int category, int features) {
        // Always the same MAC and RSSI, and never weight bytes.
        return new QNBleDevice().buildFromScan(bluetoothDevice(MAC), -60, advert(type, category, features, -1, -1));
    }

    /**
     * Records each call of a listener interface.
     */
    static <T> T record(Class<T> type, List<Call> calls) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                // Object methods such as toString, equals and hashCode run on the handler instead
                // of being recorded.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // A method without parameters records an empty array instead of null. Every call
                // returns null, which suits only void methods; a primitive return type would make
                // the proxy throw NullPointerException.
                calls.add(new Call(method.getName(), args == null ? new Object[0] : args));
                return null;
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    static List<String> names(List<Call> calls) {
        List<String> names = new ArrayList<>();
        for (Call call : calls) {
            names.add(call.name);
        }
        return names;
    }

    /**
     * args is the array handed to the proxy, indexed like the listener method's parameters.
     */
    static final class Call {
        final String name;
        final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    /**
     * Collects the codes a callback answers, from any thread.
     */
    static final class Answer implements QNResultCallback {
        /**
         * Copy-on-write, because a callback may add a code from another thread while the test
         * reads the list.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        /**
         * Counts down once, so await returns after the first answer even if more follow.
         */
        private final CountDownLatch answered = new CountDownLatch(1);

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
            answered.countDown();
        }

        int await() throws InterruptedException {
            // Waits at most ten seconds and ignores a timeout; the result is then whatever last
            // sees, -1 if nothing arrived.
            answered.await(10, TimeUnit.SECONDS);
            return last();
        }

        int last() {
            // Gives the most recent code, or -1 when no code was answered.
            return codes.isEmpty() ? -1 : codes.get(codes.size() - 1);
        }
    }
}

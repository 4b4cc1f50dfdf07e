/*
 * Shows an app's first calls on the SDK, run under a Robolectric test runner. It gets the QNBleApi
 * singleton for the application and sends SDK log lines to standard output. It then writes a
 * licence file into the app's files directory and starts initSdk with that file. initSdk answers
 * through a callback, so the run waits on a latch before it prints two weight conversions and the
 * Bluetooth state.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.out.QNBleApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's start: what an app does with it, run under Robolectric (Android's host here), printing
 * what the SDK answers. The licence file it writes is refused, as every licence file is here.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the Bluetooth LE feature on the shadowed package manager, so the SDK is created
        // on what looks like a phone with Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        QNBleApi api = QNBleApi.getInstance(app);
        api.setLogListener(log -> System.out.println("SDK log | " + log));

        File licence = new File(app.getFilesDir(), "qn-licence.qn");
        Files.write(licence.toPath(), "packed licence of example-app".getBytes(StandardCharsets.UTF_8));
        // The latch lets the test thread wait for initSdk's callback. await gives up after 10
        // seconds and its result is not checked, so the lines below print whether or not an answer
        // came.
        CountDownLatch answered = new CountDownLatch(1);
        api.initSdk("example-app", licence.getAbsolutePath(), (code, msg) -> {
            System.out.println("initSdk answered " + code + ": " + msg);
            answered.countDown();
        });
        answered.await(10, TimeUnit.SECONDS);

        System.out.println("70 kg in lb: " + api.convertWeight(70, QNUnit.WEIGHT_UNIT_LB)
                + " (" + api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_LB) + ")");
        // The state is used as an index into values(), so a value outside 0 to 4 would throw
        // ArrayIndexOutOfBoundsException here.
        System.out.println("Bluetooth state: " + QNBLEState.values()[api.getCurSystemBleState()]);
    }
}

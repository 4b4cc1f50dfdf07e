/*
 * Exercises scanning and device construction: the ordered checks in startBleDeviceDiscovery, how
 * ACTION_DEVICE_APPEAR broadcasts become discovery callbacks, stopping the scan, and the build
 * methods that turn a raw advertisement into scale, broadcast, kitchen or ruler devices. The
 * advert helper yields bytes for a device type, category, flag bits and two further fields that
 * the broadcast and kitchen tests fill with a weight and a status.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryTest extends SdkTestBase {
    private final List<Call> calls = new ArrayList<>();

    /**
     * Idles the looper so an answer posted by the scan start is seen.
     */
    private int start() {
        Answer answer = new Answer();
        api.startBleDeviceDiscovery(answer);
        idle();
        return answer.last();
    }

    /**
     * Wraps the bytes as a ScanResult at RSSI -58, broadcasts it as the scanner's device-appear
     * event, then idles so the listener runs.
     */
    private void appear(String mac, byte[] advertisement) {
        ScanResult result = new ScanResult(bluetoothDevice(mac), ScanRecord.parseFromBytes(advertisement), -58);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(BroadcastConst.ACTION_DEVICE_APPEAR).putExtra(BroadcastConst.EXTRA_SCAN_RESULT, result));
        idle();
    }

    @Test
    public void startDiscoveryChecksInOrderThenScans() {
        // Checks run in order: init, discovery listener, Bluetooth enabled, then location
        // permission. Each one is made to pass before the next is tried.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), start());
        passLicence();
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), start());
        api.setBleDeviceDiscoveryListener(record(QNBleDeviceDiscoveryListener.class, calls));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), start());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Targeting API 30 with fine location denied fails the permission check.
        // setNotCheckGPS(true) then lets the same setup start.
        app.getApplicationInfo().targetSdkVersion = 30;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(CheckStatus.ERROR_LOCATION_PERMISSION.getCode(), start());
        api.getConfig().setNotCheckGPS(true);
        assertEquals(CheckStatus.OK.getCode(), start());
        assertTrue(BleScanService.isScanning());
        assertEquals(Arrays.asList("onStartScan"), names(calls));
        // Disabling the BLE feature afterwards yields the unsupported code, even though a scan is
        // already running.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getCode(), start());
    }

    @Test
    public void advertisementsReachTheListenerAsDevices() {
        api.setBleDeviceDiscoveryListener(record(QNBleDeviceDiscoveryListener.class, calls));
        // Type 140 with category 131 and flag bits 2 and 10 gives the scale checked below. Type
        // 150 is reported as a ruler.
        appear(MAC, advert(140, 131, 1 << 2 | 1 << 10, -1, -1));
        appear(OTHER_MAC, advert(150, 0, 0, -1, -1));
        // This manufacturer-data record produces no callback, so only three calls are expected.
        appear(MAC, new byte[]{3, (byte) 0xFF, 0x4C, 0x00});
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(BroadcastConst.ACTION_SCAN_FAIL).putExtra(BroadcastConst.EXTRA_ERROR_CODE, 6));
        idle();

        assertEquals(Arrays.asList("onDeviceDiscover", "onRulerDeviceDiscover", "onScanFail"), names(calls));
        QNBleDevice scale = (QNBleDevice) calls.get(0).args[0];
        assertEquals(MAC, scale.getMac());
        assertEquals("QN-Scale", scale.getBluetoothName());
        assertEquals(-58, scale.getRssi());
        assertEquals(140, scale.getDeviceType());
        assertEquals(131, scale.getScaleCategory());
        assertEquals("1234", scale.getModeId());
        assertEquals(3, scale.getDefaultAlgorithm());
        assertTrue(scale.isSupportWifi() && scale.isSupportBow() && scale.isOldWspScale() && scale.isUserScale());
        assertFalse(scale.isSupportReadSN() || scale.isVaScale());
        assertEquals(OTHER_MAC, ((QNBleRulerDevice) calls.get(1).args[0]).getMac());
        assertEquals(6, calls.get(2).args[0]);
    }

    @Test
    public void stopDiscoveryStopsTheScanUnlessABroadcastScaleIsConnected() {
        passLicence();
        api.setBleDeviceDiscoveryListener(record(QNBleDeviceDiscoveryListener.class, calls));
        start();
        api.stopBleDeviceDiscovery(new Answer());
        idle();
        assertFalse(BleScanService.isScanning());
        assertEquals(Arrays.asList("onStartScan", "onStopScan"), names(calls));

        api.setDataListener(record(com.qn.device.listener.QNScaleDataListener.class, new ArrayList<>()));
        // Connecting a type-120 scale makes the next stop report onStopScan while leaving the scan
        // running.
        api.connectDevice(device(120, 0, 0), user(), new Answer());
        start();
        calls.clear();
        // A null answer is accepted by stop.
        api.stopBleDeviceDiscovery(null);
        assertTrue(BleScanService.isScanning());
        assertEquals(Arrays.asList("onStopScan"), names(calls));

        // Clearing the discovery listener stops the scan even with the broadcast scale connected.
        api.setBleDeviceDiscoveryListener(null);
        assertFalse(BleScanService.isScanning());
    }

    @Test
    public void enhancedBroadcastAdvertisesWhileScanning() {
        passLicence();
        api.setBleDeviceDiscoveryListener(record(QNBleDeviceDiscoveryListener.class, calls));
        // With enhanced broadcast on, the shared advertiser runs only as long as the scan does.
        api.getConfig().setEnhanceBleBroadcast(true);
        start();
        QNAdvertiseManager advertiser = QNAdvertiseManager.getInstance(null);
        assertTrue(advertiser.isAdvertising());
        api.stopBleDeviceDiscovery(new Answer());
        assertFalse(advertiser.isAdvertising());
    }

    @Test
    public void buildDeviceReadsTheAdvertisement() {
        passLicence();
        Answer bad = new Answer();
        // An advertisement holding only a flags structure is an illegal argument, and so is a null
        // BluetoothDevice.
        assertNull(api.buildDevice(bluetoothDevice(MAC), -50, new byte[]{2, 0x01, 0x06}, bad));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), bad.last());
        Answer none = new Answer();
        assertNull(api.buildDevice(null, -50, advert(100, 0, 0, -1, -1), none));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), none.last());

        // Category 129 with flag bit 4 reads as a VA scale with encrypted resistance, not a user
        // scale.
        QNBleDevice device = api.buildDevice(bluetoothDevice(MAC), -50, advert(100, 129, 1 << 4, -1, -1), new Answer());
        assertEquals(100, device.getDeviceType());
        assertTrue(device.isVaScale() && device.isSupportEncryptRes());
        assertFalse(device.isUserScale());

        // buildFlutterDevice takes the mode id and MAC as given, with no advertisement.
        QNBleDevice flutter = api.buildFlutterDevice("0A0B", MAC);
        assertEquals("0A0B", flutter.getModeId());
        assertEquals(MAC, flutter.getMac());
    }

    @Test
    public void buildBroadcastDeviceTakesTypes120And121() {
        passLicence();
        Answer answer = new Answer();
        // Weight field 70550 reads as 70.55, and status 1 | LB << 4 gives a steady reading in
        // pounds, as asserted.
        QNBleBroadcastDevice device = api.buildBroadcastDevice(bluetoothDevice(MAC), -40,
                advert(121, 0, 0, 70550, 1 | QNUnit.WEIGHT_UNIT_LB << 4), answer);
        assertEquals(CheckStatus.OK.getCode(), answer.last());
        assertEquals(MAC, device.getMac());
        assertEquals(-40, device.getRssi());
        assertEquals(70.55, device.getWeight(), 0);
        assertTrue(device.isSteady());
        assertEquals(QNUnit.WEIGHT_UNIT_LB, device.getUnit());

        Answer userScale = new Answer();
        // Type 140 is a readable advertisement of the wrong kind, so the code is
        // ERROR_DEVICE_TYPE. Empty bytes fail earlier, as an illegal argument.
        assertNull(api.buildBroadcastDevice(bluetoothDevice(MAC), -40, advert(140, 0, 0, -1, -1), userScale));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), userScale.last());
        Answer notQn = new Answer();
        assertNull(api.buildBroadcastDevice(bluetoothDevice(MAC), -40, new byte[0], notQn));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), notQn.last());
    }

    @Test
    public void buildKitchenDeviceTakesBroadcastAndBluetoothKitchenScales() {
        passLicence();
        // The kitchen weight field 250 comes back unscaled, unlike the broadcast scale's 70550 →
        // 70.55.
        QNBleKitchenDevice broadcast = api.buildKitchenDevice(bluetoothDevice(MAC), -45, advert(123, 0, 0, 250, 1), new Answer());
        assertEquals(123, broadcast.getDeviceType());
        assertEquals(250, broadcast.getWeight(), 0);
        assertEquals("QN-Scale", broadcast.getBluetoothName());
        QNBleKitchenDevice bluetooth = api.buildKitchenDevice(bluetoothDevice(MAC), -45, advert(101, 0, 0, -1, -1), new Answer());
        assertEquals(101, bluetooth.getDeviceType());
        assertEquals(-45, bluetooth.getRssi());
        Answer scale = new Answer();
        // Type 120 belongs to buildBroadcastDevice's range, so it is refused here with
        // ERROR_DEVICE_TYPE.
        assertNull(api.buildKitchenDevice(bluetoothDevice(MAC), -45, advert(120, 0, 0, 250, 1), scale));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), scale.last());
    }

    @Test
    public void scanRecordRefusesAStructurePastTheEnd() {
        // The length byte 5 claims five following bytes but only three remain, so parsing returns
        // null rather than reading past the end.
        assertNull(ScanRecord.parseFromBytes(new byte[]{5, (byte) 0xFF, 1, 2}));
        byte[] bytes = advert(140, 132, 0, -1, -1);
        // A well-formed record hands back exactly the bytes it was parsed from.
        assertArrayEquals(bytes, ScanRecord.parseFromBytes(bytes).getBytes());
        // The last two checks cover category 132, and category 134 combined with flag bit 13.
        assertTrue(device(140, 132, 0).isNewWspScale());
        assertTrue(device(140, 134, 1 << 13).isLefuScale());
    }
}

/*
 * Describes a scale as its scan advertisement presents it. buildFromScan parses the raw record,
 * rejects non-QN or invalid results and fills every field. buildWithModel sets only the model id
 * and mac. The capability getters test single bits of features, and the category getters compare
 * scaleCategory or deviceType with fixed values.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import sdk.internal.core.util.ScanCheckUtils;

/**
 * A scale as its advertisement describes it. The capability getters read the feature bits of the
 * advertisement (see ScaleBleUtils).
 */
public class QNBleDevice {
    private String mac;
    private String bluetoothName;
    private int rssi;
    private int deviceType;
    private int scaleCategory;
    private String modeId;
    private int defaultAlgorithm;
    /**
     * A bit set read from the advertisement; bits 0 to 13 each back one capability getter.
     */
    private int features;

    /**
     * Fills this device from an advertisement; null when it is not a QN device's.
     */
    public QNBleDevice buildFromScan(BluetoothDevice device, int scanRssi, byte[] scanBytes) {
        // The raw bytes are parsed into a ScanResult so that both checks and all the ScaleBleUtils
        // readers work on the same record.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanBytes), scanRssi);
        if (!ScaleBleUtils.isQNScale(result) || !ScanCheckUtils.isValidScanResult(result)) {
            // On rejection no field is touched, so a reused object keeps its earlier values while
            // the caller gets null.
            return null;
        }
        mac = device.getAddress();
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = scanRssi;
        deviceType = ScaleBleUtils.checkScaleType(result);
        scaleCategory = ScaleBleUtils.getScaleCategory(result);
        modeId = ScaleBleUtils.getModelId(result);
        defaultAlgorithm = ScaleBleUtils.getDefaultAlgorithm(result);
        features = ScaleBleUtils.getFeatures(result);
        return this;
    }

    /**
     * Only modeId and mac are set. The rest keep their defaults, so features is 0 and every
     * capability getter returns false.
     */
    public QNBleDevice buildWithModel(String modeId, String mac) {
        this.modeId = modeId;
        this.mac = mac;
        return this;
    }

    private boolean hasFeature(int bit) {
        // Shifts the wanted bit to position 0 and masks it. For example, with features 5 (binary
        // 101), bit 0 and bit 2 give true and bit 1 gives false.
        return (features >> bit & 1) == 1;
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public String getModeId() {
        return modeId;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public boolean getOneToOne() {
        return hasFeature(0);
    }

    public boolean isEasyBroadcast() {
        return hasFeature(1);
    }

    public boolean isSupportWifi() {
        return hasFeature(2);
    }

    public boolean isSupportReadDeviceInfo() {
        return hasFeature(3);
    }

    public boolean isSupportEncryptRes() {
        return hasFeature(4);
    }

    public boolean isSupportEightElectrodes() {
        return hasFeature(5);
    }

    public boolean isSupportAdjustBodyAge() {
        return hasFeature(6);
    }

    public boolean isSupportBabyCarryingModel() {
        return hasFeature(7);
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return hasFeature(8);
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return hasFeature(9);
    }

    public boolean isSupportBow() {
        return hasFeature(10);
    }

    public boolean isSupportReadSN() {
        return hasFeature(11);
    }

    public boolean isNormalPregnantScale() {
        return hasFeature(12);
    }

    public boolean isLefuScale() {
        return hasFeature(13);
    }

    public boolean isVaScale() {
        // Category getters read scaleCategory, not features, so they stay false on a device built
        // with buildWithModel.
        return scaleCategory == 128 || scaleCategory == 129 || scaleCategory == 134;
    }

    public boolean isOldWspScale() {
        return scaleCategory == 131;
    }

    public boolean isNewWspScale() {
        return scaleCategory == 132;
    }

    public boolean isUserScale() {
        // Reads deviceType rather than scaleCategory.
        return deviceType == 140;
    }
}

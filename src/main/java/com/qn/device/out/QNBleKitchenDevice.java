package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale: a Bluetooth one (type 101) that is connected, or a broadcast one (type 123)
 * whose advertisement carries the weight.
 */
public class QNBleKitchenDevice {
    private String mac;
    private String bluetoothName;
    private int rssi;
    private boolean bluetooth;
    private double weight;

    public void buildData(ScanResult result, boolean bluetooth) {
        mac = result.getDevice().getAddress();
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        this.bluetooth = bluetooth;
        weight = bluetooth ? 0 : ScaleBleUtils.getWeight(result);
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

    public boolean isBluetooth() {
        return bluetooth;
    }

    /**
     * The advertised weight in grams; 0 for a Bluetooth kitchen scale.
     */
    public double getWeight() {
        return weight;
    }
}

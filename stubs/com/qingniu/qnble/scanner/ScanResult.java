/*
 * Parcels device, raw advertisement bytes and rssi in that order; unparceling reparses the bytes,
 * so malformed bytes give a null record.
 */
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the maker's scan result: the device, its advertisement and the rssi.
 */
public class ScanResult implements Parcelable {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord == null ? null : scanRecord.getBytes());
        dest.writeInt(rssi);
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            BluetoothDevice device = in.readParcelable(BluetoothDevice.class.getClassLoader());
            return new ScanResult(device, ScanRecord.parseFromBytes(in.createByteArray()), in.readInt());
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}

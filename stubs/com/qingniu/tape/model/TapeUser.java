/*
 * Keeps a user id, MAC, internal model and Bluetooth name as plain fields.
 */
package com.qingniu.tape.model;

/**
 * Stand-in for the maker's record of the ruler a tape link talks to.
 */
public class TapeUser {
    private String userId;
    private String mac;
    private String internalModel;
    private String bluetoothName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }
}

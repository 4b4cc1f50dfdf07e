/*
 * A plain holder of a firmware image and its version number. The setter stores the caller's array
 * itself, so changing that array later changes what this config holds.
 */
package com.qn.device.out;

/**
 * A firmware update to send to a WSP scale on connection.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() {
        return OTAData;
    }

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }
}

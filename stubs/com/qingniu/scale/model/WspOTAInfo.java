package com.qingniu.scale.model;

/**
 * Stand-in for the maker's firmware update that a link sends to a WSP scale.
 */
public class WspOTAInfo {
    private byte[] OTAData;
    private int OTAVer;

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

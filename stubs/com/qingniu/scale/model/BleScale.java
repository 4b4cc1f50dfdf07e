/*
 * A plain holder with no checks: the setters store values as given, and of the fields only mac,
 * category, algorithm, WiFi and OTA info, longitude and eight-electrode support can be read back.
 */
package com.qingniu.scale.model;

/**
 * Stand-in for the maker's description of the scale a link talks to: what the SDK tells the link.
 */
public class BleScale {
    private String mac;
    private String modelId;
    private int scaleCategory;
    private int algorithm;
    private WSPWiFIInfo wspWiFIInfo;
    private WspOTAInfo wspOTAInfo;
    private String longitude;
    private String latitude;
    private boolean supportWSPReadDeviceInfo;
    private boolean useResistanceEncrypt;
    private boolean supportWSPEight;
    private boolean supportVisitorResistanceAdjust;
    private boolean supportChangeScaleBodyAge;
    private boolean vaSupportBabyMeasure;
    private boolean supportIdentifyWeight;
    private boolean supportBow;
    private boolean qardioScale;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean supportWSPReadSN;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public WspOTAInfo getWspOTAInfo() {
        return wspOTAInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public void setUseResistanceEncrypt(boolean useResistanceEncrypt) {
        this.useResistanceEncrypt = useResistanceEncrypt;
    }

    public boolean isSupportWSPEight() {
        return supportWSPEight;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
        this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
    }

    public void setSupportChangeScaleBodyAge(boolean supportChangeScaleBodyAge) {
        this.supportChangeScaleBodyAge = supportChangeScaleBodyAge;
    }

    public void setVaSupportBabyMeasure(boolean vaSupportBabyMeasure) {
        this.vaSupportBabyMeasure = vaSupportBabyMeasure;
    }

    public void setSupportIdentifyWeight(boolean supportIdentifyWeight) {
        this.supportIdentifyWeight = supportIdentifyWeight;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public void setQardioScale(boolean qardioScale) {
        this.qardioScale = qardioScale;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        this.supportWSPReadSN = supportWSPReadSN;
    }
}

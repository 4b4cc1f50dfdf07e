/*
 * Adds to the user scale options those that only a WSP scale takes: where a bow scale stands,
 * where its data is sent, and switches for display and transfer.
 */
package com.qn.device.out;

/**
 * How connectWspDevice connects a WSP scale: what a user scale takes, plus the bow scale's
 * coordinates, the server the data goes to and the display settings.
 */
public class QNWspConfig extends QNUserScaleConfig {
    /**
     * The coordinates are kept as the caller's text; nothing here parses or checks them.
     */
    private String longitude;
    private String latitude;
    private String dataUrl;
    /**
     * The three switches stay false until their setters are called.
     */
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Used as the WiFi config's server when that has none.
     */
    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
    }
}

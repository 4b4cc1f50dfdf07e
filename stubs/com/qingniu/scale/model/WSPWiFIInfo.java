/*
 * Stores the values as set; toString prints name and both urls, never password or key.
 */
package com.qingniu.scale.model;

/**
 * Stand-in for the maker's WiFi set-up that a link sends to a WSP scale.
 */
public class WSPWiFIInfo {
    private String wifiName;
    private String wifiPassword;
    private String serverUrl;
    private String fotaUrl;
    private String encryptionKey;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setFotaUrl(String fotaUrl) {
        this.fotaUrl = fotaUrl;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public String toString() {
        return "WSPWiFIInfo{wifiName='" + wifiName + "', serverUrl='" + serverUrl + "', fotaUrl='" + fotaUrl + "'}";
    }
}

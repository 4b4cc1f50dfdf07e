/*
 * Holds a WiFi scale's network name, password and server address, with checks the caller can run
 * on each before sending them.
 */
package com.qn.device.out;

import android.text.TextUtils;

/**
 * The WiFi network a WiFi scale joins, and the server it reports to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * A network name of 1 to 32 characters.
     */
    public boolean checkSSIDVail() {
        // TextUtils.isEmpty treats null as empty, so a null name fails. A 33-character name also
        // fails.
        return !TextUtils.isEmpty(ssid) && ssid.length() <= 32;
    }

    /**
     * No password (an open network) or a WPA password of 8 to 63 characters.
     */
    public boolean checkPWDVail() {
        // && binds before ||, so this reads as empty or within range. Null or "" passes, a
        // 7-character password fails and an 8-character one passes.
        return TextUtils.isEmpty(pwd) || pwd.length() >= 8 && pwd.length() <= 63;
    }

    /**
     * An http or https address.
     */
    public boolean checkServerVail() {
        return serveUrl != null && serveUrl.matches("https?://\\S+");
    }
}

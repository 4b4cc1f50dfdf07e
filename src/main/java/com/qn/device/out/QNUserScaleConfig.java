/*
 * Carries the options for connecting a user scale. The app fills them in through plain setters and
 * the SDK reads them back through getters; nothing here checks or combines the values. curUser
 * with the visitor, regist and change flags describes the user's own slot, userlist and
 * deleteUsers describe the other slots, and the remaining fields set up WiFi, OTA, encryption and
 * the scale's switches. QNWspConfig extends this class with WSP-only options.
 */
package com.qn.device.out;

import com.qn.device.constant.QNAreaType;

import java.util.ArrayList;
import java.util.List;

/**
 * How connectUserScaleDevice connects a user scale: the user and what to do with its slot, the
 * slots to keep or delete, WiFi and OTA set-up, and the scale's settings.
 */
public class QNUserScaleConfig {
    /**
     * curUser is null until set, and so are userlist, the WiFi config, the OTA config and the
     * strings. Only deleteUsers and qnAreaType start with a value.
     */
    private QNUser curUser;
    private boolean visitor;
    private boolean regist;
    private boolean change;
    private List<QNUser> userlist;
    /**
     * Starts as an empty list, so a caller that never sets it can iterate it without a null check.
     * The setter can still replace it with null.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    private String encryption;
    private QNBleOTAConfig otaConfig;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private boolean babyCarryingModel;
    /**
     * Kept as the int code of a QNAreaType and defaults to Asia. The setter accepts any int
     * without checking that it is a known code.
     */
    private int qnAreaType = QNAreaType.AreaTypeAsia.getCode();

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * The users registered on the scale; the other slots of 1 to 8 are deleted.
     */
    public List<QNUser> getUserlist() {
        return userlist;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes to it later
     * are seen here too.
     */
    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    /**
     * Like setUserlist, this stores the given list itself rather than a copy.
     */
    public void setDeleteUsers(List<Integer> deleteUsers) {
        this.deleteUsers = deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    /**
     * The 16-character key the scale encrypts its uploads with.
     */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public boolean isBabyCarryingModel() {
        return babyCarryingModel;
    }

    public void setBabyCarryingModel(boolean babyCarryingModel) {
        this.babyCarryingModel = babyCarryingModel;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }
}

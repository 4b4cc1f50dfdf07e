/*
 * Holds the fields of a decoded licence file as plain mutable properties that the parser sets one
 * by one. A fresh object has null strings, zero numbers, false flags and an empty models list.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a licence file, as FileDataParser reads it.
 */
public class FileData {
    private String appId;
    private String packageNameArray;
    private long updateTimeStamp;
    private int serverType;
    private boolean supportPhysique;
    private boolean resistanceEncrypt;
    private String fmfInfo;
    /**
     * Created with the object and never reassigned. There is no setter, so callers fill it through
     * getModels, which hands out this same list; it is never null.
     */
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The licensed package names, comma-separated; empty licenses any package.
     */
    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    /**
     * 0 asks QNBleApi to refresh the file from the server.
     */
    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public boolean isSupportPhysique() {
        return supportPhysique;
    }

    public void setSupportPhysique(boolean supportPhysique) {
        this.supportPhysique = supportPhysique;
    }

    public boolean isResistanceEncrypt() {
        return resistanceEncrypt;
    }

    public void setResistanceEncrypt(boolean resistanceEncrypt) {
        this.resistanceEncrypt = resistanceEncrypt;
    }

    public String getFmfInfo() {
        return fmfInfo;
    }

    public void setFmfInfo(String fmfInfo) {
        this.fmfInfo = fmfInfo;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    @Override
    public String toString() {
        // Gives only the number of models and leaves out supportPhysique, resistanceEncrypt and
        // fmfInfo, so a logged FileData does not show them.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray
                + "', updateTimeStamp=" + updateTimeStamp + ", serverType=" + serverType + ", models=" + models.size() + "}";
    }

    /**
     * A licensed device model and the internal model it is known by.
     */
    public static class ModelsBean {
        /**
         * Both fields are final and set only by the constructor, so a model pair cannot change
         * once built.
         */
        private final String model;
        private final String internalModel;

        public ModelsBean(String model, String internalModel) {
            this.model = model;
            this.internalModel = internalModel;
        }

        public String getModel() {
            return model;
        }

        public String getInternalModel() {
            return internalModel;
        }
    }
}

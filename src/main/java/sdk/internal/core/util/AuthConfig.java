/*
 * Keeps the licence values in static fields shared by the whole process. update replaces all of
 * them at once from a FileData.
 */
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence in force: what the last accepted licence file says.
 */
public class AuthConfig {
    /**
     * Before the first update these are empty strings, 0 and an empty list.
     */
    public static String appId = "";
    public static long updateTimeStamp;
    public static String fmfInfo = "";
    public static List<FileData.ModelsBean> models = new ArrayList<>();
    private static boolean supportPhysique;
    private static boolean resistanceEncrypt;

    public static void update(FileData fileData) {
        appId = fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        fmfInfo = fileData.getFmfInfo();
        // The models are copied into a new list, so later changes to the FileData's list do not
        // reach the licence in force.
        models = new ArrayList<>(fileData.getModels());
        supportPhysique = fileData.isSupportPhysique();
        resistanceEncrypt = fileData.isResistanceEncrypt();
    }

    public static boolean isSupportPhysique() {
        return supportPhysique;
    }

    public static boolean isResistanceEncrypt() {
        return resistanceEncrypt;
    }
}

/*
 * Turns licence JSON text into a FileData, copying each known key and every model pair. A missing
 * app_id or a malformed model entry throws JSONException, which is logged and turned into null.
 */
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an unpacked licence file:
 * {"app_id", "package_names" (comma-separated), "update_time_stamp", "server_type",
 * "physique" (boolean), "resistance_encrypt" (boolean), "fmf_info",
 * "models": [{"model", "internal_model"}]}. Only app_id is required.
 */
public class FileDataParser {

    /**
     * Null for null or malformed input.
     */
    public static FileData parse(String content) {
        if (content == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            FileData fileData = new FileData();
            fileData.setAppId(json.getString("app_id"));
            // Absent optional keys become "", 0 or false rather than failing the parse.
            fileData.setPackageNameArray(json.optString("package_names"));
            fileData.setUpdateTimeStamp(json.optLong("update_time_stamp"));
            fileData.setServerType(json.optInt("server_type"));
            fileData.setSupportPhysique(json.optBoolean("physique"));
            fileData.setResistanceEncrypt(json.optBoolean("resistance_encrypt"));
            fileData.setFmfInfo(json.optString("fmf_info"));
            JSONArray models = json.optJSONArray("models");
            // An absent or non-array models key skips the loop. Within it both names are required,
            // so one bad entry discards the whole result.
            for (int i = 0; models != null && i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                fileData.getModels().add(new FileData.ModelsBean(model.getString("model"), model.getString("internal_model")));
            }
            return fileData;
        } catch (JSONException e) {
            QNLogger.error("FileDataParser", "licence file is not valid JSON: " + e.getMessage());
            return null;
        }
    }
}

/*
 * Turns the key file's text into a FileData in one pass and returns null instead of throwing for
 * any input it cannot use. Optional keys fall back to the org.json defaults (empty string, 0,
 * false), and the models list is filled entry by entry.
 */
package sdk.core.impl.util;

import android.text.TextUtils;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the unpacked key file. The key file is a JSON object:
 * <pre>
 * {
 *   "app_id": "...",                       required, not empty
 *   "package_names": "com.a,com.b",        optional, empty allows any package
 *   "update_time_stamp": 1700000000000,    optional, when the file was issued (ms)
 *   "server_type": 0,                      optional, 0 asks the licence server for a fresh file
 *   "models": [{"model": "...", "internal_model": "..."}],   optional, authorised models
 *   "physique_calculation": false,         optional licence flags
 *   "resistance_encryption": false,
 *   "fmf": 0
 * }
 * </pre>
 */
public class FileDataParser {

    private FileDataParser() {
    }

    /**
     * @return the key file's data, or null when the text is not a key file (null, not a JSON
     * object, no app_id, or a model entry without both names)
     */
    public static FileData parse(String text) {
        // Empty text returns null before any JSON parsing is tried.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // optString gives an empty string for a missing key, so a missing or empty app_id both
            // reach the null return below.
            String appId = json.optString("app_id");
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            FileData data = new FileData();
            data.setAppId(appId);
            // A missing package_names becomes an empty string, which the class comment says allows
            // any package.
            data.setPackageNameArray(json.optString("package_names"));
            // optLong gives 0 when the key is absent, so a file without a time counts as issued at
            // time 0.
            data.setUpdateTimeStamp(json.optLong("update_time_stamp"));
            data.setServerType(json.optInt("server_type"));
            JSONArray models = json.optJSONArray("models");
            if (models != null) {
                for (int i = 0; i < models.length(); i++) {
                    // getJSONObject and getString throw JSONException for an entry that is not an
                    // object or lacks a name; the catch then rejects the whole file instead of
                    // skipping that entry.
                    JSONObject model = models.getJSONObject(i);
                    data.getModels().add(new FileData.ModelsBean(model.getString("model"),
                            model.getString("internal_model")));
                }
            }
            data.setPhysiqueCalculation(json.optBoolean("physique_calculation"));
            data.setResistanceEncryption(json.optBoolean("resistance_encryption"));
            data.setFmf(json.optInt("fmf"));
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}

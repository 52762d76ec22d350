package utils.io;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads single values out of JSON text. */
public class JSONUtil {

    /**
     * The value under key in the JSON object text, as text (a nested array or object comes back
     * as its JSON text). Returns defaultValue when the text isn't an object or the key is absent.
     */
    public static String getString(String json, String key, String defaultValue) {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.getString(key) : defaultValue;
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }
}

package auth;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentJson {
    // the JSON text that an app hands back in the "json" extra
    public static JSONObject fromIntent(Intent data) throws JSONException {
        return new JSONObject(data.getStringExtra("json"));
    }
}

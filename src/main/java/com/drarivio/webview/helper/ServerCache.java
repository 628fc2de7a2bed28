/*
 * Holds ad settings parsed from a JSON string that is kept in the private "appwebview" preferences
 * under the key "json". The constructor reads and parses that string once, into public fields.
 * save() only stores new JSON, which takes effect when a later instance is constructed.
 */
package com.drarivio.webview.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCache {
    public String STARTAPP = "";
    public String ADMOB_BAN = "";
    public String ADMOB_INT = "";
    /**
     * Set to true only when the JSON's "publish" value is exactly 1; any other number leaves it
     * false.
     */
    public Boolean PUBLISH = false;
    JSONObject json;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public ServerCache(Context context) {

        preferences = context.getSharedPreferences("appwebview", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        String data = preferences.getString("json", "");
        // With nothing stored, every field keeps its default and json stays null.
        if (data.isEmpty()) return;

        try {
            // The keys are read in order, and a missing key throws midway. For example, if
            // "admob_interstitial" is absent, STARTAPP and ADMOB_BAN are set, but ADMOB_INT and
            // PUBLISH keep their defaults.
            json = new JSONObject(data);
            STARTAPP = json.getString("startapp");
            ADMOB_BAN = json.getString("admob_banner");
            ADMOB_INT = json.getString("admob_interstitial");

            if (json.getInt("publish") == 1) PUBLISH = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void save(String mJson) {

        // The string is stored as given, with no parsing; malformed JSON only shows up when the
        // next constructor logs the parse error.
        editor.putString("json", mJson);
        editor.commit();
        editor.apply();
    }
}

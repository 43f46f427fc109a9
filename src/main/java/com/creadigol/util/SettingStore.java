/*
 * Keeps the app version string in the private BusService preferences file; a missing value reads
 * as an empty string.
 */
package com.creadigol.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {
    private SharedPreferences preferences;

    public SettingStore(Context context) {
        preferences = context.getSharedPreferences("BusService", Context.MODE_PRIVATE);
    }

    public String getApp_Version() {
        return preferences.getString("App_Version", "");
    }

    public void setApp_Version(String version) {
        // commit writes synchronously and returns only once the value is stored.
        preferences.edit().putString("App_Version", version).commit();
    }
}

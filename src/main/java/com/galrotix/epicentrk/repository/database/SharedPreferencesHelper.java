package com.galrotix.epicentrk.repository.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrotix.epicentrk.tools.Config;

/**
 * The app's own settings (file Config.PREFS_CONFIG, apart from the preference screen's default
 * file). App gives it the context at start. Absent strings read as "", absent ints as 0.
 */
public class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(Config.PREFS_CONFIG, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new SharedPreferencesHelper(context);
    }

    public static SharedPreferencesHelper getInstance() {
        return instance;
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void putIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBool(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}

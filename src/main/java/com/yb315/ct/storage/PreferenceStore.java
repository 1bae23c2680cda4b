/*
 * Wraps the default SharedPreferences in one shared instance. The get methods read values with a
 * fallback, and edit starts a PrefsEditor chain for writes.
 */
package com.yb315.ct.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default SharedPreferences; writes go through edit().
 */
public class PreferenceStore {

    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    /**
     * Only the preferences object is kept, not the context.
     */
    private PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // The first caller's context decides which preferences are opened; contexts passed in
        // later calls are ignored.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public PrefsEditor edit() {
        return new PrefsEditor(prefs);
    }
}

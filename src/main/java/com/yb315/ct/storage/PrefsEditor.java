/*
 * Collects writes to one preferences file on a single Editor and lets the caller finish with apply
 * or commit. The constructor is package-private, so instances come from PreferenceStore.edit.
 */
package com.yb315.ct.storage;

import android.content.SharedPreferences;

/**
 * Chained writes over one SharedPreferences.Editor; nothing is stored until apply or commit.
 */
public class PrefsEditor {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public PrefsEditor putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public PrefsEditor putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    /**
     * A Long is stored as a long, anything else as a String.
     */
    public PrefsEditor put(String key, Object value) {
        // A Long goes to putLong. Everything else is cast to String, so a value of another type,
        // such as an Integer, throws ClassCastException here.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        return this;
    }

    /**
     * Removes every key that exists now and starts with prefix.
     */
    public PrefsEditor removeWithPrefix(String prefix) {
        // For example, prefix "order_" removes the stored keys order_1 and order_2 and keeps user.
        // Keys only put earlier in this chain are not in getAll and so are not removed.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        return this;
    }

    /**
     * apply writes in the background and returns at once, while commit writes synchronously and
     * reports whether it succeeded.
     */
    public void apply() {
        editor.apply();
    }

    public boolean commit() {
        return editor.commit();
    }
}

/*
 * Keeps the last update-check time and a device token in static fields backed by a preference
 * store. init must run before anything else: it creates the singleton and loads both values from
 * storage. Each setter updates its static field and then writes through the singleton, so calling
 * a setter before init leaves no instance to write with. The getters only read the static fields.
 */
package com.yb315.ct.config;

import com.yb315.ct.storage.PreferenceStore;
import com.yb315.ct.storage.PrefsEditor;
import com.yb315.ct.storage.SharedStore;

/**
 * 全局获取的信息
 */
public class AppPrefs {
    private static long lastCheckUpdateTime;

    private static String deviceToken = "";

    /**
     * The store and its preferences are fetched once, when the singleton is built.
     */
    private SharedStore storage = SharedStore.getInstance();
    private PreferenceStore preferences = storage.getPrefs();

    private static AppPrefs instance;

    /**
     * Lazily creates the single instance under a lock.
     */
    private static synchronized AppPrefs getInstance() {
        if (instance == null)
            instance = new AppPrefs();
        return instance;
    }

    private AppPrefs() {
    }

    /**
     * Missing keys fall back to 0 and the empty string.
     */
    private synchronized void loadValues() {
        lastCheckUpdateTime = preferences.getLong("LAST_CHECK_UPDATE_TIME", 0L);
        deviceToken = preferences.getString("UMENG_DEVICE_TOKEN", "");
    }

    /**
     * Each write opens an editor, stores one key and commits at once.
     */
    public synchronized void put(String key, Object value) {
        PrefsEditor editor = preferences.edit();
        editor.put(key, value);
        editor.commit();
    }

    public static void init() {
        getInstance();
        instance.loadValues();
    }

    public static long getLastCheckUpdateTime() {
        return lastCheckUpdateTime;
    }

    public static void setLastCheckUpdateTime(long _lastCheckUpdateTime) {
        lastCheckUpdateTime = _lastCheckUpdateTime;
        instance.put("LAST_CHECK_UPDATE_TIME", Long.valueOf(_lastCheckUpdateTime));
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String _deviceToken) {
        deviceToken = _deviceToken;
        instance.put("UMENG_DEVICE_TOKEN", _deviceToken);
    }
}

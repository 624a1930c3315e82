/*
 * A lazily created singleton over one private preferences file named share_data, opened from the
 * application context. Reads go straight to the SharedPreferences object. Every write or removal
 * goes through one shared Editor followed by commit, so each change is written synchronously
 * before the call returns.
 */
package com.mm.switchphone.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mm.switchphone.base.AppContext;

/**
 * SharedPreferences简单工具类
 */
public class SharedPreferencesUtils {

    private String SHARED_NAME = "share_data";
    /**
     * Kept for the life of the instance and reused by every write. Because each put is committed
     * immediately, no changes stay pending on it between calls.
     */
    private Editor editor;
    private SharedPreferences share;

    private static SharedPreferencesUtils instance;

    private SharedPreferencesUtils() {
        share = AppContext.getInstance().getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
        editor = share.edit();
    }

    public static SharedPreferencesUtils getInstance() {
        if (instance == null) {
            // The second check inside the lock stops a thread that waited for the lock from
            // building another instance.
            synchronized (SharedPreferencesUtils.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtils();
                }
            }
        }
        return instance;
    }

    public void clear() {
        editor.clear();
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return share.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Missing keys read as an empty string here, unlike the two-argument overload.
     */
    public String getString(String key) {
        return share.getString(key, "");
    }

    public boolean contains(String key) {
        return share.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return share.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return share.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return share.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return share.getLong(key, defaultValue);
    }

}

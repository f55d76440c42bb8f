/*
 * Thin wrapper over one private SharedPreferences file, named in the constructor. Reads return the
 * caller's default, or null, when the key is absent. Writes go through apply, so reads see the new
 * value at once while the disk write finishes in the background. The put overloads only forward to
 * putString and putBoolean.
 */
package com.branevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public class SharedPrefs {

    private final SharedPreferences sp;

    public SharedPrefs(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** 没有时返回 null */
    public String getString(String key) {
        // As with SharedPreferences itself, reading a key stored under another type throws
        // ClassCastException.
        return sp.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }
}

/*
 * Thin wrapper over one SharedPreferences file, opened in the constructor through AppContext, so
 * AppContext.init must run before any instance is made. Getters return the given default when the
 * key is absent. Each put*2 method writes a single value with apply(), which updates memory at
 * once and writes to disk in the background.
 */
package com.solnevik.musicrecognize.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpBase {
    protected SharedPreferences prefs;

    public SpBase(String name) {
        // Defaults to MODE_PRIVATE, so only this app can read the file.
        this(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void putString2(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    public SpBase(String name, int mode ) {
        prefs = AppContext.getAppContext().getSharedPreferences(name, mode);
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public void putInt2(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public void putLong2(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    public float getFloat(String key, float defVal) {
        return prefs.getFloat(key, defVal);
    }

    public void putFloat2(String key, float val) {
        prefs.edit().putFloat(key, val).apply();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public void putBoolean2(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }
}

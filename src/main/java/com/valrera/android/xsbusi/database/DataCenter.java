/*
 * Static wrappers over one private SharedPreferences file. Each call opens the file through
 * XSBusi.context, so XSBusi.init must run before any of them.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The SDK's stored values, in the app's SharedPreferences.
 */
public class DataCenter {
    private static SharedPreferences sp() {
        return XSBusi.context.getSharedPreferences("xsbusi_data", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background, but the new value can be read back at once from
        // the same file.
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void remove(String key) {
        // After removal, a read of the key returns the caller's default.
        sp().edit().remove(key).apply();
    }
}

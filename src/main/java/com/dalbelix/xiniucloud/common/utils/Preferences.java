package com.dalbelix.xiniucloud.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalbelix.xiniucloud.AppContext;

/**
 * SharedPreferences 存取，使用 AppContext.context
 */
public class Preferences {
    public static final String NAME = "xiniucloud";

    private static SharedPreferences get() {
        return AppContext.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never stored or was stored as null.
     */
    public static String getString(String key) {
        return get().getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }

    /**
     * False when the key was never stored.
     */
    public static boolean getBoolean(String key) {
        return get().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }
}

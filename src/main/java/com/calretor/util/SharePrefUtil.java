/*
 * Static wrappers that read and write string and boolean values in the private "config"
 * preferences of the application context, so callers need no Context of their own.
 */
package com.calretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretor.application.MyApplication;

/**
 * The app's preferences (token, member, userID, phone, ...), in one SharedPreferences file of the
 * application context.
 */
public class SharePrefUtil {
    private static final String SP_NAME = "config";

    private static SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // not checked.
        getSp().edit().putString(key, value).commit();
    }

    public static boolean getBoolen(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }
}

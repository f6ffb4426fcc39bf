/*
 * Reads and writes the app's private "app_setting" preferences file; putBooleanValue goes through
 * getSharedPreferences, so both use the same file.
 */
package com.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (e.g. "has_agreed_with_agreement").
 */
public class PreferencesHelper {
    private static final String NAME = "app_setting";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply() saves in the background and reports no failure.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}

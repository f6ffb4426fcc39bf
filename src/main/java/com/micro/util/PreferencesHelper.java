/*
 * Reads and edits the app-private preferences file "device_info". remove deletes one key through
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached device information (e.g. the version text under "device_version_msg").
 */
public class PreferencesHelper {
    private static final String NAME = "device_info";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}

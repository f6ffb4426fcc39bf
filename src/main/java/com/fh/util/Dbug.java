/*
 * Sends log lines to android.util.Log at info, debug, warning or error level only while the shared
 * switch is on, which it is by default; openOrCloseDebug changes it for every caller.
 */
package com.fh.util;

import android.util.Log;

/**
 * The app's logger: android.util.Log behind one switch.
 */
public class Dbug {
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void i(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}

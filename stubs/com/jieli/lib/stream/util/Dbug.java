package com.jieli.lib.stream.util;

import android.util.Log;

/** The stream SDK's logger (stand-in of com.jieli.lib.stream): logs only while debug is on. */
public class Dbug {
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }
}

package com.videooperate.utils;

import java.util.Locale;

public class DateUtil {

    /** mm:ss of a time in ms */
    public static String getTime(int millis) {
        // This rounds down to whole seconds, and minutes are not capped: 3725000 ms gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

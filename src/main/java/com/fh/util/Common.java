package com.fh.util;

import java.util.Locale;

public class Common {

    /** Seconds as HH:mm:ss (recording timer). */
    public static String intToTime(int seconds) {
        // Hours are not capped, e.g. 3725 -> "01:02:05". Negative input shows minus signs.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds as mm:ss (minutes keep counting past 59). */
    public static String intToTime2(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

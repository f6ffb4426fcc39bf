package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormate {

    /** Milliseconds since the epoch as yyyy-MM-dd HH:mm:ss in local time. */
    public static String formatYMD_HMS(long millis) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits Western whatever the app language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}

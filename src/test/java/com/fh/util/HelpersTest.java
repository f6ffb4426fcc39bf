package com.fh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class HelpersTest {

    @Test
    public void bufChangeHex() {
        assertEquals("66010DFF", BufChangeHex.toHex(new byte[]{0x66, 1, 13, -1}));
        // Read unsigned: (byte) 200 is -56 as a Java byte but comes back as 200.
        assertEquals(200, BufChangeHex.byteToInt((byte) 200));
        // height 12.34 m as the telemetry frame carries it: high byte first
        assertEquals(1234, BufChangeHex.byteToInt((byte) 0x04, (byte) 0xD2));
        // the FH length: {high, low}
        assertEquals(0x0110, BufChangeHex.bytesToInt(new byte[]{0x01, 0x10}));
        // bit 6 (photo) and bit 5 (video) of a key byte
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 1, 1, 0}, BufChangeHex.getBooleanArray((byte) 0x61));
    }

    @Test
    public void times() {
        assertEquals("01:01:05", Common.intToTime(3665));
        // Minutes are not wrapped into hours: 3665 s is 61 min 5 s.
        assertEquals("61:05", Common.intToTime2(3665));
        assertEquals("00:00", Common.intToTime2(0));
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        assertEquals("2024-03-05 07:08:09", TimeFormate.formatYMD_HMS(c.getTimeInMillis()));
    }
}

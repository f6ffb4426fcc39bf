package com.fh.util;

/**
 * Byte helpers of the flight link. Multi-byte values read most significant byte first.
 */
public class BufChangeHex {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex, two digits a byte, no separators ("" for null). */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits of a negative byte, e.g. (byte) 0xA5 ->
            // "A5".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /** (high << 8) | low, unsigned. */
    public static int byteToInt(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /** Up to 4 bytes, first byte most significant. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // With more than 4 bytes the first ones shift out. 4 bytes with a first byte of 0x80
            // or more give a negative int.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /** The 8 bits of b as 0/1; index i is bit i (index 0 the least significant). */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            // E.g. 0x05 -> {1, 0, 1, 0, 0, 0, 0, 0}.
            array[i] = (byte) ((b >> i) & 1);
        }
        return array;
    }
}

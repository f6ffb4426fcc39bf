package com.nortetix.widget;

/**
 * Flags of the picture renderer that the flight screen sets: MV (music video) mode and the
 * mirrored picture.
 */
public class RenderImageThread {
    public static boolean isRev;
    public static boolean iSMVmode;
}

package com.opencv;

import android.content.Context;

/**
 * Plain stand-in for the app's native face/palm/body tracking and obstacle detection library
 * (no registry serves it): it keeps the settings it is given and detects nothing.
 */
public class openCVJni {
    private static int model;
    private static int initX;
    private static int initY;

    /** The native library copies its model files; the stand-in has none. */
    public static void initFile(Context context) {
    }

    public static void initOpencvFile() {
    }

    public static void DeteFaceAndPlamInit(String dir) {
    }

    /** 1 face tracking, 2 body tracking. */
    public static void SetModel(int mode) {
        model = mode;
    }

    /** The target to lock on, in frame pixels. */
    public static void SetInixy(int x, int y) {
        initX = x;
        initY = y;
    }

    /** Detections as "x:y:w:h:C" joined by "---"; "" when nothing is found, as here. */
    public static String DeteFaceAndPlam(long grayMatAddr) {
        return "";
    }

    public static void biZhangInit(double a, double b, double c, double d, boolean e) {
    }

    /** 1 obstacle ahead, 0 clear: always clear here. */
    public static int biZhangStabMat(long grayMatAddr) {
        return 0;
    }

    public static void biZhangStabRelease() {
    }
}

package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Plain stand-in for the vendor's native hand-gesture detector (no registry serves it): it finds
 * no gesture, so the result list stays empty.
 */
public class ZHThinkjoyGesture {
    private static ZHThinkjoyGesture instance;

    private ZHThinkjoyGesture() {
    }

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) {
            instance = new ZHThinkjoyGesture();
        }
        return instance;
    }

    public int init() {
        return 0;
    }

    /** Gestures in a picture into out; returns how many were found. */
    public int gestureDetect(Bitmap bmp, List<GestureInfo> out) {
        return 0;
    }

    /** Gestures in a frame (format 1: NV21) into out; returns how many were found. */
    public int gestureDetect(byte[] frame, int format, int width, int height, List<GestureInfo> out) {
        return 0;
    }
}

package com.utility;

import org.opencv.core.Mat;

import java.util.HashMap;
import java.util.Map;

/**
 * Frames into OpenCV Mats given by their native address.
 */
public class MatUtil {
    // One Java wrapper per native Mat, kept for good: a dropped wrapper's finalizer would delete
    // the caller's Mat.
    private static final Map<Long, Mat> wrappers = new HashMap<>();

    /**
     * The luma (Y) plane of an NV21 frame of width x height into the CV_8UC1 Mat at matAddr,
     * which is height rows by width columns.
     */
    public static void getMat(byte[] nv21, int width, int height, long matAddr) {
        Mat mat;
        synchronized (wrappers) {
            mat = wrappers.get(matAddr);
            if (mat == null) {
                mat = new Mat(matAddr);
                wrappers.put(matAddr, mat);
            }
        }
        mat.put(0, 0, nv21, 0, width * height);
    }
}

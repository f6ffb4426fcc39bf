package com.opencvstitcher;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Plain stand-in for the native panorama stitcher (no registry serves it): it stitches nothing,
 * so finishing reports a failed stitch (null).
 */
public class OpencvStitcher {

    public void setImage(Bitmap frame, int index, boolean add) {
    }

    /** The stitched panorama, null when stitching failed. */
    public Bitmap finishStitcher(Context context, String photoPath, String photoName, int a, int b, int c) {
        return null;
    }

    public static void stitchImageRelease() {
    }
}

package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Replacement for OpenCV's Android Utils, whose converters run through an Android-only native
 * that no host library has: the Bitmap's pixels to and from an RGBA CV_8UC4 Mat, in Java, through
 * Mat.put and Mat.get. res.sh keeps the aar's copy out of target/classes, so this one runs.
 */
public class Utils {

    /** The bitmap's pixels into mat, made h x w CV_8UC4 (R, G, B, A). */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[4 * i] = (byte) (p >> 16);
            rgba[4 * i + 1] = (byte) (p >> 8);
            rgba[4 * i + 2] = (byte) p;
            rgba[4 * i + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** A CV_8UC4 (RGBA) mat of the bitmap's size into the bitmap's pixels. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] rgba = new byte[w * h * 4];
        // Sizes and type go unchecked here. OpenCV throws when sizes differ, and it also converts
        // 1- and 3-channel mats.
        mat.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}

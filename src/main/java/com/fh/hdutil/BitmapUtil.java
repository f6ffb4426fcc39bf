package com.fh.hdutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.nortetix.rxdrone.MainApplication;

/**
 * Pictures from the stream: resized to the photo size and, when the user has panned, rotated or
 * zoomed the live view, transformed the same way.
 */
public class BitmapUtil {

    /**
     * The picture at width x height as the user sees it: zoomed by scale and rotated by angle
     * degrees about the centre moved by (-dx, -dy) screen pixels. flip: the source's rows are
     * bottom-up (a GL read-back) and are turned upright first.
     */
    public static Bitmap adjustBitmapSizeByC(Bitmap src, int width, int height, float dx, float dy,
                                             int angle, float scale, Paint paint, boolean flip) {
        // A pivot of -1 selects the output centre.
        return adjustPhotoRotationByC(src, width, height, dx, dy, -1f, -1f, angle, scale, paint, flip);
    }

    /**
     * As adjustBitmapSizeByC, with the pivot (px, py) in output pixels; a negative pivot is the
     * centre. Null when src is null.
     */
    public static Bitmap adjustPhotoRotationByC(Bitmap src, int width, int height, float dx, float dy,
                                                float px, float py, int angle, float scale, Paint paint,
                                                boolean flip) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        // Each axis is scaled on its own to fill width x height, so the source's aspect ratio is
        // not kept.
        m.postScale(width / (float) src.getWidth(), height / (float) src.getHeight());
        if (flip) {
            // Mirrors about the output's horizontal centre line. It comes after the resize, so
            // height is in output pixels.
            m.postScale(1f, -1f, 0, height / 2f);
        }
        // screen pixels to output pixels
        float sx = MainApplication.screenWidth > 0 ? width / (float) MainApplication.screenWidth : 1f;
        float sy = MainApplication.screenHeight > 0 ? height / (float) MainApplication.screenHeight : 1f;
        // The pan is in screen pixels. E.g. a 1920-wide output on a 1080-wide screen with dx 100
        // moves the pivot about 177.8 px left.
        float cx = (px < 0 ? width / 2f : px) - dx * sx;
        float cy = (py < 0 ? height / 2f : py) - dy * sy;
        // Zoom, then rotation, both about the same pivot. As post-operations they apply after the
        // resize and flip.
        m.postScale(scale, scale, cx, cy);
        m.postRotate(angle, cx, cy);
        // Without a paint, bitmap filtering keeps the scaled picture smooth.
        new Canvas(out).drawBitmap(src, m, paint != null ? paint : new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** The picture scaled to width x height (thumbnails). */
    public static Bitmap getBitmapSizeByC(Bitmap src, float width, float height) {
        // src must not be null. Sizes are rounded to whole pixels.
        return Bitmap.createScaledBitmap(src, Math.round(width), Math.round(height), true);
    }
}

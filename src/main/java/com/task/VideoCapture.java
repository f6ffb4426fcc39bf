package com.task;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.nortetix.widget.AvcDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns one stream frame (a JPEG frame, or an H.264 key frame) into a JPEG still: a photo is
 * saved in the album, a panorama frame only goes to the listener.
 */
public class VideoCapture {
    private static final String TAG = "VideoCapture";
    private static final int JPEG_QUALITY = 95;

    /** Set by the flight screen when the drone's own photo has been reported or downloaded. */
    public static boolean downloadSuccess;

    private final int mScreenWidth;
    private final int mScreenHeight;
    private volatile OnVideoCaptureListener mListener;
    private volatile boolean mPano;

    /** The screen's size is the decoder's first guess of an H.264 frame's size. */
    public VideoCapture(Context context, int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        mListener = listener;
    }

    /** Panorama mode: stills go to the listener as panorama frames and are not saved. */
    public void setPano(boolean pano) {
        mPano = pano;
    }

    /**
     * The frame as a still, on the calling thread; save: keep a photo in the album (panorama
     * frames are never saved here).
     */
    public void capture(byte[] frame, boolean save) {
        OnVideoCaptureListener listener = mListener;
        if (listener == null) {
            return;
        }
        byte[] jpeg = toJpeg(frame);
        if (jpeg == null) {
            listener.onFailed();
            return;
        }
        if (mPano) {
            listener.onSuccess(jpeg, false);
            return;
        }
        String path = null;
        if (save) {
            path = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName();
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg);
            } catch (IOException e) {
                Dbug.e(TAG, "save " + path + ": " + e);
                listener.onFailed();
                return;
            }
        }
        listener.onSuccess(jpeg, true);
        if (path != null) {
            listener.onCompleted(path);
        }
    }

    /** Stops the captures; the listener gets nothing more. */
    public void destroy() {
        mListener = null;
    }

    /** A JPEG frame as it is; an H.264 key frame decoded and compressed; null when it is neither. */
    private byte[] toJpeg(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return null;
        }
        if ((frame[0] & 0xff) == 0xff && (frame[1] & 0xff) == 0xd8) {
            return frame;
        }
        int[] size = new int[2];
        byte[] nv21 = AvcDecoder.decodeFrame(frame, mScreenWidth, mScreenHeight, size);
        if (nv21 == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, size[0], size[1], null);
        if (!image.compressToJpeg(new Rect(0, 0, size[0], size[1]), JPEG_QUALITY, out)) {
            return null;
        }
        return out.toByteArray();
    }
}

package com.nortetix.widget.media.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGLContext;

import com.fh.util.Dbug;
import com.nortetix.widget.media.RecordOpenGLCallback;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records pictures into an H.264 MP4 at the configured size: JPEG stream frames or the
 * renderer's read-back pixels. Frames are encoded on the recorder's own thread; the callback
 * gets the result there.
 */
public class CameraRecordEncoder2 {
    private static final String TAG = "CameraRecordEncoder2";
    /**
     * Only told to the encoder; the timestamps come from each frame's interval and index.
     */
    private static final int FRAME_RATE = 30;

    public static class EncoderConfig {
        final String mOutputPath;
        final int mSrcWidth;
        final int mSrcHeight;
        final int mWidth;
        final int mHeight;
        final int mBitRate;

        /**
         * srcWidth x srcHeight: the size of the frames given; width x height: the video's;
         * jpeg: frames come as JPEG data (else as pixels; each frameAvailable tells by its
         * type). The GL context is not needed: frames come as data.
         */
        public EncoderConfig(String outputPath, int srcWidth, int srcHeight, int width, int height,
                             int bitRate, boolean jpeg, EGLContext sharedEglContext, Context context) {
            mOutputPath = outputPath;
            mSrcWidth = srcWidth;
            mSrcHeight = srcHeight;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
        }
    }

    private RecordOpenGLCallback mCallback;
    private volatile boolean mRecording;
    private EncoderConfig mConfig;
    private VideoEncoderCore mCore;
    private ExecutorService mThread;

    public void setCallback(RecordOpenGLCallback callback) {
        mCallback = callback;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** Opens the encoder and the file; the callback's onFailed when they cannot be opened. */
    public synchronized void startRecording(EncoderConfig config) {
        if (mRecording) {
            return;
        }
        try {
            // The video is mWidth x mHeight; every frame is scaled to it. This onFailed comes on
            // the caller's thread, not the recorder's.
            mCore = new VideoEncoderCore(config.mOutputPath, config.mWidth, config.mHeight, FRAME_RATE, config.mBitRate);
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "startRecording: " + e);
            if (mCallback != null) {
                mCallback.onFailed();
            }
            return;
        }
        mConfig = config;
        // A new thread for each recording, since stopRecording shuts the last one down.
        mThread = Executors.newSingleThreadExecutor();
        // Set only after the core and the thread exist, as frameAvailable uses both once this is
        // true.
        mRecording = true;
    }

    /** The GL texture of the frames: not kept, as frames come as data (the flight screen gives 0). */
    public void setTextureId(int textureId) {
    }

    /** A JPEG frame, the frameIndex-th, shown frameIntervalMs after the one before. */
    public synchronized void frameAvailable(final int frameIntervalMs, final int frameIndex, final byte[] frameData) {
        if (!mRecording) {
            return;
        }
        // Kept so frames already queued still go into this recording after stopRecording clears
        // mCore.
        final VideoEncoderCore core = mCore;
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                // frameData is not copied: the caller must leave the array unchanged until the
                // frame is encoded.
                Bitmap bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
                if (bitmap == null) {
                    Dbug.w(TAG, "frame " + frameIndex + " is not a picture");
                    return;
                }
                core.encodeFrame(VideoEncoderCore.bitmapToNV12(bitmap, core.getWidth(), core.getHeight()),
                        (long) frameIndex * frameIntervalMs * 1000);
                bitmap.recycle();
            }
        });
    }

    /**
     * Read-back pixels (srcWidth x srcHeight, ARGB_8888 as Bitmap.copyPixelsToBuffer gives them),
     * the frameIndex-th frame. The pixels are copied before this returns.
     */
    public synchronized void frameAvailable(final int frameIntervalMs, final int frameIndex, IntBuffer pixels) {
        if (!mRecording) {
            return;
        }
        // Copied on the caller's thread, so the buffer may be reused once this returns. It must
        // hold at least srcWidth x srcHeight pixels.
        final Bitmap bitmap = Bitmap.createBitmap(mConfig.mSrcWidth, mConfig.mSrcHeight, Bitmap.Config.ARGB_8888);
        // A duplicate, so the caller's buffer position is left as it was.
        IntBuffer src = pixels.duplicate();
        src.rewind();
        bitmap.copyPixelsFromBuffer(src);
        final VideoEncoderCore core = mCore;
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                core.encodeFrame(VideoEncoderCore.bitmapToNV12(bitmap, core.getWidth(), core.getHeight()),
                        (long) frameIndex * frameIntervalMs * 1000);
                bitmap.recycle();
            }
        });
    }

    /** Ends the recording once the frames given are encoded. */
    public synchronized void stopRecording() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        final VideoEncoderCore core = mCore;
        final String path = mConfig.mOutputPath;
        mCore = null;
        // Queued behind every frame given before the stop; one thread runs them in order, so all
        // of them are in the file.
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = core.finish();
                if (mCallback != null) {
                    if (ok) {
                        mCallback.onSuccess(path);
                    } else {
                        mCallback.onFailed();
                    }
                }
            }
        });
        // Lets the queued jobs finish and takes no new ones.
        mThread.shutdown();
    }
}

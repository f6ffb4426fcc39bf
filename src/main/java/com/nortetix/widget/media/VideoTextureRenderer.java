package com.nortetix.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The video's picture: a TextureView the player draws into, shown through the chosen colour
 * filter, sized by the video's aspect ratio. While recording, every new picture is read back
 * (filter applied) and handed to the RecordingCallback as view-size pixels and/or to the Mat
 * listener as video-size RGBA Mats.
 */
public class VideoTextureRenderer extends TextureView implements TextureView.SurfaceTextureListener {
    /** aspect ratio modes: fit inside keeping the ratio, or fill the parent */
    private static final int AR_ASPECT_FIT_PARENT = 0;
    /**
     * Every mode but this one fits the video inside the space given, keeping its ratio.
     */
    private static final int AR_MATCH_PARENT = 3;

    /** filters by number: 0 none, then grey, sepia, warm, cool, vivid, negative */
    private static final int FILTER_COUNT = 7;

    public interface RecordingCallback {
        void onError(String msg);

        /** A read-back picture: view width x height ARGB_8888 pixels, on the UI thread. */
        void onBuffer(IntBuffer pixels);
    }

    /** The surface for the player. */
    public interface SurfaceListener {
        void onSurfaceAvailable(Surface surface);

        void onSurfaceDestroyed();
    }

    /**
     * One thread, so Mats reach the listener in the order their pictures came.
     */
    private final ExecutorService mMatThread = Executors.newSingleThreadExecutor();
    /**
     * Raised before a Mat job is queued and lowered when it runs, so it also counts jobs still
     * waiting.
     */
    private final AtomicInteger mCache = new AtomicInteger();
    private SurfaceListener mSurfaceListener;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    private int mFixedWidth;
    private int mFixedHeight;
    private ColorMatrixColorFilter mFilter;
    private volatile RecordingCallback mRecordingCallback;
    private volatile boolean mRecordState;
    private volatile IActionListener<Mat> mMatListener;
    private int mReadWidth;
    private int mReadHeight;
    private int mRecordWidth;
    private int mRecordHeight;

    public VideoTextureRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public View getView() {
        return this;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
        // A listener set after the surface exists is told at once, as it missed
        // onSurfaceTextureAvailable.
        if (listener != null && mSurface != null) {
            listener.onSurfaceAvailable(mSurface);
        }
    }

    /** The video's own size, for the aspect ratio. */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /** A fixed size for the picture (a VR eye); 0 x 0 goes back to the aspect ratio. */
    public void setFixedSize(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        requestLayout();
    }

    public void setFilter(int number) {
        // Numbers wrap by FILTER_COUNT, so 8 is grey; a negative number gives a negative remainder
        // and no filter.
        mFilter = filterOf(number);
        Paint paint = null;
        if (mFilter != null) {
            paint = new Paint();
            paint.setColorFilter(mFilter);
        }
        // A null paint takes the filter off the layer again.
        setLayerPaint(paint);
    }

    /** Read-back sizes: the view's (for the callback) and the video's (for the Mats). */
    public void setRecordSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        mReadWidth = viewWidth;
        mReadHeight = viewHeight;
        mRecordWidth = videoWidth;
        mRecordHeight = videoHeight;
    }

    public void setRecordingCallback(RecordingCallback callback) {
        mRecordingCallback = callback;
    }

    /** On: every new picture goes to the RecordingCallback. */
    public void setRecordState(boolean recording) {
        mRecordState = recording;
    }

    /** Every new picture goes to the listener as an RGBA Mat of the video's size. */
    public void startRecord(IActionListener<Mat> listener) {
        mMatListener = listener;
    }

    public void endRecord() {
        mMatListener = null;
    }

    /** Pictures read back and not yet handed over as Mats. */
    public int getCacheSize() {
        return mCache.get();
    }

    /** Reads back the picture shown now and hands it to the RecordingCallback. */
    public void take() {
        post(new Runnable() {
            @Override
            public void run() {
                RecordingCallback callback = mRecordingCallback;
                // Runs on the UI thread through post(), so onBuffer and onError come there too.
                Bitmap picture = readBack();
                if (callback == null) {
                    return;
                }
                if (picture == null) {
                    callback.onError("take picture failed: no picture");
                    return;
                }
                callback.onBuffer(toPixels(picture));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A fixed size wins over the aspect ratio and over the space the parent gives.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            width = mFixedWidth;
            height = mFixedHeight;
        } else if (mAspectRatio != AR_MATCH_PARENT && mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            // Compared in long so the two products cannot overflow. Example: video 1920 x 1080 in
            // 1000 x 1000: 1920000 > 1080000, so the height becomes 1000 * 1080 / 1920 = 562.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceAvailable(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mSurfaceListener != null) {
            // Told before the surface is released, so the player can stop drawing into it first.
            mSurfaceListener.onSurfaceDestroyed();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // True: the view releases the SurfaceTexture itself; nothing may draw into it afterwards.
        return true;
    }

    /** A new picture from the player. */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Each volatile field is read once, so a change from another thread cannot split the null
        // check from the use.
        final IActionListener<Mat> matListener = mMatListener;
        RecordingCallback callback = mRecordingCallback;
        boolean toCallback = mRecordState && callback != null;
        // Nothing is read back while nobody takes the pictures.
        if (!toCallback && matListener == null) {
            return;
        }
        Bitmap picture = readBack();
        if (picture == null) {
            if (callback != null) {
                callback.onError("read pixels failed");
            }
            if (matListener != null) {
                matListener.onError(-1, "read pixels failed");
            }
            return;
        }
        if (matListener != null && mRecordWidth > 0 && mRecordHeight > 0) {
            // Scaled before toPixels below, which recycles picture.
            final Bitmap scaled = Bitmap.createScaledBitmap(picture, mRecordWidth, mRecordHeight, true);
            mCache.incrementAndGet();
            mMatThread.execute(new Runnable() {
                @Override
                public void run() {
                    // On the Mat thread, so the listener gets the Mat there and not on the UI
                    // thread. The listener taken above still gets the jobs already queued after
                    // endRecord.
                    Mat mat = new Mat();
                    Utils.bitmapToMat(scaled, mat);
                    scaled.recycle();
                    mCache.decrementAndGet();
                    matListener.onSuccess(mat);
                }
            });
        }
        if (toCallback) {
            callback.onBuffer(toPixels(picture));
        }
    }

    /** The picture shown, at the read-back size, through the filter; null when there is none. */
    private Bitmap readBack() {
        // Zero read-back sizes fall back to the view's own size.
        int width = mReadWidth > 0 ? mReadWidth : getWidth();
        int height = mReadHeight > 0 ? mReadHeight : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // getBitmap gives the picture without the layer paint, so the filter is drawn over it
        // again here to match what is shown.
        Bitmap picture = getBitmap(width, height);
        if (picture == null || mFilter == null) {
            return picture;
        }
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(mFilter);
        new Canvas(filtered).drawBitmap(picture, 0, 0, paint);
        picture.recycle();
        return filtered;
    }

    private static IntBuffer toPixels(Bitmap picture) {
        IntBuffer pixels = IntBuffer.allocate(picture.getWidth() * picture.getHeight());
        picture.copyPixelsToBuffer(pixels);
        // Rewound so the reader starts at the first pixel; picture is recycled and must not be
        // used after this.
        pixels.rewind();
        picture.recycle();
        return pixels;
    }

    private static ColorMatrixColorFilter filterOf(int number) {
        ColorMatrix matrix = new ColorMatrix();
        switch (number % FILTER_COUNT) {
            case 1:
                matrix.setSaturation(0);
                break;
            case 2:
                matrix.setSaturation(0);
                ColorMatrix sepia = new ColorMatrix();
                // Grey first, then red kept, green to 85 %, blue to 65 %: grey 200 becomes 200,
                // 170, 130.
                sepia.setScale(1.0f, 0.85f, 0.65f, 1.0f);
                matrix.postConcat(sepia);
                break;
            case 3:
                matrix.setScale(1.15f, 1.0f, 0.85f, 1.0f);
                break;
            case 4:
                matrix.setScale(0.85f, 1.0f, 1.15f, 1.0f);
                break;
            case 5:
                matrix.setSaturation(1.6f);
                break;
            case 6:
                // Each colour becomes 255 minus itself; alpha is kept.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            default:
                return null;
        }
        return new ColorMatrixColorFilter(matrix);
    }
}

package com.nortetix.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import com.fh.util.Dbug;
import com.jieli.lib.stream.udp.IActionListener;
import com.nortetix.widget.media.IMediaController;
import com.nortetix.widget.media.VideoTextureRenderer;

import org.opencv.core.Mat;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a stream URL through ijkplayer into a VideoTextureRenderer, and moves the picture:
 * rotation (the camera's mounting plus the user's angle), zoom about a point, pan, a fixed size
 * for VR, colour filters; records and takes pictures through the renderer.
 */
public class IjkVideoView extends FrameLayout implements VideoTextureRenderer.SurfaceListener {
    private static final String TAG = "IjkVideoView";

    /**
     * Supplies the player's surface through onSurfaceAvailable and onSurfaceDestroyed.
     */
    private final VideoTextureRenderer mRenderView;
    private IjkMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;
    private Uri mUri;
    private Surface mSurface;
    private boolean mRealtime;
    private boolean mPrepared;
    private boolean mTargetPlaying;
    private int mRotationMode;
    private float mAngle;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mTranslateX;
    private float mTranslateY;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new VideoTextureRenderer(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRenderView.setSurfaceListener(this);
    }

    public VideoTextureRenderer getRenderView() {
        return mRenderView;
    }

    /** Low latency for a live stream: no buffering, frames dropped when late. */
    public void setRealtime(boolean realtime) {
        mRealtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Replaces any player. Whether it should play is kept, so the new one starts once prepared
        // if start was called.
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        mTargetPlaying = true;
        // When not prepared yet, onPrepared starts it, since mTargetPlaying is now set.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        mTargetPlaying = false;
    }

    /** Releases the player; clearTargetState: forget that it should play. */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (clearTargetState) {
            mTargetPlaying = false;
        }
    }

    /** Playing on without the view (a player service) is not used. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void stopBackgroundPlay() {
        release(true);
    }

    /** The view goes away: the player keeps playing without a surface. */
    public void enterBackground() {
        if (mMediaPlayer != null) {
            // The player stays. onSurfaceAvailable gives it the new surface.
            mMediaPlayer.setSurface(null);
        }
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
        if (controller != null) {
            controller.setAnchorView(this);
            // Kept off until the first video frame is rendered (MEDIA_INFO_VIDEO_RENDERING_START).
            controller.setEnabled(false);
        }
    }

    public void setAspectRatio(int aspectRatio) {
        mRenderView.setAspectRatio(aspectRatio);
    }

    /** The camera's mounting rotation in degrees, added to the user's angle. */
    public void setRotationMode(int degrees) {
        mRotationMode = degrees;
        applyTransform();
    }

    public void setFilter(int number) {
        mRenderView.setFilter(number);
    }

    /** Zoom of the picture, per axis. */
    public void setSize(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        applyTransform();
    }

    /** Angle in degrees, zoom, and pan in pixels; any thread. */
    public void setRS(float angle, float scale, float x, float y) {
        // One zoom for both axes, replacing setSize's separate values. The fields are written here
        // and read on the UI thread in applyTransform.
        mAngle = angle;
        mScaleX = scale;
        mScaleY = scale;
        mTranslateX = x;
        mTranslateY = y;
        applyTransform();
    }

    /** The point (in this view) the picture zooms and turns about. */
    public void setXY(final float x, final float y) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The pivot is in the renderer's own coordinates, hence its offset in this view is
                // taken off.
                mRenderView.setPivotX(x - mRenderView.getLeft());
                mRenderView.setPivotY(y - mRenderView.getTop());
            }
        });
    }

    /** A fixed picture size (a VR eye); the full screen size when VR ends. */
    public void setGLSize(int width, int height) {
        mRenderView.setFixedSize(width, height);
    }

    /** VR: the picture is the left eye, at the left; else it is centred. */
    public void setVR(boolean vr) {
        LayoutParams params = (LayoutParams) mRenderView.getLayoutParams();
        params.gravity = vr ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        mRenderView.setLayoutParams(params);
    }

    /** Read-back sizes for recording: this view's and the video's. */
    public void setVideoSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        mRenderView.setRecordSize(viewWidth, viewHeight, videoWidth, videoHeight);
    }

    /** The callback gets the read-back pictures; start: from now on (else from startRecordState). */
    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean start) {
        mRenderView.setRecordingCallback(callback);
        if (start) {
            mRenderView.setRecordState(true);
        }
    }

    public void startRecordState(boolean recording) {
        mRenderView.setRecordState(recording);
    }

    public void startRecord(IActionListener<Mat> listener) {
        mRenderView.startRecord(listener);
    }

    public void endRecord() {
        mRenderView.endRecord();
    }

    public int getCacheSize() {
        return mRenderView.getCacheSize();
    }

    /** The picture shown now, to the record callback's onBuffer. */
    public void take() {
        mRenderView.take();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        } else {
            // When the URI came before the surface, the player is made here. openVideo does
            // nothing without a URI.
            openVideo();
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        mSurface = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // release(false) keeps mTargetPlaying, so a reopened player starts on prepare.
        release(false);
        final IjkMediaPlayer player = new IjkMediaPlayer();
        if (mRealtime) {
            // Live stream: no packet buffering, late frames dropped, and a short stream probe
            // (analyzeduration is in microseconds, 0.1 s).
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", 0x40); // nobuffer
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100000);
        }
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The listeners use this player, not mMediaPlayer.
                mPrepared = true;
                if (mTargetPlaying) {
                    player.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                mRenderView.setVideoSize(width, height);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                // Every info event counts as handled.
                return true;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Dbug.e(TAG, "play " + mUri + ": error " + what + "/" + extra);
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                // The error counts as handled and is only logged. The player is kept.
                return true;
            }
        });
        try {
            player.setDataSource(mUri.toString());
        } catch (IOException e) {
            Dbug.e(TAG, "open " + mUri + ": " + e);
            // mMediaPlayer stays null here, since release(false) cleared it.
            player.release();
            return;
        }
        // Without a surface now, onSurfaceAvailable attaches it later.
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        player.prepareAsync();
        mMediaPlayer = player;
    }

    private void applyTransform() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // View properties are set on the UI thread. The rotation is the mounting plus the
                // user's angle, e.g. 180 + 15 = 195 degrees.
                mRenderView.setRotation(mRotationMode + mAngle);
                mRenderView.setScaleX(mScaleX);
                mRenderView.setScaleY(mScaleY);
                mRenderView.setTranslationX(mTranslateX);
                mRenderView.setTranslationY(mTranslateY);
            }
        });
    }

    private void runOnUi(Runnable r) {
        // On the main thread it runs at once; from other threads it is posted to this view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}

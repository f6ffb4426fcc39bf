package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Plain stand-in for ijkplayer's native FFmpeg player (no registry serves it): it reports
 * prepared and plays nothing, so no picture reaches the surface and no video size or
 * rendering-start event is reported.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mEventHandler;
    private boolean mReleased;
    private OnPreparedListener mOnPreparedListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The native libraries would be loaded here, once. */
    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Every option is ignored.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    /** Reports prepared on the player's looper. */
    @Override
    public void prepareAsync() {
        // Prepared arrives even for a missing or unplayable source, where ijkplayer would report
        // onError.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        mReleased = true;
        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** No info is ever reported: nothing is rendered. */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }
}

package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for ijkplayer's native FFmpeg player (no registry serves it): it keeps its data
 * source, surface and options, reports prepared, and plays nothing, so no picture reaches the
 * surface and no video size or rendering-start event is reported.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static boolean librariesLoaded;
    private static String profile;

    private final Handler mEventHandler;
    private final Map<String, Long> mOptions = new HashMap<>();
    private String mDataSource;
    private Surface mSurface;
    private boolean mPlaying;
    private boolean mReleased;
    private OnPreparedListener mOnPreparedListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** The native libraries would be loaded here, once. */
    public static synchronized void loadLibrariesOnce(IjkLibLoader loader) {
        librariesLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        profile = libName;
    }

    public static void native_profileEnd() {
        profile = null;
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /** Reports prepared on the player's looper. */
    @Override
    public void prepareAsync() {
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
        mPlaying = true;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void release() {
        mPlaying = false;
        mReleased = true;
        mSurface = null;
        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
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

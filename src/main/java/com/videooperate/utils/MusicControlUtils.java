/*
 * Keeps at most one MediaPlayer alive in a lazily made singleton; starting a song first stops and
 * frees the previous one.
 */
package com.videooperate.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.fh.util.Dbug;

/**
 * Plays the chosen song while a video is being recorded.
 */
public class MusicControlUtils {
    private static final String TAG = "MusicControlUtils";
    private static MusicControlUtils instance;
    private MediaPlayer mPlayer;

    public static synchronized MusicControlUtils getInstance() {
        if (instance == null) {
            instance = new MusicControlUtils();
        }
        return instance;
    }

    public void cmd_start(Context context, String path) {
        cmd_stop(context);
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Dbug.e(TAG, "cannot play " + path + ": " + e);
            // A player that failed to load or start is released and dropped, so a later cmd_stop
            // sees null and does nothing.
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void cmd_stop(Context context) {
        if (mPlayer != null) {
            // stop is called only on a playing player; release frees it either way.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}

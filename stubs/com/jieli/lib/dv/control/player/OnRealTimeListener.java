package com.jieli.lib.dv.control.player;

/**
 * Frames of a RealtimeStream (camera SDK stand-in). onVideo and onAudio run on the stream's
 * receiving thread; onStateChanged and onError on the main thread.
 */
public interface OnRealTimeListener {
    void onVideo(int type, int flag, byte[] data, long seq, long timestamp);

    void onAudio(int type, int flag, byte[] audioData, long seq, long timestamp);

    void onStateChanged(int state);

    void onError(int code, String message);
}

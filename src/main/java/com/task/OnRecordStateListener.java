package com.task;

/**
 * States of a VideoRecord, on the main thread.
 */
public interface OnRecordStateListener {
    void onPrepared();

    /** The recording is finished; oldName is the MP4's path. */
    void onStop(String oldName);

    void onError(String message);
}

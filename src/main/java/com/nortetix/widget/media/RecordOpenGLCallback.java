package com.nortetix.widget.media;

/**
 * Result of a CameraRecordEncoder2 recording, on the encoder's thread.
 */
public interface RecordOpenGLCallback {
    /**
     * savePath: the finished MP4, which holds at least one frame.
     */
    void onSuccess(String savePath);

    /**
     * Opening failed, or the file ended empty and was deleted.
     */
    void onFailed();
}

package com.task;

/**
 * Results of VideoCapture.capture, on the capturing thread.
 */
public interface OnVideoCaptureListener {
    /** The still as a JPEG; isSingle is true for a photo, false for a panorama frame. */
    void onSuccess(byte[] data, boolean isSingle);

    /** The photo was saved at path. */
    void onCompleted(String path);

    void onFailed();
}

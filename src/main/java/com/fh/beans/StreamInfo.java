package com.fh.beans;

/** One frame of the live stream. */
public class StreamInfo {
    /**
     * The array is kept as passed in, not copied: getData returns the same bytes.
     */
    private byte[] data;

    public StreamInfo(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

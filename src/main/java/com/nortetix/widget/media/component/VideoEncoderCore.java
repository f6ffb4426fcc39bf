/*
 * Encodes NV12 frames to H.264 with MediaCodec and writes them into an MP4, and can also hand each
 * encoded chunk to a listener. encodeFrame queues one frame, then takes whatever output is ready
 * without waiting. finish queues end-of-stream, drains until the codec flags the end, and closes
 * both codec and muxer. The muxer track is added and started only when the codec reports its
 * output format, and samples are written only after that. bitmapToNV12 turns pictures into the
 * byte layout encodeFrame expects.
 */
package com.nortetix.widget.media.component;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.fh.util.Dbug;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder (MediaCodec, NV12 input) writing into an MP4 (MediaMuxer): the shared core of
 * the recorders. Not thread-safe: one thread feeds and finishes it.
 */
public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final long TIMEOUT_US = 10000;

    /** Encoded H.264 chunks (Annex B, the SPS/PPS chunk first), as they come out. */
    public interface OnEncodedListener {
        void onEncoded(byte[] chunk);
    }

    private final String mPath;
    private final int mWidth;
    private final int mHeight;
    private final MediaCodec mCodec;
    private final MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private OnEncodedListener mListener;
    private int mTrack = -1;
    private int mSamples;

    public VideoEncoderCore(String path, int width, int height, int frameRate, int bitRate) throws IOException {
        mPath = path;
        mWidth = width;
        mHeight = height;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        // Input must be semi-planar YUV 4:2:0, a full Y plane followed by interleaved U,V pairs,
        // which is the layout argbToNV12 produces.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The interval is in seconds, so there is one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec = MediaCodec.createEncoderByType(MIME);
        try {
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            // The codec already exists when configure, start or the muxer fails, so it is released
            // here; the muxer is not open yet.
            mCodec.release();
            // Callers therefore see configure, start and muxer failures as an IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public void setListener(OnEncodedListener listener) {
        mListener = listener;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Encodes one width x height NV12 frame shown at ptsUs. */
    public void encodeFrame(byte[] nv12, long ptsUs) {
        // Waits up to 100 ms (ten times TIMEOUT_US) for a free input buffer; on timeout the frame
        // is dropped instead of blocking the caller.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US * 10);
        if (index >= 0) {
            ByteBuffer buffer = mCodec.getInputBuffer(index);
            buffer.clear();
            // Copies at most what the input buffer can hold.
            int size = Math.min(nv12.length, buffer.remaining());
            buffer.put(nv12, 0, size);
            mCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
        } else {
            Dbug.w(TAG, "no input buffer, frame dropped");
        }
        // Non-blocking drain collects only output that is already available, so the next frame is
        // not delayed.
        drain(false);
    }

    /**
     * Ends the stream and closes the file; true when it holds a frame (an empty file is
     * deleted).
     */
    public boolean finish() {
        try {
            // If no input buffer frees within 100 ms, end-of-stream is never queued and the drain
            // is skipped, but the codec is still stopped below.
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US * 10);
            if (index >= 0) {
                mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            mCodec.stop();
        } catch (IllegalStateException e) {
            Dbug.e(TAG, "finish: " + e);
        }
        mCodec.release();
        // Success means at least one non-config sample reached the muxer.
        boolean ok = mSamples > 0;
        try {
            // The muxer is started only together with adding the track in drain, so an unstarted
            // muxer is not stopped.
            if (mTrack >= 0) {
                mMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Dbug.e(TAG, "muxer stop: " + e);
            ok = false;
        }
        mMuxer.release();
        if (!ok) {
            // A failed recording leaves no empty or partial file behind.
            new File(mPath).delete();
        }
        return ok;
    }

    private void drain(boolean endOfStream) {
        // idle counts only empty polls at end of stream; 200 polls of TIMEOUT_US each cap that
        // wait at about 2 s, while a normal drain returns on the first empty poll.
        for (int idle = 0; idle < 200; ) {
            int index = mCodec.dequeueOutputBuffer(mInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                idle++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format carries the SPS/PPS the muxer needs, so the track is added and
                // the muxer started here, before any frame data is written.
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
            } else if (index >= 0) {
                ByteBuffer out = mCodec.getOutputBuffer(index);
                if (mInfo.size > 0) {
                    // Position and limit select exactly this chunk for the muxer and the listener.
                    out.position(mInfo.offset);
                    out.limit(mInfo.offset + mInfo.size);
                    if (mListener != null) {
                        byte[] chunk = new byte[mInfo.size];
                        // duplicate() reads the bytes without moving out's position, so
                        // writeSampleData below still sees the whole chunk.
                        out.duplicate().get(chunk);
                        mListener.onEncoded(chunk);
                    }
                    // Config chunks go only to the listener, because the muxer already got them
                    // through the output format.
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mTrack >= 0) {
                        mMuxer.writeSampleData(mTrack, out, mInfo);
                        mSamples++;
                    }
                }
                // Every dequeued buffer is handed back, or the codec runs out of output buffers.
                mCodec.releaseOutputBuffer(index, false);
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** A picture scaled to width x height as NV12. */
    public static byte[] bitmapToNV12(Bitmap bitmap, int width, int height) {
        // Scales only when the size differs; the caller's bitmap is never recycled here.
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return argbToNV12(argb, width, height);
    }

    /** ARGB pixels as NV12 (BT.601, video range). */
    private static byte[] argbToNV12(int[] argb, int width, int height) {
        int ySize = width * height;
        // Y takes width*height bytes and UV half that, e.g. 640x480 gives 307200 + 153600 = 460800
        // bytes.
        byte[] nv12 = new byte[ySize * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Fixed-point luma scaled by 256; white (255,255,255) gives ((220*255+128)>>8)+16
                // = 235.
                nv12[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One UV pair per 2x2 block, taken from the block's top-left pixel rather than
                // averaged.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // Row j/2 of the UV plane starts at ySize + (j/2)*width; because i is even,
                    // bytes i and i+1 hold this block's U and V.
                    int uv = ySize + (j / 2) * width + i;
                    // U is centred on 128: white gives ((0*255+128)>>8)+128 = 128.
                    nv12[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv12;
    }
}

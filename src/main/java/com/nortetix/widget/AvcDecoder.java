/*
 * Decodes H.264 with a surfaceless MediaCodec and hands out NV21 pictures. initDecoder builds and
 * configures a codec, and must come before startMediaCodec, which starts it and a thread running
 * decode. That thread takes frames from the bounded queue that addFrame fills, feeds them with
 * timestamps 40 ms apart, drains every ready output, converts it with toNV21 and passes it to the
 * callback. stopDecode detaches the codec and thread under the object lock, waits for the thread,
 * then stops and releases the codec. decodeFrame is a separate one-shot path with its own codec,
 * which sends a single frame plus end-of-stream.
 */
package com.nortetix.widget;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fh.util.Dbug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H.264 decoder (MediaCodec, no surface) for the live stream: frames go in through addFrame,
 * and each decoded picture goes to the callback's onFrame as an NV21 frame, on the decoding
 * thread.
 */
public class AvcDecoder {
    private static final String TAG = "AvcDecoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Wait for an input or output buffer, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;
    /** spacing of the decoder's timestamps, 25 fps */
    private static final long FRAME_US = 40000;

    /**
     * Holds at most 30 frames; addFrame waits for room and decode drains the queue.
     */
    private final LinkedBlockingQueue<byte[]> mFrameList = new LinkedBlockingQueue<>(30);
    private int mWidth;
    private int mHeight;
    private MediaCodec mCodec;
    private Thread mDecodeThread;
    /**
     * Read by the decode thread on each loop pass, so clearing it in stopDecode ends the loop.
     */
    private volatile boolean mRunning;
    /**
     * Volatile so a callback set from another thread is seen by the decode thread, which reads it
     * once per picture.
     */
    private volatile AvcEncoder.H264CallBack mCallBack;

    public AvcDecoder(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean checkCallback() {
        return mCallBack != null;
    }

    public void setH264CallBack(AvcEncoder.H264CallBack callBack) {
        mCallBack = callBack;
    }

    /** Makes a decoder for width x height frames; a running one is stopped first. */
    public void initDecoder(int width, int height) {
        stopDecode();
        mWidth = width;
        mHeight = height;
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(MIME);
            codec.configure(MediaFormat.createVideoFormat(MIME, mWidth, mHeight), null, null, 0);
            // Published under the lock that startMediaCodec and stopDecode use. If creation or
            // configure fails, mCodec stays null from stopDecode, and startMediaCodec then does
            // nothing.
            synchronized (this) {
                mCodec = codec;
            }
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "initDecoder: " + e);
        }
    }

    /** Queues a frame; a frame the decoder cannot take within a frame's time is dropped. */
    public void addFrame(byte[] h264) throws InterruptedException {
        // Waits at most FRAME_US while the queue is full. An interrupt during that wait is thrown
        // to the caller.
        mFrameList.offer(h264, FRAME_US, TimeUnit.MICROSECONDS);
    }

    /** Starts decoding the queued frames (after initDecoder). */
    public synchronized void startMediaCodec() {
        if (mCodec == null || mRunning) {
            return;
        }
        // The thread gets this instance as a parameter, so it keeps using it after stopDecode
        // clears mCodec.
        final MediaCodec codec = mCodec;
        try {
            codec.start();
        } catch (IllegalStateException e) {
            Dbug.e(TAG, "startMediaCodec: " + e);
            return;
        }
        // Set only after start succeeded, so a failed start leaves the decoder able to be started
        // again.
        mRunning = true;
        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(codec);
            }
        }, "AvcDecoder");
        mDecodeThread.start();
    }

    public void clearFrameList() {
        mFrameList.clear();
    }

    /** Stops and releases the decoder; initDecoder makes a new one. */
    public void stopDecode() {
        Thread thread;
        MediaCodec codec;
        // Taking and clearing both fields under the lock keeps startMediaCodec from starting the
        // codec being torn down.
        synchronized (this) {
            mRunning = false;
            thread = mDecodeThread;
            codec = mCodec;
            mDecodeThread = null;
            mCodec = null;
        }
        if (thread != null) {
            try {
                // The loop sees mRunning false within about one 10 ms poll plus one 10 ms input
                // wait. A codec call still running when stop or release happens throws
                // IllegalStateException, which ends decode.
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Dbug.w(TAG, "stopDecode: " + e);
            }
            // Reached even when stop threw.
            codec.release();
        }
        // Frames queued for the old decoder are not fed to the next one.
        mFrameList.clear();
    }

    private void decode(MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaFormat format = null;
        long pts = 0;
        try {
            while (mRunning) {
                // The 10 ms poll lets the loop recheck mRunning and drain output even when no
                // input arrives.
                byte[] frame = mFrameList.poll(10, TimeUnit.MILLISECONDS);
                // The timestamp advances only for frames that got a buffer; the third accepted
                // frame gets 80000 µs.
                if (frame != null && queueInput(codec, frame, pts, 0)) {
                    pts += FRAME_US;
                }
                int index;
                // A zero timeout drains every ready output without waiting. Other negative codes
                // fall through and are skipped.
                while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        format = codec.getOutputFormat();
                    } else if (index >= 0) {
                        // Empty buffers are still released below.
                        if (info.size > 0) {
                            if (format == null) {
                                // Used when no format-change event came before the first picture.
                                format = codec.getOutputFormat();
                            }
                            byte[] nv21 = toNV21(codec.getOutputBuffer(index), info, format, null);
                            AvcEncoder.H264CallBack callBack = mCallBack;
                            if (callBack != null) {
                                callBack.onFrame(nv21);
                            }
                        }
                        // No surface, so nothing is rendered. Each dequeued buffer has to be
                        // returned for the codec to keep producing output.
                        codec.releaseOutputBuffer(index, false);
                    }
                }
            }
        } catch (InterruptedException | IllegalStateException e) {
            Dbug.w(TAG, "decode ended: " + e);
        }
    }

    /** The frame into an input buffer; false when no buffer came in time (the frame is dropped). */
    private static boolean queueInput(MediaCodec codec, byte[] frame, long pts, int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        int size = 0;
        // A null or oversized frame is queued with size 0, carrying only its timestamp and flags.
        // decodeFrame relies on this for its end-of-stream marker.
        if (frame != null && frame.length <= buffer.remaining()) {
            buffer.put(frame);
            size = frame.length;
        }
        codec.queueInputBuffer(index, 0, size, pts, flags);
        return true;
    }

    /**
     * Decodes one key frame into an NV21 picture; size receives {width, height}. The decoder is
     * made for width x height (the picture's own size comes from the stream). Null when there
     * is no picture.
     */
    public static byte[] decodeFrame(byte[] h264, int width, int height, int[] size) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MIME);
            codec.configure(MediaFormat.createVideoFormat(MIME, width, height), null, null, 0);
            codec.start();
            // The empty end-of-stream buffer makes the decoder flush the single picture.
            if (!queueInput(codec, h264, 0, 0) || !queueInput(codec, null, FRAME_US, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                return null;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaFormat format = null;
            // Up to 100 waits of 10 ms, about one second in all.
            for (int tries = 0; tries < 100; tries++) {
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    format = codec.getOutputFormat();
                } else if (index >= 0) {
                    if (info.size > 0) {
                        // The output buffer is not released here; the finally block's release of
                        // the codec reclaims it.
                        return toNV21(codec.getOutputBuffer(index), info,
                                format != null ? format : codec.getOutputFormat(), size);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // End of stream without any picture yields null.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return null;
                    }
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "decodeFrame: " + e);
            return null;
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    /**
     * A decoded picture (planar I420 or semi-planar NV12 with the format's stride, slice height
     * and crop) as a tightly packed NV21 frame; size, when given, receives {width, height}.
     */
    private static byte[] toNV21(ByteBuffer buffer, MediaCodec.BufferInfo info, MediaFormat format, int[] size) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int left = 0;
        int top = 0;
        // Crop edges are inclusive: crop-left 0 and crop-right 1279 give width 1280. The crop is
        // used only when both right and bottom are present.
        if (format.containsKey("crop-right") && format.containsKey("crop-bottom")) {
            left = format.containsKey("crop-left") ? format.getInteger("crop-left") : 0;
            top = format.containsKey("crop-top") ? format.getInteger("crop-top") : 0;
            width = format.getInteger("crop-right") - left + 1;
            height = format.getInteger("crop-bottom") - top + 1;
        }
        int stride = format.containsKey(MediaFormat.KEY_STRIDE) ? format.getInteger(MediaFormat.KEY_STRIDE) : 0;
        int sliceHeight = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;
        // A missing or zero stride or slice height falls back to tightly packed rows.
        stride = Math.max(stride, left + width);
        sliceHeight = Math.max(sliceHeight, top + height);
        int color = format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        boolean planar = color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;

        int base = info.offset;
        // NV21 holds w·h luma bytes plus w·h/2 interleaved VU bytes; 1280×720 gives 1382400.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            // Absolute positioning skips the stride padding and crop on each row.
            buffer.position(base + (top + row) * stride + left);
            buffer.get(nv21, row * width, width);
        }
        int ySize = width * height;
        // Chroma begins after stride·sliceHeight luma bytes. With stride 1280 and slice height
        // 736, that is offset + 942080.
        int chroma = base + stride * sliceHeight;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int out = ySize + row * width + col * 2;
                if (planar) {
                    // In planar layout each chroma plane is stride/2 wide, and the V plane follows
                    // a U plane of (stride/2)·(sliceHeight/2) bytes.
                    int u = chroma + (top / 2 + row) * (stride / 2) + left / 2 + col;
                    int v = u + (stride / 2) * (sliceHeight / 2);
                    nv21[out] = buffer.get(v);
                    nv21[out + 1] = buffer.get(u);
                } else {
                    // In semi-planar layout U and V alternate with U first, so left bytes skip
                    // left/2 pairs.
                    int uv = chroma + (top / 2 + row) * stride + left + col * 2;
                    // NV21 stores V before U, so the pair is swapped.
                    nv21[out] = buffer.get(uv + 1);
                    nv21[out + 1] = buffer.get(uv);
                }
            }
        }
        if (size != null) {
            size[0] = width;
            size[1] = height;
        }
        return nv21;
    }
}

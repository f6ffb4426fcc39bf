package com.nortetix.widget;

import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.nortetix.widget.media.component.VideoEncoderCore;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records RGBA Mats into an H.264 MP4 (DCIM_PATH/REC_&lt;time&gt;.mp4) on its own thread: the
 * frames queued in MATQueue are encoded one per frame tick, at the frame rate.
 */
public class AvcEncoder {
    /**
     * Log tag for Dbug.
     */
    private static final String TAG = "AvcEncoder";

    public interface H264CallBack {
        /** The file is finished (on the encoder's thread). */
        void onSuccess(String path);

        /** Nothing could be recorded. */
        void onFailed();

        /** An encoded H.264 chunk from AvcEncoder; a decoded NV21 picture from AvcDecoder. */
        void onFrame(byte[] data);

        /** Once per frame tick, before the tick's frame is encoded. */
        void onRate();
    }

    /** RGBA frames to record */
    public final LinkedBlockingQueue<Mat> MATQueue = new LinkedBlockingQueue<>();
    /** frames converted for the encoder (NV12), waiting for their tick */
    public final LinkedBlockingQueue<byte[]> BYTEQueue = new LinkedBlockingQueue<>();
    /** copies of the last frame (setDoubles), encoded before the next new frame */
    public final LinkedBlockingQueue<byte[]> cByteQueue = new LinkedBlockingQueue<>();

    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    private final int mBitRate;
    private H264CallBack mCallBack;
    private VideoEncoderCore mCore;
    private String mPath;
    private volatile boolean mRunning;
    private byte[] mLastFrame;
    private long mFrameIndex;

    public AvcEncoder(int width, int height, int frameRate, int bitRate) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitRate = bitRate;
    }

    public void setH264CallBack(H264CallBack callBack) {
        mCallBack = callBack;
    }

    /** Opens the encoder and the file and starts the thread; false when they cannot be opened. */
    public boolean StartThread() {
        // mCore is never set back to null here, so an instance starts only once.
        if (mCore != null) {
            return false;
        }
        // Named by the start time in milliseconds.
        mPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        try {
            mCore = new VideoEncoderCore(mPath, mWidth, mHeight, mFrameRate, mBitRate);
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "StartThread: " + e);
            return false;
        }
        mCore.setListener(new VideoEncoderCore.OnEncodedListener() {
            @Override
            public void onEncoded(byte[] chunk) {
                if (mCallBack != null) {
                    mCallBack.onFrame(chunk);
                }
            }
        });
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AvcEncoder").start();
        return true;
    }

    /** Ends the recording: the frames still queued are encoded, then the file is finished. */
    public void StopThread() {
        mRunning = false;
    }

    /** Records the last frame once more (to keep up with the clock). */
    public void setDoubles() {
        byte[] last = mLastFrame;
        if (last != null) {
            cByteQueue.add(last);
        }
    }

    private void record() {
        // Tick length in nanoseconds: 25 fps gives 40,000,000. The max guards against a frame rate
        // of zero.
        long interval = 1000000000L / Math.max(mFrameRate, 1);
        // Ticks are counted from the start rather than from the last sleep. A slow encode shortens
        // the next wait instead of drifting, and when behind there is no wait.
        long next = System.nanoTime();
        while (mRunning) {
            if (mCallBack != null) {
                mCallBack.onRate();
            }
            encodeNext();
            next += interval;
            // Nanoseconds to whole milliseconds, truncated.
            long wait = (next - System.nanoTime()) / 1000000;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // Drains both queues after the stop, one Mat converted per call.
        while (encodeNext()) {
            // what was queued before the stop
        }
        // The callback runs on this thread, after the file is finished.
        boolean ok = mCore.finish();
        if (mCallBack != null) {
            if (ok) {
                mCallBack.onSuccess(mPath);
            } else {
                mCallBack.onFailed();
            }
        }
    }

    /** Encodes the next frame; false when there was none. */
    private boolean encodeNext() {
        Mat mat = MATQueue.poll();
        if (mat != null) {
            BYTEQueue.add(toNV12(mat));
            // The Mat is released once converted: whoever queues it hands it over.
            mat.release();
        }
        // Copies of the last frame come first, so a repeat goes before the next new frame.
        byte[] frame = cByteQueue.poll();
        if (frame == null) {
            frame = BYTEQueue.poll();
        }
        if (frame == null) {
            return false;
        }
        mLastFrame = frame;
        // The timestamp counts frames, not the clock: at 25 fps frame 50 is at 2,000,000 µs. Each
        // double takes a slot of its own.
        mCore.encodeFrame(frame, mFrameIndex++ * 1000000L / Math.max(mFrameRate, 1));
        return true;
    }

    /** An RGBA Mat, scaled to the recording size, as NV12. */
    private byte[] toNV12(Mat rgba) {
        Mat src = rgba;
        if (rgba.cols() != mWidth || rgba.rows() != mHeight) {
            src = new Mat();
            Imgproc.resize(rgba, src, new Size(mWidth, mHeight));
        }
        Mat yuv = new Mat();
        // I420 is Y, then a quarter-size U plane, then V. The byte count below assumes an even
        // width and height.
        Imgproc.cvtColor(src, yuv, Imgproc.COLOR_RGBA2YUV_I420);
        byte[] i420 = new byte[mWidth * mHeight * 3 / 2];
        yuv.get(0, 0, i420);
        yuv.release();
        if (src != rgba) {
            src.release();
        }
        int ySize = mWidth * mHeight;
        int cSize = ySize / 4;
        byte[] nv12 = new byte[ySize * 3 / 2];
        System.arraycopy(i420, 0, nv12, 0, ySize);
        // NV12 interleaves U then V: for 640x480, ySize 307200 and cSize 76800.
        for (int i = 0; i < cSize; i++) {
            nv12[ySize + i * 2] = i420[ySize + i];
            nv12[ySize + i * 2 + 1] = i420[ySize + cSize + i];
        }
        return nv12;
    }
}

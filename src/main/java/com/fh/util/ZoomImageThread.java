/*
 * Frames handed to addData wait in an unbounded queue until run takes them one at a time. Each
 * frame is decoded, resized to the width and height given to the constructor, re-encoded as JPEG
 * at quality 90 and passed to the listener's onSuccess. Data that does not decode goes to onError,
 * and the loop moves on to the next frame. stopThread ends the loop, either through the flag or by
 * interrupting a waiting take.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fh.beans.StreamInfo;
import com.jieli.lib.stream.udp.IActionListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Scales the stream's JPEG frames to the screen size on its own thread and hands each scaled
 * frame (JPEG) to the listener.
 */
public class ZoomImageThread extends Thread {
    private final int width;
    private final int height;
    private final IActionListener<StreamInfo> listener;
    private final LinkedBlockingQueue<StreamInfo> queue = new LinkedBlockingQueue<>();
    /**
     * Volatile, so run on this thread sees the false written by stopThread from another thread.
     */
    private volatile boolean running = true;

    public ZoomImageThread(int screenWidth, int screenHeight, IActionListener<StreamInfo> listener) {
        super("ZoomImageThread");
        this.width = screenWidth;
        this.height = screenHeight;
        this.listener = listener;
    }

    public void addData(StreamInfo info) {
        queue.offer(info);
    }

    public void stopThread() {
        running = false;
        // The interrupt wakes a thread blocked in take, which then returns. A thread busy with a
        // frame finishes that frame, then sees running false and leaves the loop.
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            StreamInfo info;
            try {
                info = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            byte[] data = info.getData();
            Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (src == null) {
                listener.onError(-1, "not a picture");
                continue;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            listener.onSuccess(new StreamInfo(out.toByteArray()));
        }
    }
}

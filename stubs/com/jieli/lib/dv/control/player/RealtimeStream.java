package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.lib.dv.control.utils.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the drone's live stream (camera SDK stand-in).
 * Mode 0 (TCP): create(port, address) connects to the drone's stream port (2229, moved by
 * -Ddrone.port.2229). Mode 1 (UDP): create(port) binds that local port (2224 front, 2225 rear)
 * and the drone sends one frame per datagram to it.
 * Frame (both modes, big-endian): 'R' 'T', kind (1 = video, 2 = audio), type (0 = JPEG,
 * 1 = H.264, 2 = PCM), flag (1 = key frame), one reserved byte, int seq, long timestamp (ms),
 * int length, then length bytes of data. onVideo/onAudio run on the receiving thread;
 * onStateChanged (STATE_RECEIVING, STATE_STOPPED) and onError on the main thread.
 */
public class RealtimeStream {
    private static final String TAG = "RealtimeStream";
    public static final int STATE_RECEIVING = 1;
    public static final int STATE_STOPPED = 5;
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_TIMEOUT = 2;
    static final int HEADER = 22;

    private final int mode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean receiving;
    private volatile Socket socket;
    private volatile DatagramSocket datagram;
    private int soTimeout;
    private boolean deviceTimestamp = true;
    private volatile int frameRate = 30;
    private volatile int sampleRate = 8000;
    private int generation;

    public RealtimeStream(int mode) {
        this.mode = mode;
    }

    public void registerStreamListener(OnRealTimeListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unregisterStreamListener(OnRealTimeListener l) {
        listeners.remove(l);
    }

    public boolean isReceiving() {
        return receiving;
    }

    /** Mode 0: connects to the drone's stream port. */
    public synchronized boolean create(final int port, final String deviceAddress) {
        close();
        receiving = true;
        final int gen = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTcp(gen, deviceAddress, Constants.resolvePort(port));
            }
        }, "RealtimeStream-tcp").start();
        return true;
    }

    /** Mode 1: listens on the local UDP port. */
    public synchronized boolean create(int localPort) {
        close();
        final DatagramSocket d;
        try {
            d = new DatagramSocket(Constants.resolvePort(localPort));
        } catch (IOException e) {
            postError(ERROR_CONNECT, "bind " + localPort + ": " + e.getMessage());
            return false;
        }
        datagram = d;
        receiving = true;
        final int gen = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runUdp(gen, d);
            }
        }, "RealtimeStream-udp").start();
        return true;
    }

    public void setSoTimeout(int ms) {
        soTimeout = ms;
        try {
            if (socket != null) socket.setSoTimeout(ms);
            if (datagram != null) datagram.setSoTimeout(ms);
        } catch (IOException ignored) {
        }
    }

    /** false: timestamps are counted from the frame rate (video) or the sample rate (audio). */
    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    /** The stand-in needs no local ports: every frame goes to the listeners. */
    public void configure(int[] videoPorts, int[] audioPorts) {
    }

    /** The stand-in needs no size: the frames are handed on as they come. */
    public void setResolution(int w, int h) {
    }

    public void setFrameRate(int fps) {
        if (fps > 0) frameRate = fps;
    }

    public void setSampleRate(int rate) {
        if (rate > 0) sampleRate = rate;
    }

    public synchronized void close() {
        generation++;
        receiving = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (datagram != null) {
            datagram.close();
            datagram = null;
        }
    }

    public void release() {
        close();
        listeners.clear();
    }

    private void runTcp(int gen, String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            synchronized (this) {
                if (gen != generation) {
                    s.close();
                    return;
                }
                socket = s;
                if (soTimeout > 0) s.setSoTimeout(soTimeout);
            }
        } catch (IOException e) {
            ended(gen, ERROR_CONNECT, "connect " + host + ":" + port + ": " + e.getMessage());
            return;
        }
        postState(STATE_RECEIVING);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[HEADER];
            while (true) {
                in.readFully(header);
                ByteBuffer b = ByteBuffer.wrap(header);
                if (!isFrame(b)) {
                    throw new IOException("bad frame header");
                }
                byte[] data = new byte[b.getInt(HEADER - 4)];
                in.readFully(data);
                deliver(b, data);
            }
        } catch (SocketTimeoutException e) {
            ended(gen, ERROR_TIMEOUT, "no frame for " + soTimeout + " ms");
        } catch (IOException e) {
            ended(gen, 0, null);
        }
    }

    private void runUdp(int gen, DatagramSocket d) {
        postState(STATE_RECEIVING);
        DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
        try {
            if (soTimeout > 0) d.setSoTimeout(soTimeout);
            while (true) {
                d.receive(p);
                ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                if (p.getLength() < HEADER || !isFrame(b)) continue;
                byte[] data = new byte[Math.min(b.getInt(HEADER - 4), p.getLength() - HEADER)];
                System.arraycopy(p.getData(), HEADER, data, 0, data.length);
                deliver(b, data);
            }
        } catch (SocketTimeoutException e) {
            ended(gen, ERROR_TIMEOUT, "no frame for " + soTimeout + " ms");
        } catch (IOException e) {
            ended(gen, 0, null);
        }
    }

    private static boolean isFrame(ByteBuffer header) {
        return header.get(0) == 'R' && header.get(1) == 'T';
    }

    /** Hands one frame on; header is the frame's HEADER bytes (see the class comment). */
    private void deliver(ByteBuffer header, byte[] data) {
        int kind = header.get(2);
        int type = header.get(3);
        int flag = header.get(4);
        long seq = header.getInt(6) & 0xffffffffL;
        long ts = header.getLong(10);
        if (kind == 2) {
            long t = deviceTimestamp ? ts : seq * 1000L * 1024 / sampleRate;
            for (OnRealTimeListener l : listeners) l.onAudio(type, flag, data, seq, t);
        } else {
            long t = deviceTimestamp ? ts : seq * 1000L / frameRate;
            for (OnRealTimeListener l : listeners) l.onVideo(type, flag, data, seq, t);
        }
    }

    /** The stream ended by itself (drone closed it, timeout, error); close() ends it silently. */
    private void ended(int gen, int code, String message) {
        synchronized (this) {
            if (gen != generation) return;
            close();
        }
        Log.i(TAG, "stream ended " + (message == null ? "" : message));
        if (code != 0) postError(code, message);
        postState(STATE_STOPPED);
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener l : listeners) l.onStateChanged(state);
            }
        });
    }

    private void postError(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener l : listeners) l.onError(code, message);
            }
        });
    }
}

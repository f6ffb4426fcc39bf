package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The camera module's command client (camera SDK stand-in).
 * Wire (TCP: one JSON object per line; UDP: one JSON object per datagram), to the drone:
 * {"id":7,"op":"PUT","topic":"OPEN_RT_STREAM","params":{"w":"1280","h":"720",...}}
 * from the drone (a reply carries the id of its command, a notification has none):
 * {"id":7,"op":"NOTIFY","topic":"OPEN_RT_STREAM","errorType":0,"params":{...}}
 * A reply answers the command's SendResponse (1 when errorType is 0, else the errorType), then
 * every message reaches the OnNotifyListeners as a NotifyInfo. Both on the main thread.
 * The client sends CTP_KEEP_ALIVE every 5 s; 15 s without a message from the drone is a lost link.
 */
public class DeviceClient {
    private static final String TAG = "DeviceClient";
    public static final int MODE_TCP = 0;
    public static final int MODE_UDP = 1;
    private static final int KEEP_ALIVE_MS = 5000;
    private static final int LOST_MS = 15000;
    private static final int REPLY_TIMEOUT_MS = 5000;

    private final int mode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, SendResponse> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DeviceClient-keepalive");
            t.setDaemon(true);
            return t;
        }
    });
    private ScheduledFuture<?> keepAliveTask;
    private volatile Socket socket;
    private volatile DatagramSocket datagram;
    private volatile boolean connected;
    private volatile String address;
    private int generation;

    public DeviceClient(int mode) {
        this.mode = mode;
    }

    /** Connects on a worker thread; the result reaches the OnConnectStateListeners. */
    public synchronized void connect(final String address, final int port) {
        close();
        this.address = address;
        final int gen = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_UDP) {
                    runUdp(gen, address, Constants.resolvePort(port));
                } else {
                    runTcp(gen, address, Constants.resolvePort(port));
                }
            }
        }, "DeviceClient-" + gen).start();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getAddress() {
        return address;
    }

    /** Closes the link; a connected client reports STATE_DISCONNECTED. */
    public synchronized void close() {
        generation++;
        boolean was = connected;
        connected = false;
        stopKeepAlive();
        closeSockets();
        failPending();
        if (was) {
            postState(Constants.STATE_DISCONNECTED);
        }
    }

    /** Callers hold the lock. */
    private void closeSockets() {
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

    public void registerConnectStateListener(OnConnectStateListener l) {
        if (l != null && !stateListeners.contains(l)) stateListeners.add(l);
    }

    public void unregisterConnectStateListener(OnConnectStateListener l) {
        stateListeners.remove(l);
    }

    public void registerNotifyListener(OnNotifyListener l) {
        if (l != null && !notifyListeners.contains(l)) notifyListeners.add(l);
    }

    public void unregisterNotifyListener(OnNotifyListener l) {
        notifyListeners.remove(l);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send(cmd.getOperation(), cmd.getTopic(), cmd.getParams(), response);
    }

    public void tryToAccessDevice(String appVersion, SendResponse response) {
        send("PUT", "APP_ACCESS", params("ver", appVersion, "type", "1"), response);
    }

    public void tryToOpenRTStream(int cameraType, int format, int width, int height, int fps, SendResponse response) {
        send("PUT", cameraType == 1 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM",
                params("format", String.valueOf(format), "w", String.valueOf(width),
                        "h", String.valueOf(height), "fps", String.valueOf(fps)), response);
    }

    public void tryToCloseRTStream(int cameraType, SendResponse response) {
        send("PUT", cameraType == 1 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", null, response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("PUT", "VIDEO_CTRL", params("status", start ? "1" : "0"), response);
    }

    public void tryToTakePhoto(SendResponse response) {
        send("PUT", "PHOTO_CTRL", null, response);
    }

    public void tryToSaveCycVideo(SendResponse response) {
        send("PUT", "VIDEO_CYC_SAVEFILE", null, response);
    }

    /** Starts or ends the projection of the app's screen on the device. */
    public void tryToScreenShotTask(boolean on, int width, int height, int fps, SendResponse response) {
        send("PUT", "PROJECTION", params("status", on ? "1" : "0", "w", String.valueOf(width),
                "h", String.valueOf(height), "fps", String.valueOf(fps)), response);
    }

    public void tryToSetTimeWatermark(boolean on, SendResponse response) {
        send("PUT", "TIME_WATERMARK", params("status", on ? "1" : "0"), response);
    }

    public void tryToSetPhotoQuality(int quality, SendResponse response) {
        send("PUT", "PHOTO_QUALITY", params("qua", String.valueOf(quality)), response);
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        send("GET", cameraType == 1 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", null, response);
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private void send(String op, String topic, Map<String, String> params, final SendResponse response) {
        if (!connected) {
            respond(response, Code.NOT_CONNECTED);
            return;
        }
        final int id = ids.incrementAndGet();
        final byte[] data;
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("op", op);
            o.put("topic", topic);
            if (params != null && !params.isEmpty()) {
                o.put("params", new JSONObject(params));
            }
            data = (o.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            respond(response, Code.SEND_FAILED);
            return;
        }
        if (response != null) {
            pending.put(id, response);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendResponse r = pending.remove(id);
                    if (r != null) r.onResponse(Code.TIMEOUT);
                }
            }, REPLY_TIMEOUT_MS);
        }
        final int gen = generation;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(data);
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e.getMessage());
                    SendResponse r = pending.remove(id);
                    respond(r, Code.SEND_FAILED);
                    lost(gen);
                }
            }
        });
    }

    private void write(byte[] data) throws IOException {
        Socket s = socket;
        DatagramSocket d = datagram;
        if (s != null) {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
        } else if (d != null) {
            d.send(new DatagramPacket(data, data.length));
        } else {
            throw new IOException("closed");
        }
    }

    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            if (connected) send("PUT", "CTP_KEEP_ALIVE", null, null);
        }
    };

    private synchronized void stopKeepAlive() {
        if (keepAliveTask != null) {
            keepAliveTask.cancel(false);
            keepAliveTask = null;
        }
    }

    private void runTcp(int gen, String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            s.setSoTimeout(LOST_MS);
            synchronized (this) {
                if (gen != generation) {
                    s.close();
                    return;
                }
                socket = s;
                connected = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "connect " + host + ":" + port + ": " + e.getMessage());
            failed(gen);
            return;
        }
        onConnected();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                receive(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "read: " + e.getMessage());
        }
        lost(gen);
    }

    private void runUdp(int gen, String host, int port) {
        DatagramSocket d;
        try {
            d = new DatagramSocket();
            d.connect(InetAddress.getByName(host), port);
            synchronized (this) {
                if (gen != generation) {
                    d.close();
                    return;
                }
                datagram = d;
            }
            // the link counts as up when the drone answers this first keep-alive
            byte[] hello = "{\"op\":\"PUT\",\"topic\":\"CTP_KEEP_ALIVE\"}\n".getBytes(StandardCharsets.UTF_8);
            d.send(new DatagramPacket(hello, hello.length));
            d.setSoTimeout(3000);
            DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
            d.receive(p);
            synchronized (this) {
                if (gen != generation) return;
                connected = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "udp connect " + host + ":" + port + ": " + e.getMessage());
            failed(gen);
            return;
        }
        onConnected();
        try {
            d.setSoTimeout(LOST_MS);
            DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
            while (true) {
                d.receive(p);
                receive(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim());
            }
        } catch (IOException e) {
            Log.e(TAG, "udp read: " + e.getMessage());
        }
        lost(gen);
    }

    private void onConnected() {
        postState(Constants.STATE_CONNECTED);
        synchronized (this) {
            stopKeepAlive();
            if (!connected) return;
            keepAliveTask = timer.scheduleAtFixedRate(keepAlive, KEEP_ALIVE_MS, KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void failed(int gen) {
        synchronized (this) {
            if (gen != generation) return;
        }
        postState(Constants.STATE_CONNECT_FAILED);
    }

    /** The drone went away (not a close() of ours). */
    private void lost(int gen) {
        synchronized (this) {
            if (gen != generation) return;
            generation++;
            connected = false;
            closeSockets();
        }
        stopKeepAlive();
        failPending();
        postState(Constants.STATE_CONNECTION_LOST);
    }

    private void receive(String line) {
        if (line.isEmpty()) return;
        final int id;
        final NotifyInfo info;
        try {
            JSONObject o = new JSONObject(line);
            id = o.optInt("id", 0);
            Map<String, String> params = null;
            JSONObject p = o.optJSONObject("params");
            if (p != null) {
                params = new LinkedHashMap<>();
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, p.optString(k));
                }
            }
            info = new NotifyInfo(o.optString("topic"), o.optString("op", "NOTIFY"),
                    o.optInt("errorType", 0), params);
        } catch (Exception e) {
            Log.e(TAG, "bad message: " + line);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SendResponse r = id != 0 ? pending.remove(id) : null;
                if (r != null) {
                    r.onResponse(info.getErrorType() == Code.NONE ? Code.SUCCESS : info.getErrorType());
                }
                for (OnNotifyListener l : notifyListeners) {
                    l.onNotify(info);
                }
            }
        });
    }

    private void failPending() {
        for (Integer id : pending.keySet()) {
            respond(pending.remove(id), Code.NOT_CONNECTED);
        }
    }

    private void respond(final SendResponse r, final int code) {
        if (r == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                r.onResponse(code);
            }
        });
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) {
                    l.onStateChanged(state);
                }
            }
        });
    }
}

/*
 * Keeps one link to the drone per process, reached through getInstance, with one JSON object per
 * line. createClient closes any earlier link and starts a reader thread that connects with a
 * five-second timeout, turns each received line into a StateInfo and posts onConnected, onState
 * and finally onClosed to the main thread. A reader whose socket has since been replaced by a
 * newer createClient ends without any callback. sendCommand and requestStatus write only while the
 * link is active, and they queue each line on one sender thread so lines go out in call order.
 */
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.util.Dbug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The command socket of the other drone family (stand-in of com.jieli.lib.stream's CommandHub).
 * Wire: one JSON object per line over TCP.
 * App to drone: {"op":"SET","type":"1","cmd":"0035","param":"1"} (sendCommand) and
 * {"op":"GET","type":"1","cmd":"0001"} (requestStatus).
 * Drone to app: {"type":"1","cmd":"0001","param":["1","..."]}, handed to the Callback as a
 * StateInfo on the main thread. The port can be moved with -Ddrone.port.&lt;named&gt; (see Constants).
 */
public class CommandHub {
    private static final String TAG = "CommandHub";
    private static CommandHub instance;

    /** Link events, delivered on the main thread. */
    public interface Callback {
        void onConnected();

        void onState(StateInfo info);

        /** error: true when the link failed or was lost, false after closeClient(). */
        void onClosed(boolean error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile boolean active;
    private Callback callback;

    public static synchronized CommandHub getInstance() {
        if (instance == null) {
            instance = new CommandHub();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    /** Connects on a worker thread; the outcome reaches the callback on the main thread. */
    public synchronized void createClient(final String host, final int port, Callback cb) {
        closeClient();
        callback = cb;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, host, Constants.resolvePort(port));
            }
        }, "CommandHub-reader").start();
    }

    private void read(Socket s, String host, int port) {
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            active = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onConnected();
                }
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final StateInfo info = parse(line);
                if (info == null) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onState(info);
                    }
                });
            }
        } catch (IOException e) {
            Dbug.e(TAG, "link: " + e.getMessage());
        }
        final boolean lost;
        synchronized (this) {
            if (socket != s) {
                return;
            }
            lost = active || !s.isClosed();
            active = false;
            socket = null;
        }
        closeQuietly(s);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onClosed(lost);
            }
        });
    }

    static StateInfo parse(String line) {
        try {
            JSONObject o = new JSONObject(line);
            JSONArray arr = o.optJSONArray("param");
            String[] param = new String[arr == null ? 0 : arr.length()];
            for (int i = 0; i < param.length; i++) {
                param[i] = arr.getString(i);
            }
            return new StateInfo(o.optString("type"), o.optString("cmd"), param);
        } catch (Exception e) {
            Dbug.e(TAG, "bad line: " + line);
            return null;
        }
    }

    public void sendCommand(String type, String cmd, String param) {
        write("SET", type, cmd, param);
    }

    public void requestStatus(String type, String cmd) {
        write("GET", type, cmd, null);
    }

    private void write(String op, String type, String cmd, String param) {
        final Socket s = socket;
        if (s == null || !active) {
            Dbug.e(TAG, "not connected, drop " + cmd);
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("op", op);
            o.put("type", type);
            o.put("cmd", cmd);
            if (param != null) o.put("param", param);
            final byte[] line = (o.toString() + "\n").getBytes(StandardCharsets.UTF_8);
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = s.getOutputStream();
                        out.write(line);
                        out.flush();
                    } catch (IOException e) {
                        Dbug.e(TAG, "send: " + e.getMessage());
                        closeQuietly(s);
                    }
                }
            });
        } catch (Exception e) {
            Dbug.e(TAG, "send: " + e.getMessage());
        }
    }

    /** Closes the link; the callback then gets onClosed(false). */
    public synchronized void closeClient() {
        Socket s = socket;
        active = false;
        if (s != null) {
            closeQuietly(s);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}

package com.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.nortetix.rxdrone.MainApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The flight-control link: after startGpsUdp(period) it sends the latest control packet every
 * period ms over UDP to the drone (port PORT at the drone's address; -Ddrone.port.8090 moves it
 * for runs and tests) and hands each datagram the drone sends back to the registered
 * IGpsListeners on the main thread.
 */
public class UDPClientGPS {
    private static final String TAG = "UDPClientGPS";
    /** the drone's flight-control UDP port */
    public static final int PORT = 8090;
    /** the drone's address when the phone's gateway is not known */
    private static final String DRONE_IP = "192.168.80.1";

    private static UDPClientGPS instance;

    private final int port;
    private final List<IGpsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile byte[] rockerData;
    private volatile int period = 40;
    private volatile boolean paused;
    private volatile boolean update;
    private DatagramSocket socket;
    private Thread sendThread;

    public static synchronized UDPClientGPS getInstance() {
        if (instance == null) {
            instance = new UDPClientGPS(PORT);
        }
        return instance;
    }

    UDPClientGPS(int port) {
        this.port = port;
    }

    /** Starts the link, or only sets the period when it runs already. */
    public synchronized void startGpsUdp(int periodMs) {
        period = periodMs;
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            Dbug.e(TAG, "socket: " + e);
            deliverError(-1, String.valueOf(e.getMessage()));
            return;
        }
        paused = false;
        final DatagramSocket s = socket;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop(s);
            }
        }, "gps-udp-send");
        Thread receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop(s);
            }
        }, "gps-udp-receive");
        sendThread.start();
        receiveThread.start();
    }

    private void sendLoop(DatagramSocket s) {
        InetAddress address;
        int to = Integer.getInteger("drone.port." + port, port);
        try {
            address = InetAddress.getByName(AppUtils.getDroneAddress(namedAddress()));
        } catch (IOException e) {
            deliverError(-1, String.valueOf(e.getMessage()));
            return;
        }
        while (!s.isClosed()) {
            byte[] data = rockerData;
            if (data != null && !paused && !update) {
                try {
                    s.send(new DatagramPacket(data, data.length, address, to));
                } catch (IOException e) {
                    if (!s.isClosed()) {
                        Dbug.e(TAG, "send: " + e);
                    }
                }
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (!s.isClosed()) {
                    deliverError(-2, String.valueOf(e.getMessage()));
                }
                return;
            }
            final byte[] data = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IGpsListener l : listeners) {
                        l.onGpsResult(data);
                    }
                }
            });
        }
    }

    private void deliverError(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IGpsListener l : listeners) {
                    l.onError(code, msg);
                }
            }
        });
    }

    /** The phone's Wi-Fi gateway (the drone on its network), else DRONE_IP. */
    private static String namedAddress() {
        MainApplication app = MainApplication.getApplication();
        String gateway = app == null ? null : AppUtils.getWifiGatewayAddress(app);
        return TextUtils.isEmpty(gateway) || "0.0.0.0".equals(gateway) ? DRONE_IP : gateway;
    }

    /** The packet sent from now on. */
    public void setRockerData(byte[] data) {
        rockerData = data;
    }

    public void registerGpsUdpListener(IGpsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterGpsUdpListener(IGpsListener listener) {
        listeners.remove(listener);
    }

    public void releaseListener() {
        listeners.clear();
    }

    /** While true (a firmware update runs) no control packet is sent. */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops sending and receiving; startGpsUdp starts again. */
    public synchronized void disconnectGpsUdp() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    /** Disconnects and forgets the listeners and the packet. */
    public void closeGpsUdp() {
        disconnectGpsUdp();
        releaseListener();
        rockerData = null;
    }
}

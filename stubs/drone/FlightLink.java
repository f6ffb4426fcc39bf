package drone;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Drone stand-in helper: the flight controller. It receives the app's flight-control datagrams
 * (com.task.UDPClientGPS, default port 8090), prints them decoded when they change, flies a
 * pretend height from them, answers the GPS family's verify request, and sends telemetry 5 times
 * a second to whoever sent the last packet.
 * In (layouts documented in com.fh.util.Protocol1 and com.fh.util.ProtocolOfGPS):
 * 0x66 cmd N payload[N] xor  (cmd 0x01 control, 0x02 Quanzhi control, 0x08 short control);
 * 'F' 'H' 0 cmd lenLo lenHi payload sum  (cmd 0x64 verify request, 0x68 GPS control).
 * Out, telemetry (parsed by the flight screen's IGpsListener), 15 bytes:
 * 0x66 0x0F flags battery(percent) keys 0 0 0 0 0 0 heightHi heightLo(cm) xor(1..12) 0x99;
 * and, to a verify request, 'F' 'H' 1 0x64 16 0 payload[16] sum with payload[8..11] = receiver ID.
 */
final class FlightLink {
    private final DatagramSocket socket;
    private volatile boolean running = true;
    private volatile SocketAddress app;
    private volatile String lastControl;
    private volatile boolean airborne;
    private volatile int throttle = 128;
    private volatile double height;
    private volatile int battery = 100;
    private long lastTick = System.currentTimeMillis();
    private long batteryTick = System.currentTimeMillis();

    FlightLink(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(Drone.HOST, port));
        Drone.thread("control-receive", new Runnable() {
            @Override
            public void run() {
                receive();
            }
        });
        Drone.thread("telemetry", new Runnable() {
            @Override
            public void run() {
                telemetry();
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    double height() {
        return height;
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            app = p.getSocketAddress();
            byte[] data = new byte[p.getLength()];
            System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
            handle(data, "udp");
        }
    }

    /** Decodes one control packet (from UDP or from FLIGHT_CONTROL's DRONE_DATA). */
    void handle(byte[] d, String via) {
        String text;
        if (d.length >= 4 && (d[0] & 0xff) == 0x66) {
            text = control(d);
        } else if (d.length >= 7 && d[0] == 'F' && d[1] == 'H') {
            text = gps(d);
        } else {
            text = "unknown packet " + hex(d);
        }
        if (!text.equals(lastControl)) {
            lastControl = text;
            Drone.log("control (" + via + "): " + text);
        }
    }

    private String control(byte[] d) {
        int cmd = d[1] & 0xff;
        int n = d[2] & 0xff;
        if (d.length < 4 + n) return "short 0x66 packet " + hex(d);
        int xor = 0;
        for (int i = 1; i < 3 + n; i++) xor ^= d[i] & 0xff;
        String sum = xor == (d[3 + n] & 0xff) ? "" : " BAD CHECKSUM";
        int[] p = new int[n];
        for (int i = 0; i < n; i++) p[i] = d[3 + i] & 0xff;
        if ((cmd == 0x01 || cmd == 0x02) && n >= 13) {
            fly(p[2], p[7]);
            return String.format("%s ch1=%d ch2=%d ch3=%d ch4=%d trim1=%d trim2=%d trim4=%d flags1=0x%02X flags2=0x%02X modes=0x%02X speed=%d degree=%d%s",
                    cmd == 1 ? "control" : "quanzhi", p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10],
                    (p[11] << 8) | p[12], sum);
        }
        if (cmd == 0x08 && n >= 8) {
            fly(p[2], p[4]);
            return String.format("short ch1=%d ch2=%d ch3=%d ch4=%d flags1=0x%02X flags2=0x%02X modes=0x%02X speed=%d%s",
                    p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], sum);
        }
        return String.format("cmd 0x%02X payload %s%s", cmd, hex(java.util.Arrays.copyOfRange(d, 3, 3 + n)), sum);
    }

    private String gps(byte[] d) {
        int cmd = d[3] & 0xff;
        int len = (d[4] & 0xff) | ((d[5] & 0xff) << 8);
        if (d.length < 7 + len) return "short FH packet " + hex(d);
        if (cmd == 0x64) {
            reply(verifyReply());
            return "gps verify request (answered)";
        }
        if (cmd == 0x68 && len >= 10) {
            String[] names = {"none", "unlock", "take-off", "land", "stop", "return home", "calibrate"};
            int c = d[6] & 0xff;
            if (c == 2) fly(200, 0x01);
            if (c == 3 || c == 4) fly(128, 0x02);
            return String.format("gps command=%s trim1=%d trim2=%d trim4=%d headless=%d speed=%d rx=%02X%02X%02X%02X",
                    c < names.length ? names[c] : String.valueOf(c), d[7] & 0xff, d[8] & 0xff, d[9] & 0xff,
                    d[10] & 0xff, d[11] & 0xff, d[12] & 0xff, d[13] & 0xff, d[14] & 0xff, d[15] & 0xff);
        }
        return String.format("gps cmd 0x%02X len %d", cmd, len);
    }

    /** flags1: bit0 take-off, bit1 land, bit2 stop. */
    private synchronized void fly(int ch3, int flags1) {
        throttle = ch3;
        if ((flags1 & 0x01) != 0 && !airborne) {
            airborne = true;
            height = Math.max(height, 1.0);
        }
        if ((flags1 & 0x06) != 0) {
            airborne = false;
            height = 0;
        }
    }

    private static byte[] verifyReply() {
        byte[] f = new byte[23];
        f[0] = 'F';
        f[1] = 'H';
        f[2] = 1;
        f[3] = 0x64;
        f[4] = 16;
        f[6] = 1;          // hardware version 1
        f[10] = 1;         // software version 1
        f[14] = 0x12;      // receiver ID
        f[15] = 0x34;
        f[16] = 0x56;
        f[17] = 0x78;
        int sum = 0;
        for (int i = 2; i < 22; i++) sum += f[i] & 0xff;
        f[22] = (byte) sum;
        return f;
    }

    /** The telemetry frame for the current battery and height. */
    byte[] telemetryFrame() {
        int cm = (int) Math.round(height * 100);
        byte[] f = new byte[15];
        f[0] = 0x66;
        f[1] = 0x0F;
        f[2] = (byte) (airborne ? 1 : 0);
        f[3] = (byte) battery;
        f[11] = (byte) (cm >> 8);
        f[12] = (byte) cm;
        int xor = 0;
        for (int i = 1; i < 13; i++) xor ^= f[i] & 0xff;
        f[13] = (byte) xor;
        f[14] = (byte) 0x99;
        return f;
    }

    private void telemetry() {
        while (running) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            synchronized (this) {
                if (airborne) {
                    height = Math.max(0, Math.min(100, height + (throttle - 128) / 127.0 * (now - lastTick) / 1000.0));
                }
                lastTick = now;
                if (now - batteryTick > 30000 && battery > 0) {
                    battery--;
                    batteryTick = now;
                }
            }
            reply(telemetryFrame());
        }
    }

    private void reply(byte[] f) {
        SocketAddress to = app;
        if (to == null) return;
        try {
            socket.send(new DatagramPacket(f, f.length, to));
        } catch (IOException ignored) {
        }
    }

    void stop() {
        running = false;
        socket.close();
    }

    static String hex(byte[] d) {
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format("%02X", x & 0xff));
        return b.toString();
    }
}

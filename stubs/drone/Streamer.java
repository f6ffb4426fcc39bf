package drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Drone stand-in helper: the camera. It makes a plain placeholder JPEG (a solid field with a
 * lighter block; blue for the front camera, green for the rear one) and, while a stream is open,
 * sends it fps times a second to every app connected to the stream port (TCP) and, in UDP net
 * mode, to the app's UDP port. While recording it appends the same frames to the video file
 * (a Motion-JPEG stream: JPEG after JPEG).
 * Frame: 'R' 'T', kind (1 video), type (0 JPEG), flag (1 key frame), 0, int seq, long timestamp ms,
 * int length, data (big-endian; see RealtimeStream in the camera SDK stand-in).
 */
final class Streamer {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> jpegs = new HashMap<>();
    private final DatagramSocket udp;
    private volatile boolean running = true;
    private volatile boolean open;
    private volatile int camera;
    private volatile int width = 640;
    private volatile int height = 360;
    private volatile int fps = 25;
    private volatile InetSocketAddress udpTarget;
    private volatile OutputStream recording;
    private long seq;

    Streamer(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(Drone.HOST, port));
        udp = new DatagramSocket(new InetSocketAddress(Drone.HOST, 0));
        Drone.thread("rts-accept", new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        Drone.thread("rts-frames", new Runnable() {
            @Override
            public void run() {
                loop();
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    boolean isOpen() {
        return open;
    }

    int camera() {
        return camera;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    int fps() {
        return fps;
    }

    /** Opens (or changes) the stream; udpTarget is where UDP frames go, null for TCP only. */
    void open(int camera, int w, int h, int fps, InetSocketAddress udpTarget) {
        this.camera = camera;
        this.width = Math.max(16, Math.min(w > 0 ? w : 640, 3840));
        this.height = Math.max(16, Math.min(h > 0 ? h : 360, 2160));
        this.fps = Math.max(1, Math.min(fps > 0 ? fps : 25, 30));
        this.udpTarget = udpTarget;
        open = true;
    }

    void close() {
        open = false;
        udpTarget = null;
        for (Socket s : clients) {
            closeQuietly(s);
        }
        clients.clear();
    }

    void startRecording(OutputStream out) {
        recording = out;
    }

    void stopRecording() throws IOException {
        OutputStream out = recording;
        recording = null;
        if (out != null) out.close();
    }

    boolean isRecording() {
        return recording != null;
    }

    /** The placeholder picture at w x h for a camera (0 front, 1 rear). */
    synchronized byte[] jpeg(int camera, int w, int h) {
        String key = camera + ":" + w + "x" + h;
        byte[] data = jpegs.get(key);
        if (data == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(camera == 1 ? new Color(0x1B5E20) : new Color(0x0D47A1));
            g.fillRect(0, 0, w, h);
            g.setColor(camera == 1 ? new Color(0x81C784) : new Color(0x90CAF9));
            g.fillRect(w / 3, h / 3, w / 3, h / 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            data = out.toByteArray();
            jpegs.put(key, data);
        }
        return data;
    }

    private void accept() {
        while (running) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                Drone.log("stream: app connected from " + s.getRemoteSocketAddress());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void loop() {
        while (running) {
            long start = System.currentTimeMillis();
            if (open || recording != null) {
                byte[] data = jpeg(camera, width, height);
                if (open) send(data, start);
                OutputStream out = recording;
                if (out != null) {
                    try {
                        out.write(data);
                    } catch (IOException e) {
                        recording = null;
                    }
                }
            }
            long wait = 1000 / fps - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(5, wait));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(byte[] data, long timestamp) {
        ByteBuffer b = ByteBuffer.allocate(22);
        b.put((byte) 'R').put((byte) 'T').put((byte) 1).put((byte) 0).put((byte) 1).put((byte) 0);
        b.putInt((int) seq++).putLong(timestamp).putInt(data.length);
        byte[] header = b.array();
        for (Socket s : clients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(header);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                clients.remove(s);
                closeQuietly(s);
            }
        }
        InetSocketAddress target = udpTarget;
        if (target != null && header.length + data.length <= 65507) {
            byte[] packet = new byte[header.length + data.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(data, 0, packet, header.length, data.length);
            try {
                udp.send(new DatagramPacket(packet, packet.length, target));
            } catch (IOException ignored) {
            }
        }
    }

    void stop() {
        running = false;
        close();
        closeQuietly(server);
        udp.close();
        try {
            stopRecording();
        } catch (IOException ignored) {
        }
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}

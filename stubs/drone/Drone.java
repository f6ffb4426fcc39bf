/*
 * Plays the drone on loopback. start opens its servers, binding the command port to the same TCP
 * and UDP number and retrying when any free port was asked for; then daemon threads accept apps.
 * Each command line, whether it came over TCP or in a UDP datagram, is parsed by handle and
 * answered by answer under the Drone's lock, so the flip value, the recording file and the stream
 * change one message at a time. The hub port answers the other family's GET and SET lines by
 * command number. stop closes the sockets and services, and start calls it itself when opening
 * fails.
 */
package drone;

import com.jieli.lib.dv.control.utils.Code;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone stand-in: a plain Java program that plays the Wi-Fi camera drone on loopback
 * (127.0.0.1 only) for runs and tests. Run: see README ("Stand-ins under stubs/"); options as
 * arguments or in -Ddrone.args="--rear --ephemeral ...".
 * It answers the camera SDK stand-in's commands (com.jieli.lib.dv.control.DeviceClient: JSON lines
 * on TCP, or datagrams on UDP, port 3333) and sends its notifications; answers the other family's
 * CommandHub (com.jieli.lib.stream: JSON lines, port 8888); streams placeholder JPEG frames
 * (Streamer, TCP port 2229, or UDP to the app's port 2224/2225 in UDP net mode); receives the
 * flight-control packets and sends telemetry (FlightLink, UDP port 8090); serves its card over
 * HTTP (FileServer, port 8080); takes firmware over FTP (FtpService, port 21, into the card's
 * "firmware" folder).
 * In-process (tests): Drone d = Drone.start(Drone.Config.ephemeral()); d.publishPorts(); ... d.stop();
 * publishPorts() sets -Ddrone.port.&lt;named&gt;=&lt;actual&gt;, which the SDK stand-in reads.
 */
public class Drone {
    public static final String HOST = "127.0.0.1";
    /** the ports the app names */
    public static final int CTP_PORT = 3333;
    public static final int HUB_PORT = 8888;
    public static final int RTS_PORT = 2229;
    public static final int CONTROL_PORT = 8090;
    public static final int HTTP_PORT = 8080;
    public static final int UDP_FRONT_PORT = 2224;
    public static final int UDP_REAR_PORT = 2225;
    public static final int FTP_PORT = 21;

    /** What the drone is and which ports it takes (0 = any free port). */
    public static class Config {
        public int ctpPort = CTP_PORT;
        public int hubPort = HUB_PORT;
        public int rtsPort = RTS_PORT;
        public int controlPort = CONTROL_PORT;
        public int httpPort = HTTP_PORT;
        public int ftpPort = FTP_PORT;
        /** the app's UDP stream ports (UDP net mode) */
        public int udpFrontPort = UDP_FRONT_PORT;
        public int udpRearPort = UDP_REAR_PORT;
        /** the card's folder; null = a new temporary folder */
        public File card;
        public boolean allowAccess = true;
        public boolean rearCamera = false;
        public boolean sdcard = true;
        /** 0 = TCP stream, 1 = UDP stream */
        public int netMode = 0;
        /** the app also sends FLIGHT_CONTROL over the UDP command link */
        public boolean ctlTypeB = false;
        public String productType = "AC5401";
        public String firmwareVersion = "V1.0.0";
        public int frameRate = 25;

        public static Config ephemeral() {
            Config c = new Config();
            c.ctpPort = 0;
            c.hubPort = 0;
            c.rtsPort = 0;
            c.controlPort = 0;
            c.httpPort = 0;
            c.ftpPort = 0;
            return c;
        }
    }

    private final Config config;
    private ServerSocket ctpServer;
    private DatagramSocket ctpUdp;
    private ServerSocket hubServer;
    private Streamer streamer;
    private FlightLink flight;
    private FileServer files;
    private FtpService ftp;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> hubApps = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private volatile int flip;
    private volatile File videoFile;
    private int fileNumber;

    private Drone(Config config) {
        this.config = config;
    }

    public static Drone start(Config config) throws IOException {
        Drone d = new Drone(config);
        try {
            d.open();
        } catch (IOException e) {
            d.stop();
            throw e;
        }
        return d;
    }

    private void open() throws IOException {
        // the command port takes TCP and UDP at the same number
        for (int tries = 0; ; tries++) {
            ctpServer = new ServerSocket();
            ctpServer.bind(new InetSocketAddress(HOST, config.ctpPort));
            try {
                ctpUdp = new DatagramSocket(new InetSocketAddress(HOST, ctpServer.getLocalPort()));
                break;
            } catch (BindException e) {
                ctpServer.close();
                if (config.ctpPort != 0 || tries > 10) throw e;
            }
        }
        hubServer = new ServerSocket();
        hubServer.bind(new InetSocketAddress(HOST, config.hubPort));
        streamer = new Streamer(config.rtsPort);
        flight = new FlightLink(config.controlPort);
        File card = config.card != null ? config.card : Files.createTempDirectory("drone-card").toFile();
        new File(card, "DCIM/front").mkdirs();
        new File(card, "DCIM/rear").mkdirs();
        files = new FileServer(config.httpPort, card);
        startFtp();
        thread("ctp-accept", new Runnable() {
            @Override
            public void run() {
                acceptCtp();
            }
        });
        thread("ctp-udp", new Runnable() {
            @Override
            public void run() {
                receiveCtpUdp();
            }
        });
        thread("hub-accept", new Runnable() {
            @Override
            public void run() {
                acceptHub();
            }
        });
        log("up: command " + ctpServer.getLocalPort() + " (tcp+udp), hub " + hubServer.getLocalPort()
                + ", stream " + streamer.port() + ", control " + flight.port() + " (udp), http "
                + files.port() + ", card " + card);
    }

    /** Firmware upload over FTP (Apache FtpServer, provided dependency). */
    private void startFtp() throws IOException {
        ftp = new FtpService(config.ftpPort, new File(files.root(), "firmware"));
        ftp.start();
    }

    /** The actual port of a port the app names (3333, 8888, 2229, 8090, 8080, 21). */
    public int port(int named) {
        switch (named) {
            case CTP_PORT:
                return ctpServer.getLocalPort();
            case HUB_PORT:
                return hubServer.getLocalPort();
            case RTS_PORT:
                return streamer.port();
            case CONTROL_PORT:
                return flight.port();
            case HTTP_PORT:
                return files.port();
            case FTP_PORT:
                return ftp.getPort();
            default:
                return named;
        }
    }

    /** Tells the app in this JVM where the ports are: -Ddrone.port.&lt;named&gt;=&lt;actual&gt;. */
    public void publishPorts() {
        for (int named : new int[]{CTP_PORT, HUB_PORT, RTS_PORT, CONTROL_PORT, HTTP_PORT, FTP_PORT}) {
            System.setProperty("drone.port." + named, String.valueOf(port(named)));
        }
    }

    public File card() {
        return files.root();
    }

    /** The pretend height in metres. */
    public double height() {
        return flight.height();
    }

    public void stop() {
        running = false;
        for (Client c : clients) c.close();
        if (ctpServer != null) Streamer.closeQuietly(ctpServer);
        if (ctpUdp != null) ctpUdp.close();
        if (hubServer != null) Streamer.closeQuietly(hubServer);
        for (Socket s : hubApps) Streamer.closeQuietly(s);
        if (streamer != null) streamer.stop();
        if (flight != null) flight.stop();
        if (files != null) files.stop();
        if (ftp != null) ftp.stop();
        log("stopped");
    }

    /** Sends a notification (a message without id) to every app connected on the command port. */
    public void notifyApps(String topic, Map<String, String> params) {
        for (Client c : clients) {
            c.send(message(0, topic, 0, params));
        }
    }

    public static void main(String[] args) throws Exception {
        Config c = new Config();
        if (args.length == 0 && System.getProperty("drone.args") != null) {
            args = System.getProperty("drone.args").trim().split("\\s+");
        }
        for (String a : args) {
            String[] kv = a.split("=", 2);
            String v = kv.length > 1 ? kv[1] : "true";
            switch (kv[0]) {
                case "--rear": c.rearCamera = Boolean.parseBoolean(v); break;
                case "--no-sdcard": c.sdcard = !Boolean.parseBoolean(v); break;
                case "--refuse": c.allowAccess = !Boolean.parseBoolean(v); break;
                case "--udp-stream": c.netMode = Boolean.parseBoolean(v) ? 1 : 0; break;
                case "--card": c.card = new File(v); break;
                case "--ftp-port": c.ftpPort = Integer.parseInt(v); break;
                case "--ephemeral": c = copyPorts(Config.ephemeral(), c); break;
                default:
                    System.err.println("options: --rear --no-sdcard --refuse --udp-stream --card=DIR --ftp-port=N --ephemeral");
                    return;
            }
        }
        final Drone d = start(c);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                d.stop();
            }
        }));
        Thread.currentThread().join();
    }

    private static Config copyPorts(Config ports, Config c) {
        c.ctpPort = ports.ctpPort;
        c.hubPort = ports.hubPort;
        c.rtsPort = ports.rtsPort;
        c.controlPort = ports.controlPort;
        c.httpPort = ports.httpPort;
        c.ftpPort = ports.ftpPort;
        return c;
    }

    // ---- the command link (camera SDK's DeviceClient) ----

    /** One app on the command port, over TCP (socket) or UDP (address). */
    private final class Client {
        final Socket socket;
        final SocketAddress udp;

        Client(Socket socket, SocketAddress udp) {
            this.socket = socket;
            this.udp = udp;
        }

        String host() {
            return socket != null ? socket.getInetAddress().getHostAddress()
                    : ((InetSocketAddress) udp).getAddress().getHostAddress();
        }

        synchronized void send(String line) {
            byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
            try {
                if (socket != null) {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } else {
                    ctpUdp.send(new DatagramPacket(data, data.length, udp));
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            if (socket != null) Streamer.closeQuietly(socket);
        }
    }

    private void acceptCtp() {
        while (running) {
            final Socket s;
            try {
                s = ctpServer.accept();
            } catch (IOException e) {
                return;
            }
            final Client c = new Client(s, null);
            clients.add(c);
            log("command: app connected from " + s.getRemoteSocketAddress());
            thread("ctp-client", new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = in.readLine()) != null) {
                            handle(c, line);
                        }
                    } catch (IOException ignored) {
                    }
                    c.close();
                    log("command: app gone");
                }
            });
        }
    }

    private void receiveCtpUdp() {
        byte[] buf = new byte[65536];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ctpUdp.receive(p);
            } catch (IOException e) {
                return;
            }
            Client c = null;
            for (Client k : clients) {
                if (k.udp != null && k.udp.equals(p.getSocketAddress())) c = k;
            }
            if (c == null) {
                c = new Client(null, p.getSocketAddress());
                clients.add(c);
                log("command: app on udp " + p.getSocketAddress());
            }
            handle(c, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim());
        }
    }

    private static String message(int id, String topic, int errorType, Map<String, String> params) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (id != 0) m.put("id", id);
        m.put("op", "NOTIFY");
        m.put("topic", topic);
        m.put("errorType", errorType);
        if (params != null) m.put("params", params);
        return Json.write(m);
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private void handle(Client c, String line) {
        if (line.isEmpty()) return;
        Map<String, Object> msg;
        try {
            msg = Json.parseObject(line);
        } catch (RuntimeException e) {
            log("command: bad message " + line);
            return;
        }
        int id = msg.get("id") instanceof Number ? ((Number) msg.get("id")).intValue() : 0;
        String op = String.valueOf(msg.get("op"));
        String topic = String.valueOf(msg.get("topic"));
        Map<String, String> p = new LinkedHashMap<>();
        if (msg.get("params") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) msg.get("params")).entrySet()) {
                p.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        if (!"CTP_KEEP_ALIVE".equals(topic) && !"FLIGHT_CONTROL".equals(topic)) {
            log("command: " + op + " " + topic + (p.isEmpty() ? "" : " " + p));
        }
        synchronized (this) {
            answer(c, id, op, topic, p);
        }
    }

    private void reply(Client c, int id, String topic, int errorType, Map<String, String> params) {
        if (errorType != 0) log("command: " + topic + " refused, error " + errorType);
        c.send(message(id, topic, errorType, params));
    }

    /** The drone's answer to one command; error types as in the SDK's Code. */
    private void answer(Client c, int id, String op, String topic, Map<String, String> p) {
        switch (topic) {
            case "CTP_KEEP_ALIVE":
                reply(c, id, topic, 0, null);
                break;
            case "APP_ACCESS":
                if (!config.allowAccess) {
                    reply(c, id, topic, Code.ERROR_REFUSED, params("status", "0"));
                    break;
                }
                reply(c, id, topic, 0, params("status", "1"));
                c.send(message(0, "DEVICE_DESC", 0, params("product_type", config.productType,
                        "protocol_version", "1", "ctl_typeB", config.ctlTypeB ? "1" : "0",
                        "net_mode", String.valueOf(config.netMode), "rear_rotation", "0", "video_type", "0",
                        "photo_size", "3", "videc_save", "2", "firmware_version", config.firmwareVersion,
                        "body_state", "1", "plam_state", "1", "pano_state", "1", "bizhang_state", "0",
                        "uuid", "DRONE-" + Integer.toHexString(config.productType.hashCode()))));
                c.send(message(0, "DEVICE_SETTING", 0, params("front_format", "0",
                        "rear_view", config.rearCamera ? "1" : "0",
                        "front_rate", String.valueOf(config.frameRate), "rear_rate", String.valueOf(config.frameRate),
                        "front_sample_rate", "8000", "rear_sample_rate", "8000")));
                c.send(message(0, "SD_STATUS", 0, params("online", config.sdcard ? "1" : "0")));
                c.send(message(0, "VIDEO_CTRL", 0, params("status", streamer.isRecording() ? "1" : "0")));
                break;
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM":
            case "OPEN_FIX_RT_STREAM": {
                int camera = "OPEN_PULL_RT_STREAM".equals(topic) ? 1 : 0;
                if ("1".equals(p.get("change"))) {
                    camera = streamer.camera() == 1 || !config.rearCamera ? 0 : 1;
                }
                if (camera == 1 && !config.rearCamera) {
                    reply(c, id, topic, Code.ERROR_NO_REAR_CAMERA, null);
                    break;
                }
                InetSocketAddress udpTarget = config.netMode == 1
                        ? new InetSocketAddress(c.host(), camera == 1 ? config.udpRearPort : config.udpFrontPort) : null;
                streamer.open(camera, num(p, "w", 640), num(p, "h", 360), num(p, "fps", config.frameRate), udpTarget);
                reply(c, id, topic, 0, streamParams());
                break;
            }
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_FIX_RT_STREAM":
                // with two cameras the drone has the fixed (picture-in-picture) stream: closing it
                // when it is not open is no error; that is how the app asks whether it has one
                if (!streamer.isOpen() && !("CLOSE_FIX_RT_STREAM".equals(topic) && config.rearCamera)) {
                    reply(c, id, topic, Code.ERROR_NOT_OPEN, params("status", "0"));
                    break;
                }
                streamer.close();
                reply(c, id, topic, 0, params("status", "1"));
                break;
            case "PHOTO_CTRL": {
                if (!config.sdcard) {
                    reply(c, id, topic, Code.ERROR_NO_SDCARD, null);
                    break;
                }
                int camera = streamer.camera();
                String path = newFile(camera, "IMG_", ".JPG");
                byte[] jpeg = streamer.jpeg(camera, 1280, 720);
                try {
                    Files.write(new File(card(), path).toPath(), jpeg);
                } catch (IOException e) {
                    reply(c, id, topic, Code.ERROR_NO_SDCARD, null);
                    break;
                }
                reply(c, id, topic, 0, params("desc", describe(path, jpeg.length, 0)));
                break;
            }
            case "VIDEO_CTRL":
                if ("1".equals(p.get("status"))) {
                    if (!config.sdcard) {
                        reply(c, id, topic, Code.ERROR_NO_SDCARD, params("status", "0"));
                        break;
                    }
                    if (!streamer.isRecording()) {
                        String path = newFile(streamer.camera(), "VID_", ".MJPG");
                        try {
                            videoFile = new File(card(), path);
                            streamer.startRecording(new FileOutputStream(videoFile));
                        } catch (IOException e) {
                            reply(c, id, topic, Code.ERROR_NO_SDCARD, params("status", "0"));
                            break;
                        }
                    }
                    reply(c, id, topic, 0, params("status", "1", "path", "/" + relative(videoFile)));
                } else {
                    boolean was = streamer.isRecording();
                    try {
                        streamer.stopRecording();
                    } catch (IOException ignored) {
                    }
                    reply(c, id, topic, 0, params("status", "0"));
                    if (was) {
                        String path = "/" + relative(videoFile);
                        c.send(message(0, "VIDEO_FINISH", 0, params("status", "0",
                                "desc", describe(path, videoFile.length(), 0))));
                    }
                }
                break;
            case "VIDEO_CYC_SAVEFILE":
                reply(c, id, topic, streamer.isRecording() ? 0 : Code.ERROR_REFUSED, params("status", streamer.isRecording() ? "1" : "0"));
                break;
            case "PROJECTION":
            case "TIME_WATERMARK":
            case "WIFI_5G":
                reply(c, id, topic, 0, params("status", "1".equals(p.get("status")) ? "1" : "0"));
                break;
            case "PHOTO_QUALITY":
                reply(c, id, topic, 0, params("qua", String.valueOf(num(p, "qua", 2))));
                break;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST": {
                int camera = topic.startsWith("BEHIND") ? 1 : 0;
                if (camera == 1 && !config.rearCamera) {
                    reply(c, id, topic, Code.ERROR_NO_REAR_CAMERA, null);
                    break;
                }
                String path = "/DCIM/" + (camera == 1 ? "rear" : "front") + "/vf_list.txt";
                try {
                    writeList(camera, new File(card(), path));
                } catch (IOException e) {
                    reply(c, id, topic, Code.ERROR_NO_SDCARD, null);
                    break;
                }
                reply(c, id, topic, 0, params("type", "1", "path", path));
                break;
            }
            case "FLIGHT_CONTROL":
                try {
                    flight.handle(unhex(p.get("DRONE_DATA")), "command link");
                    reply(c, id, topic, 0, null);
                } catch (RuntimeException e) {
                    reply(c, id, topic, Code.ERROR_UNKNOWN_TOPIC, null);
                }
                break;
            case "FLIGHT_FLIP":
                if ("PUT".equals(op)) {
                    flip = num(p, "fsd", flip);
                }
                reply(c, id, topic, 0, params("fsd", String.valueOf(flip)));
                break;
            default:
                reply(c, id, topic, Code.ERROR_UNKNOWN_TOPIC, null);
                break;
        }
    }

    private Map<String, String> streamParams() {
        return params("status", "1", "format", "0", "w", String.valueOf(streamer.width()),
                "h", String.valueOf(streamer.height()), "fps", String.valueOf(streamer.fps()));
    }

    private synchronized String newFile(int camera, String prefix, String ext) {
        fileNumber++;
        return "/DCIM/" + (camera == 1 ? "rear" : "front") + "/" + prefix + String.format("%04d", fileNumber) + ext;
    }

    private String relative(File f) {
        return card().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** A file's description, as the app's JSonManager reads it. */
    private static String describe(String path, long size, int duration) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", path);
        m.put("size", size);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("duration", duration);
        return Json.write(m);
    }

    /** vf_list.txt: {"file_list":[description, ...]} of the camera's photos and videos. */
    private void writeList(int camera, File list) throws IOException {
        List<Object> items = new ArrayList<>();
        File[] all = list.getParentFile().listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.getName().startsWith("IMG_") || f.getName().startsWith("VID_")) {
                    items.add(Json.parse(describe("/" + relative(f), f.length(), 0)));
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("file_list", items);
        Files.write(list.toPath(), Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] unhex(String s) {
        byte[] d = new byte[s.length() / 2];
        for (int i = 0; i < d.length; i++) d[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return d;
    }

    // ---- the other family's command link (CommandHub) ----

    private void acceptHub() {
        while (running) {
            final Socket s;
            try {
                s = hubServer.accept();
            } catch (IOException e) {
                return;
            }
            hubApps.add(s);
            log("hub: app connected from " + s.getRemoteSocketAddress());
            thread("hub-client", new Runnable() {
                @Override
                public void run() {
                    hub(s);
                }
            });
        }
    }

    /** GET 0001: access ("1" allowed), 0027: card ["1"|"0", "sd0"], 0009: the version text; SET 0035: start the upgrade. */
    private void hub(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                Map<String, Object> m;
                try {
                    m = Json.parseObject(line);
                } catch (RuntimeException e) {
                    log("hub: bad message " + line);
                    continue;
                }
                String cmd = String.valueOf(m.get("cmd"));
                log("hub: " + m.get("op") + " " + cmd + (m.get("param") != null ? " " + m.get("param") : ""));
                List<String> param;
                switch (cmd) {
                    case "0001":
                        param = Arrays.asList(config.allowAccess ? "1" : "0");
                        break;
                    case "0027":
                        param = Arrays.asList(config.sdcard ? "1" : "0", "sd0");
                        break;
                    case "0009":
                        param = Arrays.asList("firmware_version=" + config.firmwareVersion + "\nproduct_type=" + config.productType);
                        break;
                    case "0035":
                        log("hub: firmware upgrade requested");
                        param = Arrays.asList("1");
                        break;
                    default:
                        param = Arrays.asList("-1");
                        break;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("type", m.get("type"));
                r.put("cmd", cmd);
                r.put("param", param);
                out.write((Json.write(r) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
        hubApps.remove(s);
        Streamer.closeQuietly(s);
    }

    // ---- helpers ----

    static void thread(String name, Runnable r) {
        Thread t = new Thread(r, "drone-" + name);
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        System.out.println("[drone] " + s);
    }
}

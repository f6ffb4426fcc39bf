package drone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Drone stand-in helper: the drone's card over HTTP (default port 8080, GET only), as the app
 * downloads photos, videos and the file lists (http://drone:8080/DCIM/front/IMG_0001.JPG).
 * The card is a folder (a fresh temporary one unless the config names one).
 */
final class FileServer {
    private final HttpServer server;
    private final File root;

    FileServer(int port, final File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(Drone.HOST, port), 8);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    File root() {
        return root;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = URI.create(ex.getRequestURI().toString()).getPath();
            File f = new File(root, path).getCanonicalFile();
            // A method other than GET or HEAD gets a bare 405 here with no Allow header, whereas
            // HTTP requires an origin server's 405 to list the allowed methods in Allow.
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            if (!f.getPath().startsWith(root.getCanonicalPath()) || !f.isFile()) {
                Drone.log("http: 404 " + path);
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String name = f.getName().toLowerCase();
            String type = name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".txt") || name.endsWith(".json") ? "text/plain; charset=utf-8"
                    : "application/octet-stream";
            ex.getResponseHeaders().set("Content-Type", type);
            byte[] data = Files.readAllBytes(f.toPath());
            Drone.log("http: 200 " + path + " (" + data.length + " bytes)");
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, data.length);
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        } finally {
            ex.close();
        }
    }

    void stop() {
        server.stop(0);
    }
}

package drone;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Drone stand-in: the drone's FTP server, which takes firmware uploads (Apache FtpServer).
 * Listens on loopback only; anonymous login may write, files land in the given folder.
 * Port 0 picks a free port (see getPort after start).
 */
public class FtpService {
    private final int port;
    private final File dir;
    private FtpServer server;
    private Listener listener;

    public FtpService(int port, File dir) {
        this.port = port;
        this.dir = dir;
    }

    public synchronized void start() throws IOException {
        dir.mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(dir.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        try {
            serverFactory.getUserManager().save(user);
            server = serverFactory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        System.out.println("drone ftp: 127.0.0.1:" + getPort() + " -> " + dir);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** the port it listens on */
    public int getPort() {
        return listener.getPort();
    }

    public File getDir() {
        return dir;
    }
}

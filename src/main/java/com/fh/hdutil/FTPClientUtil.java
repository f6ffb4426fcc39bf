package com.fh.hdutil;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.fh.util.Dbug;
import com.nortetix.rxdrone.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a firmware file from the app's assets to the drone's FTP server.
 */
public class FTPClientUtil {
    private static final String TAG = "FTPClientUtil";
    /** the upload result text, read by the screens' handlers */
    public static final int MSG_UPDATE_OTA = 0x104;
    /** the drone's FTP server by choose type: 0 the 192.168.8.1 family, otherwise the HD family */
    private static final String FTP_HOST = "192.168.8.1";
    /**
     * The HD family's FTP server; FTP_HOST is used when chooseType is 0.
     */
    private static final String FTP_HOST_HD = "192.168.80.1";
    /** the system property "drone.port.21" overrides it (runs and tests) */
    private static final int FTP_PORT = 21;
    private static final String FTP_USER = "anonymous";
    private static final String FTP_PASSWORD = "";

    private static FTPClientUtil instance;
    private int chooseType;

    public static synchronized FTPClientUtil getInstance() {
        if (instance == null) {
            instance = new FTPClientUtil();
        }
        return instance;
    }

    public void setChooseType(int type) {
        chooseType = type;
    }

    /**
     * Stores assets/fileName in remoteDir ("" for the login folder) and posts MSG_UPDATE_OTA with the text
     * of upload_file_success or upload_file_failed to handler. Runs on a worker thread.
     */
    public boolean uploadFile(String fileName, String remoteDir, Handler handler, Context context) {
        boolean ok = false;
        FTPClient ftp = new FTPClient();
        // Limits only connecting; no timeout is set for the login or the transfer.
        ftp.setConnectTimeout(5000);
        // The asset is opened before connecting. A missing asset throws IOException and the upload
        // is reported as failed.
        try (InputStream in = context.getAssets().open(fileName)) {
            String host = AppUtils.getDroneAddress(chooseType == 0 ? FTP_HOST : FTP_HOST_HD);
            // Uses the port from the property "drone.port.21" when set, else 21.
            ftp.connect(host, Integer.getInteger("drone.port." + FTP_PORT, FTP_PORT));
            // Anonymous login with an empty password. A non-positive greeting or a refused login
            // leaves ok false.
            if (FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.login(FTP_USER, FTP_PASSWORD)) {
                // Binary mode keeps the firmware bytes unaltered. Passive mode has the phone open
                // the data connection.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.enterLocalPassiveMode();
                // An empty remoteDir stores in the login folder; a folder that cannot be entered
                // means nothing is stored.
                if (TextUtils.isEmpty(remoteDir) || ftp.changeWorkingDirectory(remoteDir)) {
                    ok = ftp.storeFile(fileName, in);
                }
                ftp.logout();
            }
        } catch (IOException e) {
            Dbug.e(TAG, "uploadFile " + fileName + ": " + e);
        } finally {
            // Runs after any failure too, so the control connection is always closed; errors on
            // close are ignored.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ignored) {
                }
            }
        }
        Dbug.i(TAG, "uploadFile " + fileName + " ok=" + ok);
        // Posted for success and failure alike, after disconnecting; handler must not be null.
        handler.obtainMessage(MSG_UPDATE_OTA,
                context.getString(ok ? R.string.upload_file_success : R.string.upload_file_failed)).sendToTarget();
        return ok;
    }
}

package com.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.utils.Constants;
import com.nortetix.bean.FileInfo;
import com.nortetix.bean.MediaTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Worker thread for the drone's photos: downloads a file from the drone's HTTP server
 * (port 8080) into VERSION_PATH/&lt;front|rear&gt;/Download, or deletes that downloaded copy,
 * one task at a time, and reports each result to the UI handler.
 */
public class MediaTask extends HandlerThread implements Handler.Callback {
    private static final String TAG = "MediaTask";
    /** to the UI handler: arg1 1 = downloaded, 0 = failed; obj = the local path */
    public static final int MSG_DOWNLOAD_RESULT = 83;
    /** to the UI handler: arg1 1 = deleted, 0 = failed; obj = the local path */
    public static final int MSG_DELETE_RESULT = 84;
    private static final int MSG_START_TASK = 80;
    private static final int HTTP_PORT = 8080;
    private static final int TIMEOUT_MS = 5000;

    private volatile Handler mUIHandler;
    private Handler mTaskHandler;
    private volatile boolean mStopTask;

    public MediaTask(Context context, String name) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /** Queues the task; tasks run in the order they come. */
    public void tryToStartTask(MediaTaskInfo info) {
        // Cleared first, so a task queued after a stop still runs.
        mStopTask = false;
        getTaskHandler().obtainMessage(MSG_START_TASK, info).sendToTarget();
    }

    /** Drops the queued tasks and ends the running one. */
    public void tryToStopTask() {
        mStopTask = true;
        // Removes only the queued tasks; the running download sees mStopTask at its next read.
        getTaskHandler().removeMessages(MSG_START_TASK);
    }

    /** Stops the tasks; no more results reach the UI handler. */
    public void release() {
        tryToStopTask();
        // Cleared after the stop; a task already reporting has read the handler and may still send
        // one result.
        mUIHandler = null;
    }

    /**
     * getLooper() waits for the thread's looper, so start() must have been called before the first
     * task.
     */
    private synchronized Handler getTaskHandler() {
        if (mTaskHandler == null) {
            mTaskHandler = new Handler(getLooper(), this);
        }
        return mTaskHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other messages are left to the handler's default handling.
        if (msg.what != MSG_START_TASK) {
            return false;
        }
        MediaTaskInfo task = (MediaTaskInfo) msg.obj;
        FileInfo info = task.getInfo();
        String dir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        String localPath = dir + File.separator + AppUtils.getDownloadFilename(info);
        if (task.getOp() == MediaTaskInfo.OP_DELETE) {
            File file = new File(localPath);
            // A file that is already gone counts as deleted.
            report(MSG_DELETE_RESULT, !file.exists() || file.delete(), localPath);
        } else {
            report(MSG_DOWNLOAD_RESULT, download(info.getPath(), localPath), localPath);
        }
        return true;
    }

    /** The drone's file at remotePath into localPath; false when it failed or was stopped. */
    private boolean download(String remotePath, String localPath) {
        String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), Constants.resolvePort(HTTP_PORT), remotePath);
        // Written to localPath + ".part" and renamed when complete, so localPath only ever holds a
        // whole file.
        File part = new File(localPath + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Anything but 200 fails, with nothing written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Dbug.e(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read of up to 8 KB, so a stop takes effect within one
                    // read or its 5 s timeout.
                    if (mStopTask) {
                        Dbug.w(TAG, "download stopped: " + url);
                        return false;
                    }
                    out.write(buf, 0, n);
                }
            }
            return part.renameTo(new File(localPath));
        } catch (IOException e) {
            Dbug.e(TAG, "download " + url + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Removes what a failed or stopped download left; after the rename there is no part
            // file left.
            part.delete();
        }
    }

    private void report(int what, boolean ok, String path) {
        Handler ui = mUIHandler;
        if (ui != null) {
            // arg1 1 for success, 0 for failure; obj is the local path.
            ui.obtainMessage(what, ok ? 1 : 0, 0, path).sendToTarget();
        }
    }
}

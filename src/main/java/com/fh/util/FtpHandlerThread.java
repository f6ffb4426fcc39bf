package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.nortetix.rxdrone.MainApplication;

/**
 * Background thread of the settings screen; it keeps the screen's UI handler. The firmware upload
 * does not run here: SettingFirmwareUploadRunnable runs it on its own thread and posts the results
 * itself.
 */
public class FtpHandlerThread extends HandlerThread {
    private Handler mUIHandler;

    /**
     * name becomes the thread's name; context and application are not kept.
     */
    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }
}

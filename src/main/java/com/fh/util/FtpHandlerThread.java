package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.nortetix.rxdrone.MainApplication;

/**
 * Background thread of the settings screen; it keeps the UI handler that results are posted to
 * (0x100 upload finished, 0x101 upload failed, 0x104 upload status text).
 */
public class FtpHandlerThread extends HandlerThread {
    private final Context mContext;
    private final MainApplication mApplication;
    private Handler mUIHandler;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
        mContext = context;
        mApplication = application;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }
}

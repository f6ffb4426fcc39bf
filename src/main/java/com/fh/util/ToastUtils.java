package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from anywhere: init once with the application context; calls from other threads
 * are posted to the main thread.
 */
public class ToastUtils {
    private static Context mContext;
    private static Toast mToast;
    private static Handler mHandler;

    public static void init(Context context) {
        // Holding the application context keeps this static field from holding on to an activity.
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId) {
        // Before init, messages are dropped without a word.
        if (mContext == null) return;
        show(mContext.getString(resId));
    }

    public static void show(final String msg) {
        if (mContext == null) return;
        // Off the main thread, the call re-posts itself; the posted call then passes this check.
        // This way mToast is only ever touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
            return;
        }
        // A new message replaces the one on screen.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}

package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Replacement for OpenCV's base loader callback (gone from the served OpenCV). Subclasses handle
 * SUCCESS; any other status is a failed initialisation: it is logged and an activity given as
 * the context is finished, since it cannot work without OpenCV.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "OpenCVLoader";
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status == SUCCESS) {
            return;
        }
        Log.e(TAG, "OpenCV initialisation failed, status " + status);
        // OpenCV shows an error dialog before finishing; this finishes at once and only logs.
        if (mAppContext instanceof Activity) {
            ((Activity) mAppContext).finish();
        }
    }
}

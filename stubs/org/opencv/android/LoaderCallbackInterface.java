package org.opencv.android;

/**
 * Replacement for OpenCV's loader callback (gone from the served OpenCV): the status an
 * OpenCV initialisation reports.
 */
public interface LoaderCallbackInterface {
    /** OpenCV is loaded and ready */
    int SUCCESS = 0;

    /**
     * OpenCV's interface also declares onPackageInstall, absent here.
     */
    void onManagerConnected(int status);
}

package com.fh.hdutil;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its own storage; set by initPath (no trailing separator).
 */
public class PathUtil {
    /** photos and recordings */
    public static String DCIM_PATH;
    /** detection model files */
    public static String DETE_PATH;
    /** logs and test media */
    public static String LOG_PATH;
    /** files downloaded from the drone, by camera */
    public static String VERSION_PATH;

    public static void initPath(Context context) {
        // Null when shared storage is unavailable; the app's internal files folder is used
        // instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // All four paths stay null until initPath runs.
        DCIM_PATH = mkdir(root, "DCIM");
        DETE_PATH = mkdir(root, "dete");
        LOG_PATH = mkdir(root, "log");
        VERSION_PATH = mkdir(root, "device");
    }

    private static String mkdir(File root, String name) {
        File dir = new File(root, name);
        // The result of mkdirs is ignored; the path is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

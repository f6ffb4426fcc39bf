package com.Util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Files of the album: deleting them and telling the phone's media store about them.
 */
public class FileUtil {

    /**
     * A null path is ignored, and so is a path that is a folder or does not exist. The result of
     * delete is not checked.
     */
    public static void deleteFileWithPath(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Removes the file's entry from the media store (videos when isVideo, else images). */
    public static void deleteVideoInAlbum(Context context, String path, boolean isVideo) {
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // DATA must equal path exactly, so path has to be the string the media store recorded. The
        // number of deleted rows is discarded.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /** Has the media scanner add the file (mime e.g. "image/jpeg", "video/mp4"). */
    public static void notifyUpdate(Context context, File file, String mime) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    /** Scans the folder's videos (.mp4) when isVideo, else its photos (.jpg), on a connected scanner. */
    public static void scanFile(MediaScannerConnection connection, String dir, boolean isVideo) {
        // listFiles gives null for a missing or unreadable folder. That case, a null dir and a
        // disconnected scanner all return without scanning.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (connection == null || !connection.isConnected() || files == null) {
            return;
        }
        for (File file : files) {
            // Locale.US keeps lower-casing independent of the user's language, so ".JPG" and
            // ".MP4" match too.
            String name = file.getName().toLowerCase(Locale.US);
            if (isVideo && name.endsWith(".mp4")) {
                connection.scanFile(file.getAbsolutePath(), "video/mp4");
            } else if (!isVideo && name.endsWith(".jpg")) {
                connection.scanFile(file.getAbsolutePath(), "image/jpeg");
            }
        }
    }
}

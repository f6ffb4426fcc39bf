/*
 * Finds local audio, photo and video files and keeps the results in static lists that callers read
 * through the getters. scan starts the service with the scan command. onStartCommand then runs
 * scanAll on a new thread, broadcasts ACTION_SCAN_DONE to this app's own package once all three
 * lists are replaced, and stops. Each list is built privately and swapped in whole, so a reader
 * sees either an old list or a new one, never one that is half filled.
 */
package com.videooperate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.videooperate.bean.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The scan of local media: the songs in the phone's music folders (for MusicLibraryActivity)
 * and the photos and videos in the camera folder (for AlbumListActivity). CMD_SCAN (2002) runs
 * it on a worker thread; the results stay here and ACTION_SCAN_DONE tells the screens.
 */
public class ScanLocationService extends Service {
    private static final String TAG = "ScanLocationService";
    public static final String ACTION_SCAN_DONE = "com.videooperate.service.scanlocation.done";
    public static final int CMD_SCAN = 2002;
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov");

    /**
     * Volatile so the list assigned on the worker thread is visible to readers on other threads.
     */
    private static volatile List<Song> sSongs = new ArrayList<>();
    private static volatile List<String> sPhotos = new ArrayList<>();
    private static volatile List<String> sVideos = new ArrayList<>();

    public static List<Song> getSongs() {
        return sSongs;
    }

    /** paths of the camera folder's photos, newest first */
    public static List<String> getPhotos() {
        return sPhotos;
    }

    /** paths of the camera folder's videos, newest first */
    public static List<String> getVideos() {
        return sVideos;
    }

    /** Asks for a new scan. */
    public static void scan(Context context) {
        Intent intent = new Intent("com.videooperate.service.scanlocation");
        intent.setClass(context, ScanLocationService.class);
        intent.putExtra("cmd", CMD_SCAN);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or another cmd value starts no scan; that start request just stops.
        if (intent != null && intent.getIntExtra("cmd", 0) == CMD_SCAN) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanAll();
                    // Sent only after all three lists are assigned, so receivers can read every
                    // getter.
                    sendBroadcast(new Intent(ACTION_SCAN_DONE).setPackage(getPackageName()));
                    // Stopping by startId keeps the service alive if a newer scan request has come
                    // in.
                    stopSelf(startId);
                }
            }, "scan_location").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scanAll() {
        List<File> songFiles = new ArrayList<>();
        // Music, Downloads and the app's own music folder are searched together with their
        // subfolders.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), AUDIO, songFiles, true);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AUDIO, songFiles, true);
        collect(getExternalFilesDir(Environment.DIRECTORY_MUSIC), AUDIO, songFiles, true);
        List<Song> songs = new ArrayList<>();
        for (File file : songFiles) {
            String name = file.getName();
            // collect keeps only names with a dot after the first character, so lastIndexOf is
            // never -1 here; "Live.Intro.mp3" becomes "Live.Intro".
            songs.add(new Song(name.substring(0, name.lastIndexOf('.')), file.getAbsolutePath(), duration(file)));
        }
        // Songs are published before the camera scan, so for a while getSongs is new while
        // getPhotos and getVideos are still old.
        sSongs = songs;

        File camera = new File(AppUtils.getCameraPath());
        List<File> photos = new ArrayList<>();
        List<File> videos = new ArrayList<>();
        collect(camera, PHOTO, photos, false);
        collect(camera, VIDEO, videos, false);
        sPhotos = newestFirst(photos);
        sVideos = newestFirst(videos);
        Dbug.i(TAG, "songs " + songs.size() + ", photos " + photos.size() + ", videos " + videos.size());
    }

    private static void collect(File dir, List<String> extensions, List<File> out, boolean deep) {
        // getExternalFilesDir can give null, and listFiles gives null for a missing or unreadable
        // folder; either way the folder is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (deep) {
                    collect(file, extensions, out, true);
                }
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 drops names without a dot and names like ".mp3"; "Clip.MP4" matches as
            // "mp4".
            if (dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                out.add(file);
            }
        }
    }

    private static List<String> newestFirst(List<File> files) {
        // Sorts the given list in place, largest lastModified first, then copies out the absolute
        // paths.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** the song's length in ms, 0 when the file does not say */
    private static int duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration tag gives 0; text that is not a number throws into the catch,
            // which also gives 0.
            return ms == null ? 0 : Integer.parseInt(ms);
        } catch (Exception e) {
            Dbug.w(TAG, "no duration for " + file + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

/*
 * Runs VideoManager.mergeLocationVideo on fake media registered with ShadowMediaExtractor and
 * waits for its Callback. Merging a known video and song must report success with the output path
 * and write the video samples followed by the song's audio. Merging an unknown video must report
 * failure, create no output and leave the earlier output alone.
 */
package com.videooperate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.os.Looper;

import com.videooperate.bean.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    /**
     * Each callback becomes one string; onProgress is not recorded, so progress never ends the
     * wait.
     */
    private final List<String> calls = new ArrayList<>();
    private final VideoManager.Callback callback = new VideoManager.Callback() {
        @Override
        public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
            calls.add("success " + composeVideoUrl + " " + outputVideoUrl);
        }

        @Override
        public void onFailure() {
            calls.add("failure");
        }

        @Override
        public void onProgress() {
        }
    };

    /**
     * Polls up to 500 rounds of 10 ms, about 5 s, idling the main looper so results posted there
     * run; on timeout it returns quietly and the next get(0) throws.
     */
    private void awaitCall() throws InterruptedException {
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void songGoesUnderTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getFilesDir();
        String video = new File(dir, "REC_1.mp4").getPath();
        String song = new File(dir, "song.m4a").getPath();
        String out = new File(dir, "REC_2.mp4").getPath();
        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // 2,000,000 microseconds is 2 s.
        videoFormat.setLong(MediaFormat.KEY_DURATION, 2000000);
        // The video's samples are 1 1 1 and the audio's 2 2, so the output bytes show which track
        // each came from.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), videoFormat, new byte[]{1, 1, 1});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{2, 2});

        VideoManager.getInstance(app, callback).mergeLocationVideo(new Song("song", song, 3000), video, out, false);
        awaitCall();
        // The second path in the success call comes back null.
        assertEquals("success " + out + " null", calls.get(0));
        // the host's muxer writes the samples as they come: video then the song's audio
        assertEquals("[1, 1, 1, 2, 2]", java.util.Arrays.toString(Files.readAllBytes(new File(out).toPath())));

        calls.clear();
        // This path was never registered, so the extractor finds no tracks in it.
        String missing = new File(dir, "none.mp4").getPath();
        String out2 = new File(dir, "REC_3.mp4").getPath();
        VideoManager.getInstance(app, callback).mergeLocationVideo(new Song("song", song, 3000), missing, out2, false);
        awaitCall();
        assertEquals("failure", calls.get(0));
        // A failed merge leaves no output file and does not touch the first merge's file.
        assertFalse(new File(out2).exists());
        assertTrue(new File(out).isFile());
    }
}

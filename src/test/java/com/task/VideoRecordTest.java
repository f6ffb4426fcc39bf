/*
 * Records H.264 samples through VideoRecord and checks the MP4 it leaves. The listener must hear
 * prepared and then the saved path; a frame before the first key frame is dropped, a second close
 * is not reported again, and writes after close fail.
 */
package com.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fh.hdutil.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Local recording of the H.264 stream into an MP4 (on the host's muxer). */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {
    /**
     * Used as one key-frame sample and one following-frame sample in the checks below.
     */
    private static final byte[] KEY = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80,
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
    private static final byte[] P = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x22, 0x11};

    private final List<String> events = new ArrayList<>();

    @Test
    public void recordingWritesFramesAndReportsStop() {
        PathUtil.initPath(RuntimeEnvironment.getApplication());
        VideoRecord record = new VideoRecord();
        record.setAddMusic(false);
        record.setResolution(1280, 720);
        record.prepare(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onStop(String oldName) {
                events.add(oldName);
            }

            @Override
            public void onError(String message) {
                events.add("error " + message);
            }
        });

        // The dropped frame still makes write return true.
        assertTrue(record.write(1, P)); // before the first key frame: left out
        assertTrue(record.write(1, KEY));
        assertTrue(record.write(1, P));
        record.close();
        record.close(); // the screen's onStop closes again: reported once

        assertEquals(2, events.size());
        assertEquals("prepared", events.get(0));
        File file = new File(events.get(1));
        assertTrue(file.getPath().startsWith(PathUtil.DCIM_PATH + "/REC_"));
        // 32 bytes: the 24 of KEY and the 8 of the one P after it, written by the host muxer as
        // they are.
        assertEquals(KEY.length + P.length, file.length());
        // Once closed, the recorder refuses writes.
        assertEquals(false, record.write(1, P));
    }
}

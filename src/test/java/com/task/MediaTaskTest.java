/*
 * Runs MediaTask against a Drone started with an ephemeral config, whose card gets one photo,
 * while the shared ClientManager client is connected to it. The task's own thread is asked for one
 * file that exists and one that does not, and reports each result as a message to a handler on the
 * main looper. In paused looper mode that handler only runs when the test idles the looper.
 * tearDown stops the task before releasing the client and stopping the Drone.
 */
package com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.utils.Constants;
import com.nortetix.bean.FileInfo;
import com.nortetix.bean.MediaTaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import drone.Drone;

/** The photo task downloads the drone's file over HTTP and reports to the screen's handler. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaTaskTest {
    private Drone drone;
    private MediaTask task;
    /**
     * Copies of the handler's messages, in arrival order.
     */
    private final List<Message> results = new ArrayList<>();

    @After
    public void tearDown() {
        // The task goes first, before the client and Drone it talks to.
        task.quit();
        ClientManager.release();
        drone.stop();
    }

    @Test
    public void downloadReportsToUiHandler() throws Exception {
        drone = Drone.start(Drone.Config.ephemeral());
        drone.publishPorts();
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(new File(drone.card(), "DCIM/front/IMG_0001.JPG").toPath(), photo);
        // Sets up the PathUtil folders, including VERSION_PATH where the download is expected.
        PathUtil.initPath(RuntimeEnvironment.getApplication());
        ClientManager.getClient().connect("127.0.0.1", Constants.CTP_PORT);

        task = new MediaTask(RuntimeEnvironment.getApplication(), "photo_task");
        task.setUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                results.add(Message.obtain(msg));
            }
        });
        task.start();
        task.tryToStartTask(info("/DCIM/front/IMG_0001.JPG"));
        // Both requests are queued before any result is read.
        task.tryToStartTask(info("/DCIM/front/IMG_0002.JPG")); // not on the card
        // Polls for up to 10 s, idling the main looper so posted results are handled.
        for (long end = SystemClock.uptimeMillis() + 10000; results.size() < 2 && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, results.size());
        // The first result is the success, arg1 1, with the saved file's path in obj.
        assertEquals(83, results.get(0).what);
        assertEquals(1, results.get(0).arg1);
        String path = (String) results.get(0).obj;
        // The card folder name, front, is kept under VERSION_PATH with a Download folder inside,
        // and the file keeps its name.
        assertEquals(PathUtil.VERSION_PATH + "/front/Download/IMG_0001.JPG", path);
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
        assertEquals(0, results.get(1).arg1);
    }

    /**
     * Wraps a card path as a task with op 163, the file name taken from the path and the other
     * FileInfo fields empty or zero.
     */
    private static MediaTaskInfo info(String drnPath) {
        MediaTaskInfo info = new MediaTaskInfo();
        info.setInfo(new FileInfo(new File(drnPath).getName(), drnPath, false, 0, "", 0, false, 0));
        info.setOp(163);
        return info;
    }
}

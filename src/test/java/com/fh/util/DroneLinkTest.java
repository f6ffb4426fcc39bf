/*
 * Runs the app's camera client against a Drone started fresh for each test. setUp starts the drone
 * and publishes its ports, registers state and notification listeners on the shared client from
 * ClientManager, connects, and waits for STATE_CONNECTED. tearDown releases the client before
 * stopping the drone. The looper is paused, so main-thread callbacks run only when await idles it.
 * Codes, states and notifications go into copy-on-write lists because other threads may add to
 * them while the test thread reads.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Util.json.JSonManager;
import com.fh.hdutil.AppUtils;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.Drone;

/** The camera client (camera SDK stand-in) against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DroneLinkTest {
    private Drone drone;
    private DeviceClient client;
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final List<NotifyInfo> notes = new CopyOnWriteArrayList<>();
    private boolean offMain;
    /**
     * Each command's result code is appended in arrival order, so tests compare codes with an
     * ordered list.
     */
    private final SendResponse response = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
            codes.add(code);
        }
    };

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s and idles the main looper each time so posted callbacks
        // can run; the closing assert turns a timeout into a failure.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        drone = Drone.start(Drone.Config.ephemeral());
        drone.publishPorts();
        client = ClientManager.getClient();
        client.registerConnectStateListener(states::add);
        client.registerNotifyListener(new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo info) {
                // Sticky flag: a single notification delivered off the main looper keeps it true.
                offMain |= Looper.myLooper() != Looper.getMainLooper();
                notes.add(info);
            }
        });
        client.connect(AppUtils.getDroneAddress("192.168.80.1"), Constants.CTP_PORT);
        // Tests start only once the connection is up.
        await(() -> states.contains(Constants.STATE_CONNECTED));
    }

    @After
    public void tearDown() {
        ClientManager.release();
        drone.stop();
    }

    private NotifyInfo note(String topic) {
        for (NotifyInfo n : notes) {
            // Returns the first notification with that topic, or null while none has arrived.
            if (topic.equals(n.getTopic())) return n;
        }
        return null;
    }

    @Test
    public void connectThenAccessIsGranted() throws Exception {
        assertEquals("127.0.0.1", client.getAddress());
        client.tryToAccessDevice("1", response);
        // Waiting for DEVICE_SETTING alone is enough only if APP_ACCESS and DEVICE_DESC arrive
        // before it, as the next assertions expect.
        await(() -> note("DEVICE_SETTING") != null);
        assertEquals(List.of(Code.SUCCESS), codes);
        assertEquals("1", note("APP_ACCESS").getParams().get("status"));
        assertEquals("0", note("DEVICE_DESC").getParams().get("video_type"));
    }

    @Test
    public void photoIsAnsweredAndRearStreamRefused() throws Exception {
        client.tryToTakePhoto(response);
        client.tryToOpenRTStream(1, 0, 640, 360, 25, response);
        // Both commands are sent before waiting, and the codes must come back in send order: the
        // photo succeeds and camera 1's stream is refused.
        await(() -> codes.size() == 2);
        assertEquals(List.of(Code.SUCCESS, Code.ERROR_NO_REAR_CAMERA), codes);
        String desc = note("PHOTO_CTRL").getParams().get("desc");
        // The photo notification carries the new file's details as JSON in its desc parameter.
        assertEquals("/DCIM/front/IMG_0001.JPG", JSonManager.parseFileInfo(desc).getPath());
        assertEquals(Code.ERROR_NO_REAR_CAMERA, note("OPEN_PULL_RT_STREAM").getErrorType());
    }

    @Test
    public void videoFinishNotificationArrivesOnMainThread() throws Exception {
        client.tryToRecordVideo(true, response);
        client.tryToRecordVideo(false, response);
        await(() -> note("VIDEO_FINISH") != null);
        assertEquals(List.of(Code.SUCCESS, Code.SUCCESS), codes);
        assertEquals("0", note("VIDEO_FINISH").getParams().get("status"));
        // Checks that every notification was handed over on the main thread.
        assertTrue(!offMain);
    }

    @Test
    public void streamedFrameReachesOnVideo() throws Exception {
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        RealtimeStream stream = new RealtimeStream(0);
        stream.registerStreamListener(new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int flag, byte[] data, long seq, long timestamp) {
                frames.add(data);
            }

            @Override
            public void onAudio(int type, int flag, byte[] audioData, long seq, long timestamp) {
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        client.tryToOpenRTStream(0, 0, 320, 180, 25, response);
        // The stream is created only after the open request succeeds.
        await(() -> codes.contains(Code.SUCCESS));
        stream.create(2229, client.getAddress());
        await(() -> !frames.isEmpty());
        stream.release();
        // Only the first two bytes of the first frame are checked.
        assertEquals((byte) 0xFF, frames.get(0)[0]);
        assertEquals((byte) 0xD8, frames.get(0)[1]);
        assertEquals("320", note("OPEN_RT_STREAM").getParams().get("w"));
    }

    @Test
    public void lostDroneGivesConnectionLost() throws Exception {
        // Stopping the drone mid-session must move the client to STATE_CONNECTION_LOST and leave
        // it disconnected.
        drone.stop();
        await(() -> states.contains(Constants.STATE_CONNECTION_LOST));
        assertTrue(!client.isConnected());
    }
}

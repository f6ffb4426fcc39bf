/*
 * Runs the settings screen's firmware update against an in-process FTP server. setUp starts the
 * server in a temporary folder and redirects the app to it with system properties. It then sets
 * the product type and opens the settings screen. update taps the button and pumps the main looper
 * until the progress dialog closes. The success test compares the asset bytes with the uploaded
 * file, and the failure test stops the server before tapping.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import drone.FtpService;

/** The settings screen's firmware update, against the drone stand-in's FTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainApplication app;
    private FtpService ftp;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        System.setProperty("drone.host", "127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back with getPort.
        ftp = new FtpService(0, tmp.newFolder("drone"));
        ftp.start();
        // The property key names the standard FTP port 21, and it is pointed at the port the
        // server actually got.
        System.setProperty("drone.port.21", String.valueOf(ftp.getPort()));
        // The test names this product type as the one that selects the JL_OTA.bfu firmware checked
        // below.
        app.getDeviceDesc().setProduct_type("AC7901");
        activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("video_type", 1)).setup().get();
    }

    @After
    public void tearDown() {
        ftp.stop();
        // Only the port override is cleared, so the next test sets it again for its own server.
        System.clearProperty("drone.port.21");
    }

    /** Taps update and runs the main looper until the handler has closed the progress dialog. */
    private void update() throws InterruptedException {
        activity.findViewById(R.id.update_btn).performClick();
        assertTrue(activity.pDialog.isShowing());
        // This is a 20 s wall-clock deadline. Each pass sleeps 10 ms to give the upload thread
        // time, then advances the looper clock by 1 s so delayed handler messages are delivered.
        long end = System.currentTimeMillis() + 20000;
        while (activity.pDialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(activity.pDialog.isShowing());
    }

    @Test
    public void uploadsTheFirmwareOfTheProductType() throws Exception {
        update();
        assertEquals(app.getString(R.string.update_succ), ShadowToast.getTextOfLatestToast());
        byte[] sent;
        try (InputStream in = app.getAssets().open("JL_OTA.bfu")) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(sent, Files.readAllBytes(new File(ftp.getDir(), "JL_OTA.bfu").toPath()));
    }

    @Test
    public void failsWhenTheDroneTakesNoUpload() throws Exception {
        // With the server stopped before the tap, the upload cannot connect, and the screen has to
        // report failure.
        ftp.stop();
        update();
        assertEquals(app.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
    }
}

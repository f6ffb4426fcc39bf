/*
 * Base for the flight screen tests. Before each class it tees System.out and starts one in-process
 * drone, and after the class it stops the drone and restores the stream. Before each test it sets
 * the app state the home screen would have set and clears the captured drone lines. After each
 * test it destroys the screen and releases the clients. The main looper is paused, so the helpers
 * advance it themselves through idle and await.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.Util.PreferencesHelper;
import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.utils.Constants;
import com.nortetix.service.hdservice.CommunicationService;
import com.task.UDPClientGPS;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.Drone;

/**
 * The flight screen as the home screen opens it (Intent extra "online"), with the drone stand-in
 * in-process on loopback. The drone's decoded control packets ("[drone] control ...") are
 * collected from its output.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class FlightBase {
    /**
     * One drone is shared by every test of a class; it is started in startDrone and stopped in
     * stopDrone.
     */
    static Drone drone;
    static final Drone.Config config = Drone.Config.ephemeral();
    /**
     * The original stream, which the tee forwards to and which stopDrone puts back.
     */
    private static PrintStream out;
    /** the drone's decoded control packets, and all it said, since the test began */
    static final List<String> controls = new CopyOnWriteArrayList<>();
    /**
     * These lists are written by whichever thread prints a line and read by await on the test
     * thread, so copy-on-write lists keep the reads consistent.
     */
    static final List<String> said = new CopyOnWriteArrayList<>();

    protected MainApplication app;
    protected ActivityController<? extends HDManualCtrlActivity> ctl;
    protected HDManualCtrlActivity act;
    protected ServiceController<CommunicationService> service;

    @BeforeClass
    public static void startDrone() throws Exception {
        out = System.out;
        // Each byte is forwarded to the original stream and buffered until '\n'. The finished line
        // is then sorted: control lines go into both lists, and any other "[drone]" line goes only
        // into said.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String s = line.toString();
                line.reset();
                if (s.startsWith("[drone] control")) controls.add(s);
                if (s.startsWith("[drone]")) said.add(s);
            }
        }, true));
        // The drone starts after the redirect, so its start-up output is captured as well.
        drone = Drone.start(config);
    }

    @AfterClass
    public static void stopDrone() {
        drone.stop();
        // The stream is restored only after the drone has stopped, so its last lines still go
        // through the tee.
        System.setOut(out);
    }

    @Before
    public void home() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // what the home screen has done before it opens the flight screen
        ToastUtils.init(app);
        PathUtil.initPath(app);
        OpenCVLoader.initDebug();
        // These statics are set again before every test, so a test that changes PROTOCOL_PLANE,
        // such as the packet form test, does not carry the change into the next one.
        MainApplication.screenWidth = 1920;
        MainApplication.screenHeight = 1080;
        MainApplication.PROTOCOL_PLANE = 1;
        MainApplication.STREAM_SIZE = 640;
        PreferencesHelper.getSharedPreferences(app).edit().putBoolean("has_agreed_with_agreement", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DhcpInfo dhcp = new DhcpInfo();
        // The app reads the gateway from the Wi-Fi DHCP info to reach the drone's HD link, so the
        // shadow reports the gateway the app expects.
        dhcp.gateway = Phone.HD_GATEWAY; // 192.168.80.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        drone.publishPorts();
        UDPClientGPS.getInstance().disconnectGpsUdp();
        // Output from earlier tests is dropped, so awaitControl and awaitDrone match only this
        // test's lines.
        controls.clear();
        said.clear();
        config.rearCamera = false;
    }

    @After
    public void leave() {
        if (ctl != null) {
            // The screen is driven through pause, stop and destroy, and the looper is idled so any
            // teardown work it posts runs before the clients are released.
            ctl.pause().stop().destroy();
            idle();
        }
        UDPClientGPS.getInstance().closeGpsUdp();
        ClientManager.release();
        // lastClickTime is set 100 s in the past, so the next test's first click is not measured
        // against a click from this test.
        ReflectionHelpers.setStaticField(com.fh.hdutil.AppUtils.class, "lastClickTime", -100_000L);
    }

    /** Connects as the home screen does: the HD link service, then access on "connected". */
    protected void connect() throws Exception {
        // The listener is registered before the service starts, so the connected state triggers
        // the access request right away.
        ClientManager.getClient().registerConnectStateListener(state -> {
            if (state == Constants.STATE_CONNECTED) ClientManager.getClient().tryToAccessDevice("1", null);
        });
        service = Robolectric.buildService(CommunicationService.class, new Intent().putExtra("service_command", 1))
                .create().startCommand(0, 1);
        // The link is ready once the app reports a connection and the device settings carry a
        // positive front rate.
        await(() -> app.getConncetion() && app.getDeviceSettingInfo().getFrontRate() > 0);
        app.setSdcardExist(true); // as the home screen does on the card state broadcast
    }

    protected HDManualCtrlActivity open(boolean online) {
        return open(HDManualCtrlActivity.class, online);
    }

    protected HDManualCtrlActivity open(Class<? extends HDManualCtrlActivity> screen, boolean online) {
        ctl = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("online", online));
        act = ctl.setup().windowFocusChanged(true).get();
        idle();
        return act;
    }

    /** Opens online and waits until live frames arrive. */
    protected HDManualCtrlActivity openLive() throws Exception {
        connect();
        open(true);
        await(this::playing);
        return act;
    }

    /** Online, live, with the on-screen sticks switched on. */
    protected void sticksOn() throws Exception {
        openLive();
        click(R.id.con_rockercon);
    }

    protected boolean playing() {
        // isPlaying is not public, so it is called through reflection.
        return ReflectionHelpers.<Boolean>callInstanceMethod(act, "isPlaying");
    }

    protected <T> T get(String field) {
        return ReflectionHelpers.getField(act, field);
    }

    protected View view(int id) {
        return act.findViewById(id);
    }

    protected void click(int id) {
        // Resetting before each click lets tests click several buttons in a row without any of
        // them being measured against the previous one.
        ReflectionHelpers.setStaticField(com.fh.hdutil.AppUtils.class, "lastClickTime", -100_000L);
        view(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The drone said text (since the test began), within 20 s. */
    protected static void awaitDrone(String text) throws InterruptedException {
        // Matches anything the drone printed since the test began; clearing controls does not
        // affect said.
        await(() -> said.stream().anyMatch(c -> c.contains(text)));
    }

    /** A control packet the drone decoded (since the last clear) contains text, within 20 s. */
    protected static void awaitControl(String text) throws InterruptedException {
        await(() -> controls.stream().anyMatch(c -> c.contains(text)));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 5);
    }

    /** Waits up to 20 s, the app's clock running step ms for each 5 ms. */
    public static void await(BooleanSupplier done, int step) throws InterruptedException {
        // The wait uses a 20 s wall-clock deadline. Each 5 ms sleep advances the app's clock by
        // step ms: the default 5 keeps pace with real time, and 50 runs the app clock ten times
        // faster. The final assert checks again, so a condition met right at the deadline still
        // passes.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

/*
 * Robolectric tests of the home screen, MainActivity. Each test starts a fresh in-process Drone on
 * ephemeral settings with published ports and creates a Phone that joins a network by gateway and
 * SSID. The screen is then launched from the app's launcher intent. Taps go through tap, which
 * defeats the click debounce first. Results are read from view text, toasts, the next started
 * activity, service start counts from Phone and the link clients. tearDown closes the screen, the
 * phone, both link clients and then the drone.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.nortetix.dialog.RxAlbumDialog;
import com.nortetix.service.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import drone.Drone;

/** The home screen's jobs, on a shadowed phone with the drone stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application cast to the app's own class, used for strings, broadcasts and
     * link state.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private Phone phone;
    private Drone drone;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // A new drone for each test, with its ports published before the Phone exists, so no state
        // carries between tests.
        drone = Drone.start(Drone.Config.ephemeral());
        drone.publishPorts();
        phone = new Phone();
    }

    @After
    public void tearDown() {
        // controller stays null when a test never called start. The drone is stopped last, after
        // both clients are closed.
        if (controller != null) controller.pause().stop().destroy();
        phone.stop();
        ClientManager.release();
        CommandHub.getInstance().closeClient();
        drone.stop();
    }

    /**
     * The network is joined before the activity is built, so the first create and resume already
     * see it. The launcher intent must resolve to MainActivity, and setup drives the activity to
     * the resumed state.
     */
    private MainActivity start(int gateway, String ssid) {
        phone.join(gateway, ssid);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        home = controller.get();
        phone.idle();
        return home;
    }

    private void tap(int id) throws Exception {
        Field last = AppUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE, not MIN_VALUE itself: a current time minus MIN_VALUE overflows,
        // but minus MIN_VALUE/2 (about -4.6e18) stays below Long.MAX_VALUE for any current time
        // under about 4.6e18. The gap is then huge, so the click is never treated as a repeat.
        last.setLong(null, Long.MIN_VALUE / 2);
        home.findViewById(id).performClick();
        phone.idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity from the shadow, so each call returns a different intent in
     * start order.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * True if any toast shown so far had that string's text.
     */
    private boolean toast(int resId) {
        return ShadowToast.showedToast(app.getString(resId));
    }

    @Test
    public void startsAndShowsTheDroneSsid() {
        start(Phone.HD_GATEWAY, "HD-DRONE-01");
        assertEquals("HD-DRONE-01", text(R.id.m_ssid));
        assertEquals(app.getString(R.string.start_hf), text(R.id.startBtn));
    }

    @Test
    public void showsNotConnectedOffTheDronesNetwork() {
        start(Phone.HOME_GATEWAY, "Home");
        assertEquals(app.getString(R.string.disconnect_wifi), text(R.id.m_ssid));
    }

    @Test
    public void wifiSwitchTurnsWifiOnAndOff() throws Exception {
        // Wi-Fi is off before the screen starts. The first tap turns it on, toasts and shows the
        // list, and the second tap turns it off and hides the list.
        phone.wifi().setWifiEnabled(false);
        start(Phone.HOME_GATEWAY, "Home");
        tap(R.id.wifi_open_layout);
        assertTrue(phone.wifi().isWifiEnabled());
        assertTrue(toast(R.string.opening_wifi));
        assertEquals(View.VISIBLE, home.findViewById(R.id.wifi_recyclerView).getVisibility());
        tap(R.id.wifi_open_layout);
        assertFalse(phone.wifi().isWifiEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.wifi_recyclerView).getVisibility());
    }

    @Test
    public void refreshListsTheScannedNetworksAndATapJoinsOne() throws Exception {
        start(Phone.HD_GATEWAY, "HD-DRONE-01");
        // Two scan results on 2.4 GHz channels 1 and 6, with strong (-40) and weak (-85) signals.
        shadowOf(phone.wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HD-DRONE-01", "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("HD-DRONE-02", "02:00:00:00:00:02", "", -85, 2437)));
        tap(R.id.wifi_refresh_layout);
        RecyclerView list = home.findViewById(R.id.wifi_recyclerView);
        // Measuring and laying out by hand makes the RecyclerView create its rows. An 800 px
        // height fits both.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("HD-DRONE-02", ((TextView) second.findViewById(R.id.wifi_item_ssid)).getText().toString());
        // The row's signal icon uses the 0 to 4 level from calculateSignalLevel(-85, 5) as its
        // drawable level.
        assertEquals(WifiManager.calculateSignalLevel(-85, 5),
                ((ImageView) second.findViewById(R.id.wifi_item_level)).getDrawable().getLevel());

        second.performClick();
        phone.idle();
        WifiConfiguration joined = phone.wifi().getConfiguredNetworks().get(0);
        // WifiConfiguration holds the SSID in quotes. The network that was enabled must be this
        // new configuration's id.
        assertEquals("\"HD-DRONE-02\"", joined.SSID);
        assertEquals(joined.networkId, (int) shadowOf(phone.wifi()).getLastEnabledNetwork().first);
        assertFalse(toast(R.string.connecterror));
    }

    @Test
    public void onTheHdNetworkItConnectsThroughTheHdService() throws Exception {
        start(Phone.HD_GATEWAY, "HD-DRONE-01");
        // On the HD gateway only the hdservice variant of CommunicationService starts, and the
        // ClientManager client connects.
        phone.await(() -> toast(R.string.connectsucces));
        assertTrue(phone.started(com.nortetix.service.hdservice.CommunicationService.class) > 0);
        assertEquals(0, phone.started(CommunicationService.class));
        assertTrue(ClientManager.getClient().isConnected());
        assertTrue(app.getConncetion());
    }

    @Test
    public void onTheOtherNetworkItConnectsThroughTheSocketService() throws Exception {
        start(Phone.RX_GATEWAY, "RX-DRONE-01");
        // On the RX gateway the sdcard toast is awaited first. The CommandHub link is active while
        // the ClientManager client stays unconnected.
        phone.await(() -> toast(R.string.sdcard_online));
        assertTrue(toast(R.string.connectsucces));
        assertTrue(CommandHub.getInstance().isActive());
        assertFalse(ClientManager.getClient().isConnected());
    }

    @Test
    public void startOpensTheFlightScreenOnlineOrOffline() throws Exception {
        start(Phone.HOME_GATEWAY, "Home");
        tap(R.id.startBtn);
        Intent offline = next();
        assertEquals(HDManualCtrlActivity.class.getName(), offline.getComponent().getClassName());
        // The default of true makes this assertion pass only if the online extra is present and
        // false.
        assertFalse(offline.getBooleanExtra("online", true));

        phone.join(Phone.HD_GATEWAY, "HD-DRONE-01");
        // Pause and resume make the home screen reread the newly joined network before the next
        // tap.
        controller.pause().resume();
        tap(R.id.startBtn);
        Intent hd = next();
        assertEquals(HDManualCtrlActivity.class.getName(), hd.getComponent().getClassName());
        assertTrue(hd.getBooleanExtra("online", false));

        phone.join(Phone.RX_GATEWAY, "RX-DRONE-01");
        // On the RX network the ll_hfcam button opens ManualCtrlActivity online. No pause and
        // resume are needed for this tap.
        tap(R.id.ll_hfcam);
        Intent rx = next();
        assertEquals(ManualCtrlActivity.class.getName(), rx.getComponent().getClassName());
        assertTrue(rx.getBooleanExtra("online", false));
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        start(Phone.HD_GATEWAY, "HD-DRONE-01");
        tap(R.id.linear_set);
        Intent settings = next();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // On the HD network the settings screen gets video_type 1. The -1 default fails the check
        // if the extra is missing.
        assertEquals(1, settings.getIntExtra("video_type", -1));
        tap(R.id.linear_help);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
        tap(R.id.help_rc);
        assertEquals(PdfActivity.class.getName(), next().getComponent().getClassName());
        tap(R.id.website);
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
        tap(R.id.openwifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        tap(R.id.albumBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxAlbumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void broadcastsShowTheirNotices() {
        start(Phone.HOME_GATEWAY, "Home");
        app.sendBroadcast(new Intent("com.jieli.dvflying_sdcard_state")
                .putExtra("sdcard_state", new StateInfo("1", "0027", new String[]{"1", "sd0"})));
        phone.idle();
        assertTrue(toast(R.string.sdcard_online));
        assertTrue(app.isSdcardExist());
        app.sendBroadcast(new Intent("com.jieli.dvflying_dev_access").putExtra("allow_access", false));
        phone.idle();
        assertTrue(toast(R.string.dev_refused_access));
        app.sendBroadcast(new Intent("com.jieli.dvflying_device_wifi_disconnect"));
        phone.idle();
        assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        // Toasts are reset, so the later disconnect check can only pass on a new toast from the
        // network change.
        ShadowToast.reset();
        // the phone leaves the network
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED)));
        phone.idle();
        assertTrue(toast(R.string.disconnect));
        assertEquals(app.getString(R.string.disconnect_wifi), text(R.id.m_ssid));
    }

    @Test
    public void reconnectGivesUpAfterItsRetries() throws Exception {
        start(Phone.HD_GATEWAY, "HD-DRONE-01");
        // The test waits for the first connection before counting service starts and listening.
        // Only CONNECT_FAILED states are kept, in a copy-on-write list that is read from the test
        // while the listener adds to it.
        phone.await(() -> ClientManager.getClient().isConnected());
        int before = phone.started(com.nortetix.service.hdservice.CommunicationService.class);
        List<Integer> failed = new CopyOnWriteArrayList<>();
        ClientManager.getClient().registerConnectStateListener(s -> {
            if (s == Constants.STATE_CONNECT_FAILED) failed.add(s);
        });
        drone.stop();
        // two more tries, both failing; then it stops and counts itself offline
        phone.await(() -> failed.size() == 2);
        // After the two failures the phone clock moves 2 s on. The start count stays at before +
        // 2, so no third try follows, and start then opens the flight screen offline.
        phone.pass(2000);
        assertEquals(before + 2, phone.started(com.nortetix.service.hdservice.CommunicationService.class));
        tap(R.id.startBtn);
        assertFalse(next().getBooleanExtra("online", true));
    }
}

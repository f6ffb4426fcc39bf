package com.nortetix.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone around the app in runs and tests (Robolectric): its Wi-Fi shadowed onto a network,
 * and the services the app starts run as Android would run them.
 */
public class Phone {
    /** the gateways the home screen tells the families by: 192.168.80.1 (HD) and 192.168.8.1 */
    public static final int HD_GATEWAY = 0x0150A8C0;
    /**
     * DhcpInfo.gateway keeps the first octet in the lowest byte: 0x0108A8C0 read backwards is
     * C0.A8.08.01, which is 192.168.8.1.
     */
    public static final int RX_GATEWAY = 0x0108A8C0;
    /**
     * Differs from both gateways above, so the phone is on neither drone's Wi-Fi.
     */
    public static final int HOME_GATEWAY = 0x0101A8C0;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name. It is created on the first start and reused for later
     * starts until stop().
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** every service start the app asked for, in order */
    public final List<Intent> started = new ArrayList<>();

    public Phone() {
        // Location is granted and GPS turned on before any screen opens, so the app finds both
        // already available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** Puts the phone on a Wi-Fi network with this gateway and SSID. */
    public void join(int gateway, String ssid) {
        // Gateway and SSID go into the shadows before the broadcasts below, so a receiver woken by
        // them already reads the new network.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(net);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        // as the system does: the Wi-Fi state and the joined network as sticky broadcasts
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi().getWifiState()));
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
    }

    /** Runs the main looper's due work and the services started meanwhile. */
    @SuppressWarnings("unchecked")
    public void idle() {
        // Polls until the queue is empty, so a service started from another service's
        // onStartCommand runs in this same call. Starts posted while the looper idles below wait
        // for the next idle().
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i);
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    // A class that cannot be loaded fails the test as IllegalStateException.
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Using started.size() as the start ID gives each start a distinct, rising ID: 1, 2, 3
            // and so on.
            c.withIntent(i).startCommand(0, started.size());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of the phone's time pass. */
    public void pass(long ms) {
        // Moves the looper clock forward, runs what falls due, then runs any service those tasks
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Waits (at most 20 s) until done, running the looper and services meanwhile. */
    public void await(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit is wall time (2e10 ns). done is checked first, so a condition that is
        // already true returns at once.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean(); ) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // The real sleep lets threads outside the looper progress, while the phone's clock
            // moves 10 ms per round.
            Thread.sleep(5);
            pass(10);
        }
    }

    /**
     * Counts repeated starts of the same class too.
     */
    public int started(Class<?> service) {
        int n = 0;
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(service.getName())) n++;
        }
        return n;
    }

    /** Stops the services that run (as the system does at the end). */
    public void stop() {
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        // Cleared so a later idle() builds fresh instances.
        services.clear();
    }
}

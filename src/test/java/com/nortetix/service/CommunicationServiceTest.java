/*
 * Tests the two link services against a Drone started fresh for each test. A receiver on the
 * application records every broadcast for six actions in arrival order. Each test starts one
 * service with "service_command" 1 and polls with DroneLinkTest.await until the broadcast it
 * expects arrives. It then checks the broadcasts' extras and the application state, and finally
 * stops the drone to see the service report the lost link. tearDown releases the shared
 * ClientManager and CommandHub clients, so the next test connects from scratch.
 */
package com.nortetix.service;

import static com.fh.util.DroneLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.PreferencesHelper;
import com.nortetix.rxdrone.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import drone.Drone;

/** Each link service answers "service_command" 1 with the broadcasts the screens wait for. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommunicationServiceTest {
    private Drone drone;
    /**
     * Copy-on-write lets the await predicates iterate the list while the receiver appends to it.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        drone = Drone.start(Drone.Config.ephemeral());
        drone.publishPorts();
        IntentFilter filter = new IntentFilter();
        // The access, card-state, socket-ready, stream-open and disconnect or loss actions the
        // screens listen for.
        for (String a : new String[]{"com.jieli.dvflying_init_ctp_socket_success", "com.jieli.dvflying_dev_access",
                "com.jieli.dvflying_sdcard_state", "com.jieli.dvflying_device_wifi_disconnect", "openrts", "net_lost"}) {
            filter.addAction(a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // The shared client singletons are released before the drone stops.
        ClientManager.release();
        CommandHub.getInstance().closeClient();
        drone.stop();
    }

    /**
     * Returns the first recorded intent with this action, in arrival order, or null if none came.
     */
    private Intent received(String action) {
        for (Intent i : broadcasts) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    private static Intent command() {
        // Both tests start their service with this one command value.
        return new Intent().putExtra("service_command", 1);
    }

    @Test
    public void hdServiceConnectsAndReportsTheDrone() throws Exception {
        // as the home screen does on state 0
        ClientManager.getClient().registerConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onStateChanged(Integer state) {
                if (state == Constants.STATE_CONNECTED) ClientManager.getClient().tryToAccessDevice("1", null);
            }
        });
        // Started as the system would start it: create, then startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(com.nortetix.service.hdservice.CommunicationService.class, command())
                .create().startCommand(0, 1);
        await(() -> received("com.jieli.dvflying_sdcard_state") != null);

        // Once the card state has arrived, the access answer, the stream-open broadcast, the
        // connection and JPEG flags and the firmware version are expected to be in place.
        assertTrue(received("com.jieli.dvflying_dev_access").getBooleanExtra("allow_access", false));
        assertTrue(received("openrts") != null);
        MainApplication application = MainApplication.getApplication();
        assertTrue(application.getConncetion());
        assertTrue(application.getJPEG());
        assertEquals("V1.0.0", application.getDeviceDesc().getFirmware_version());
        StateInfo card = (StateInfo) received("com.jieli.dvflying_sdcard_state").getSerializableExtra("sdcard_state");
        assertEquals("1", card.getParam()[0]);

        drone.stop();
        await(() -> received("net_lost") != null);
        // Losing the drone is reported as net_lost with a true "Heartbeat" extra, and the
        // application marks itself disconnected.
        assertTrue(received("net_lost").getBooleanExtra("Heartbeat", false));
        assertTrue(!application.getConncetion());
    }

    @Test
    public void otherFamilyServiceOpensTheHubAndAnswersStatus() throws Exception {
        Robolectric.buildService(CommunicationService.class, command()).create().startCommand(0, 1);
        await(() -> received("com.jieli.dvflying_init_ctp_socket_success") != null);
        // as the home screen does on init_ctp_socket_success
        CommandHub.getInstance().requestStatus("1", "0001");
        CommandHub.getInstance().requestStatus("1", "0027");
        CommandHub.getInstance().requestStatus("1", "0009");
        await(() -> PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null) != null);

        assertTrue(received("com.jieli.dvflying_dev_access").getBooleanExtra("allow_access", false));
        StateInfo card = (StateInfo) received("com.jieli.dvflying_sdcard_state").getSerializableExtra("sdcard_state");
        assertEquals("1", card.getParam()[0]);
        // The stored version text must parse back to the drone's firmware version.
        assertEquals("V1.0.0", ParseHelper.parseDeviceVersionText(
                PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null)).getFirmwareVersion());

        drone.stop();
        // For this service, losing the drone is reported as a device Wi-Fi disconnect broadcast.
        await(() -> received("com.jieli.dvflying_device_wifi_disconnect") != null);
    }
}

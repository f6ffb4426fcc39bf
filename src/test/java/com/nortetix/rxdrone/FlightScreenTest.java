/*
 * Robolectric tests of the flight screen's life cycle: opening with and without a link, the second
 * family's ManualCtrlActivity with its socket link, leaving by button or by a double back press,
 * and recovering from a lost heartbeat. The checks use playing() for video playback, the said list
 * of drone messages, awaitControl for stick packets and private fields read through get.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

import com.fh.util.ClientManager;
import com.jieli.lib.stream.tools.CommandHub;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Opening the flight screen, leaving it, and the lost link. */
public class FlightScreenTest extends FlightBase {

    @Test
    public void opensOfflineWithTipsAndTalksToNoDrone() throws Exception {
        // Offline, takeoff does not bring up the land button. No video plays and said stays empty,
        // so nothing reached the drone.
        open(false);
        assertEquals(View.VISIBLE, view(R.id.con_tips).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.videoview1).getVisibility());
        click(R.id.con_takeoff);
        assertEquals(View.GONE, view(R.id.con_land).getVisibility());
        click(R.id.know);
        assertEquals(View.GONE, view(R.id.con_tips).getVisibility());
        assertFalse(playing());
        assertTrue(said.isEmpty());
    }

    @Test
    public void opensOnlineWithLiveVideoAndTheControlLink() throws Exception {
        openLive();
        // The first control packet has all four channels centred at 128.
        awaitControl("control ch1=128 ch2=128 ch3=128 ch4=128");
        // the tips go after 4 s
        await(() -> view(R.id.con_tips).getVisibility() == View.GONE, 50);
    }

    @Test
    public void otherFamilyScreenIsTheSameLandscapeScreen() throws Exception {
        // Both screens are read from the manifest through the package manager and must be fixed to
        // landscape.
        for (Class<?> screen : new Class<?>[]{HDManualCtrlActivity.class, ManualCtrlActivity.class}) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        }
        connect();
        open(ManualCtrlActivity.class, true);
        await(this::playing);
    }

    @Test
    public void otherFamilySticksReachTheDrone() throws Exception {
        // the home screen's link on this family: the socket service
        Robolectric.buildService(com.nortetix.service.CommunicationService.class,
                new Intent().putExtra("service_command", 1)).create().startCommand(0, 1);
        // The CommandHub client is active once the service has handled command 1.
        await(() -> CommandHub.getInstance().isActive());
        open(ManualCtrlActivity.class, true);
        click(R.id.con_rockercon);
        View sticks = view(R.id.manualView);
        // A touch at three quarters of the stick view's width, on its top edge, moves only ch2,
        // from 128 to 165. ch1 stays centred.
        FlightControlTest.touch(sticks, MotionEvent.ACTION_DOWN, sticks.getWidth() * 0.75f, 0);
        awaitControl("ch1=128 ch2=165");
        // The CommandHub client is closed here, so the link does not carry into later tests.
        CommandHub.getInstance().closeClient();
    }

    @Test
    public void leaveButtonFinishesAndTheStreamCloses() throws Exception {
        openLive();
        click(R.id.con_backc);
        assertTrue(act.isFinishing());
        // The controller is driven through pause, stop and destroy by hand, then ctl is set to
        // null so it is not used again. The stream close is awaited only after destroy.
        ctl.pause().stop().destroy();
        ctl = null;
        awaitDrone("PUT CLOSE_RT_STREAM");
        assertFalse(playing());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesTheStreamAndExits() throws Exception {
        openLive();
        // The first back press only toasts and keeps the screen. A second press within two seconds
        // closes the stream and finishes.
        act.onBackPressed();
        assertEquals(app.getString(R.string.id_doubleClickToExit), toast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        awaitDrone("PUT CLOSE_RT_STREAM");
        assertTrue(act.isFinishing());
        assertFalse(playing());
    }

    @Test
    public void lostLinkClosesTheStreamAndReconnects() throws Exception {
        openLive();
        app.connectedWifi = true; // as the home screen sets it on the drone's Wi-Fi
        said.clear();
        // the link drops: the link service broadcasts a lost heartbeat
        ClientManager.getClient().close();
        act.sendBroadcast(new Intent("net_lost").putExtra("Heartbeat", true).setPackage(app.getPackageName()));
        idle();
        assertFalse((Boolean) get("online"));
        assertFalse(playing());
        // 1.5 s later the screen finds the drone's Wi-Fi again and asks the link service to connect
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The service the screen asked for is run with startId 2, which performs the reconnect.
        // Playback and online then come back.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(this::playing);
        assertTrue((Boolean) get("online"));
    }
}

/*
 * Checks through FlightBase that on-screen input reaches the drone's decoded control packets. The
 * inputs covered are sticks, classic buttons, the hidden stick, gravity tilt, a drawn path,
 * one-key commands, headless mode, speed and trims. Most tests act, wait with awaitControl for a
 * packet containing the expected text, clear controls and then wait for the packet of the next
 * state. Two tests check what stays on screen instead: trims kept across a reopen, and telemetry.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Sticks, gravity, path and the one-key commands reach the drone's control packets. */
public class FlightControlTest extends FlightBase {

    /**
     * Down time, event time and meta state are all 0; the event is dispatched straight to the
     * view, so its own touch handling runs.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void operateMode(int mode) {
        // The mode is saved in the "data" preferences before the screen opens. In these tests 0
        // shows the classic buttons, 1 turns on gravity control and 3 shows the hidden stick.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("operateMode", mode).commit();
    }

    @Test
    public void stickInputReachesTheDrone() throws Exception {
        sticksOn();
        assertEquals(View.VISIBLE, view(R.id.manualView).getVisibility());
        View sticks = view(R.id.manualView);
        // the direction stick (right half) pushed fully forward, at speed 30: channel 2 is 165
        touch(sticks, MotionEvent.ACTION_DOWN, sticks.getWidth() * 0.75f, 0);
        awaitControl("ch1=128 ch2=165");
        // Clearing first makes the release check match only packets sent after the finger lifted.
        controls.clear();
        touch(sticks, MotionEvent.ACTION_UP, sticks.getWidth() * 0.75f, 0);
        awaitControl("ch1=128 ch2=128 ch3=128 ch4=128");
    }

    @Test
    public void classicButtonHeldSendsFullThrottle() throws Exception {
        operateMode(0);
        sticksOn();
        assertEquals(View.VISIBLE, view(R.id.classic_left_layout).getVisibility());
        touch(view(R.id.left_up_img), MotionEvent.ACTION_DOWN, 1, 1);
        awaitControl("ch3=255");
        controls.clear();
        touch(view(R.id.left_up_img), MotionEvent.ACTION_UP, 1, 1);
        awaitControl("ch3=128");
        // a held button whose touch is cancelled lets go too
        touch(view(R.id.left_up_img), MotionEvent.ACTION_DOWN, 1, 1);
        awaitControl("ch3=255");
        controls.clear();
        touch(view(R.id.left_up_img), MotionEvent.ACTION_CANCEL, 1, 1);
        awaitControl("ch3=128");
    }

    @Test
    public void hiddenStickComesUnderTheFinger() throws Exception {
        operateMode(3);
        sticksOn();
        View pad = view(R.id.left_layout_hide);
        // The wheel radius is read from the screen. Moving up by one radius from the touch-down
        // point is a full deflection, which is expected to send ch3=255.
        int r = get("mWheelRadius");
        float x = pad.getWidth() / 2f;
        float y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(View.VISIBLE, view(R.id.leftRudder_hide).getVisibility());
        touch(pad, MotionEvent.ACTION_MOVE, x, y - r);
        awaitControl("ch3=255");
    }

    @Test
    public void packetFormFollowsTheDronesProtocol() throws Exception {
        sticksOn();
        // Protocol version "2" switches to the Quanzhi packet form. Back on "1", PROTOCOL_PLANE 5
        // selects the short form; home() resets it to 1 for the next test.
        app.getDeviceDesc().setProtocol_version("2");
        awaitControl("quanzhi ch1=128");
        app.getDeviceDesc().setProtocol_version("1");
        MainApplication.PROTOCOL_PLANE = 5;
        awaitControl("short ch1=128");
    }

    /** The phone's accelerometer reads x and y (a side that dips reads negative). */
    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        float g = SensorManager.GRAVITY_EARTH;
        // z is chosen so the vector's length stays g. With x = -g/2 that is 30 degrees of tilt,
        // since asin(0.5) = 30 degrees, and z = sqrt(96.17 - 24.04), about 8.49.
        float[] values = {x, y, (float) Math.sqrt(g * g - x * x - y * y)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
    }

    @Test
    public void gravityControlTiltReachesTheDrone() throws Exception {
        sticksOn();
        click(R.id.con_zhongli);
        // 30 degrees to the right: a full stick
        tilt(-SensorManager.GRAVITY_EARTH / 2, 0);
        awaitControl("ch1=255");
    }

    @Test
    public void gravityModeSteersByTiltAndLevelIsTheCentre() throws Exception {
        operateMode(1);
        sticksOn();
        // gravity control takes over 500 ms after the sticks show
        await(() -> !(Boolean) get("isManual"), 50);
        // 30 degrees to the right and forward: both full
        tilt(-SensorManager.GRAVITY_EARTH / 2, -SensorManager.GRAVITY_EARTH / 2);
        awaitControl("ch1=255 ch2=255");
        controls.clear();
        // Level readings bring both channels back to the 128 centre.
        tilt(0, 0);
        awaitControl("ch1=128 ch2=128");
    }

    @Test
    public void rightHandTrimsComeBackOnTheirButtons() {
        // Right-hand layout with parameter saving. Pressing the far end of trim_1 moves it from
        // 128 to 130, and after the screen is destroyed and opened again, the saved values come
        // back.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("right", true).putBoolean("saveparam", true).commit();
        open(false);
        View trim = view(R.id.trim_1);
        // The bar's orientation is judged from its shape: a wide bar is pressed near its right
        // end, and a tall one at its top-left corner.
        boolean across = trim.getWidth() >= trim.getHeight();
        touch(trim, MotionEvent.ACTION_DOWN, across ? trim.getWidth() - 1 : 1, 1);
        ctl.pause().stop().destroy();
        open(false);
        assertEquals(130, (int) ReflectionHelpers.getField(view(R.id.trim_1), "position"));
        assertEquals(128, (int) ReflectionHelpers.getField(view(R.id.trim_2), "position"));
    }

    @Test
    public void drawnPathIsFlownAsStickMoves() throws Exception {
        sticksOn();
        click(R.id.con_drawline);
        View pad = view(R.id.manualView);
        // The path is drawn up the right half of the pad, from 90% to 10% of its height.
        float x = pad.getWidth() * 0.75f;
        touch(pad, MotionEvent.ACTION_DOWN, x, pad.getHeight() * 0.9f);
        touch(pad, MotionEvent.ACTION_MOVE, x, pad.getHeight() * 0.5f);
        touch(pad, MotionEvent.ACTION_MOVE, x, pad.getHeight() * 0.1f);
        touch(pad, MotionEvent.ACTION_UP, x, pad.getHeight() * 0.1f);
        // the path goes up the pad: flown as full forward, then back to the centre
        awaitControl("ch2=165");
        controls.clear();
        // Once the path is flown, the direction channel returns to centre.
        awaitControl("ch2=128");
    }

    @Test
    public void takeOffAndLandFlagsReachTheDroneAndSwapTheButtons() throws Exception {
        openLive();
        // Takeoff sets flags1 to 0x01. When the drone reports a height of 1 m, the land button is
        // shown, and later packets go back to 0x00.
        click(R.id.con_takeoff);
        awaitControl("flags1=0x01");
        await(() -> drone.height() >= 1.0);
        assertEquals(View.VISIBLE, view(R.id.con_land).getVisibility());
        controls.clear();
        awaitControl("flags1=0x00");
        click(R.id.con_land);
        // Landing sends 0x02, and when the height reaches 0 the takeoff button returns.
        awaitControl("flags1=0x02");
        await(() -> drone.height() == 0);
        assertEquals(View.VISIBLE, view(R.id.con_takeoff).getVisibility());
    }

    @Test
    public void stopReturnHomeAndCalibrationFlags() throws Exception {
        sticksOn();
        // Stop sends 0x04. Return home sits behind the menu and sends flags2 0x01, after which
        // both flag bytes go back to 0. Calibration sends 0x10.
        click(R.id.con_stop);
        awaitControl("flags1=0x04");
        click(R.id.con_menu);
        assertEquals(View.VISIBLE, view(R.id.con_return).getVisibility());
        click(R.id.con_return);
        awaitControl("flags2=0x01");
        controls.clear();
        awaitControl("flags1=0x00 flags2=0x00");
        click(R.id.con_calibration);
        awaitControl("flags1=0x10");
    }

    @Test
    public void rollFiresOnTheNextStickPush() throws Exception {
        sticksOn();
        // The roll is only armed by the button. Pushing the stick to the right edge at mid-height
        // fires it with flags1 0x08, after which the screen's isRoll field is false again.
        click(R.id.con_roll);
        View sticks = view(R.id.manualView);
        touch(sticks, MotionEvent.ACTION_DOWN, sticks.getWidth(), sticks.getHeight() / 2f);
        awaitControl("flags1=0x08");
        assertFalse((Boolean) get("isRoll"));
    }

    @Test
    public void headlessSpeedAndTrimsAreSent() throws Exception {
        sticksOn();
        click(R.id.con_nohead);
        click(R.id.con_speed);
        // Headless mode and the speed step together are expected to give modes 0x03 and speed 1.
        awaitControl("modes=0x03 speed=1");
        View trim = view(R.id.trim_1);
        boolean across = trim.getWidth() >= trim.getHeight();
        touch(trim, MotionEvent.ACTION_DOWN, across ? trim.getWidth() - 1 : 1, 1);
        // A press on trim_1 arrives as trim4 in the packet, moved from 128 to 130.
        awaitControl("trim4=130");
    }

    @Test
    public void telemetryShowsBatteryAndHeight() throws Exception {
        openLive();
        // The battery row appears once telemetry has arrived. The drone is on the ground, so the
        // height reads 0.0 m.
        await(() -> view(R.id.linear_bat).getVisibility() == View.VISIBLE);
        assertEquals("H: 0.0m", ((TextView) view(R.id.tv_height)).getText().toString());
        // the stand-in's battery is charged (100 percent): the full icon
        assertEquals(R.mipmap.bat_green_4, shadowOf(((ImageView) view(R.id.img_baterry)).getDrawable()).getCreatedFromResId());
    }
}

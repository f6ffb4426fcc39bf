/*
 * Checks the smaller stick widgets against one RudderListener that records every reported Point
 * and touch state. RockerBgView, LeftRockerBgView and TranRockerBgView report axes in 0..255 with
 * 128 at rest; MicroTrimView reports stepped positions through its click callback; MotionView
 * turns accelerometer readings into channel messages for a MsgCallback. Touches reuse
 * ManualViewTest.touch, and repeats are driven by advancing the main looper's clock.
 */
package com.nortetix.widget;

import static com.nortetix.widget.ManualViewTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SticksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every report is kept in arrival order, so tests can count reports as well as read the last
     * one.
     */
    private final List<Point> points = new ArrayList<>();
    private final List<Boolean> touches = new ArrayList<>();
    private final RudderListener listener = new RudderListener() {
        @Override
        public void onSteeringWheelChanged(int action, Point rockerPosition) {
            points.add(rockerPosition);
        }

        @Override
        public void onTouch(boolean isTouch) {
            touches.add(isTouch);
        }
    };

    /**
     * Throws if nothing has been reported yet.
     */
    private Point lastPoint() {
        return points.get(points.size() - 1);
    }

    @Test
    public void rockersReportTravelAndTouchState() {
        // 200x200: centre (100, 100), 70 px of travel
        RockerBgView rocker = new RockerBgView(context);
        rocker.layout(0, 0, 200, 200);
        rocker.setRudderListener(listener);
        touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(new Point(128, 128), lastPoint());
        // (100, 0) is 100 px above centre, past the 70 px travel, and still reads 255, so travel
        // is clamped; y grows upward, against screen y.
        touch(rocker, MotionEvent.ACTION_MOVE, 100, 0);
        assertEquals(new Point(128, 255), lastPoint());
        touch(rocker, MotionEvent.ACTION_UP, 100, 0);
        assertEquals(new Point(128, 128), lastPoint());
        // Touch state is reported once on press and once on release, not again for the move.
        assertEquals(List.of(true, false), touches);
        // the hidden stick is driven in its own coordinates
        rocker.onTouchHide(30, 100);
        assertEquals(new Point(0, 128), lastPoint());

        LeftRockerBgView slider = new LeftRockerBgView(context);
        slider.layout(0, 0, 300, 60);
        slider.setRudderListener(listener);
        // On the 300x60 slider the top-right corner moves only x, to 255; y stays at 128.
        touch(slider, MotionEvent.ACTION_DOWN, 300, 0);
        assertEquals(new Point(255, 128), lastPoint());
    }

    @Test
    public void panStickRepeatsWhileHeld() {
        TranRockerBgView pan = new TranRockerBgView(context);
        pan.layout(0, 0, 200, 200);
        pan.setRudderListener(listener);
        touch(pan, MotionEvent.ACTION_DOWN, 170, 100);
        // Held still at full right for 100 ms, the pan stick has reported three times: the press
        // and then repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, points.size());
        assertEquals(new Point(255, 128), lastPoint());
        touch(pan, MotionEvent.ACTION_UP, 170, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Release adds exactly one report and a further 100 ms adds none, so the repeats stop with
        // the finger.
        assertEquals(4, points.size());
    }

    @Test
    public void trimStepsToPositions() {
        List<Integer> positions = new ArrayList<>();
        MicroTrimView trim = new MicroTrimView(context);
        trim.layout(0, 0, 300, 60);
        trim.onClickEvent(positions::add);
        // Each press steps by 2 from 128: the left end gives 126, the right end 128 and then 130,
        // and a press in the middle reports nothing.
        touch(trim, MotionEvent.ACTION_DOWN, 10, 30);
        touch(trim, MotionEvent.ACTION_DOWN, 290, 30);
        touch(trim, MotionEvent.ACTION_DOWN, 290, 30);
        touch(trim, MotionEvent.ACTION_DOWN, 150, 30);
        assertEquals(List.of(126, 128, 130), positions);
        trim.setPosition(MicroTrimView.MAX);
        // At MAX the raise button reports MAX again instead of going past it.
        touch(trim, MotionEvent.ACTION_DOWN, 290, 30);
        assertEquals(MicroTrimView.MAX, (int) positions.get(positions.size() - 1));
        // upright, the bottom button lowers
        trim.layout(0, 0, 60, 300);
        touch(trim, MotionEvent.ACTION_DOWN, 30, 290);
        assertEquals(MicroTrimView.MAX - 2, (int) positions.get(positions.size() - 1));
    }

    @Test
    public void tiltGoesToChannels() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        // The shadow sensor lets the test push readings straight to every registered listener.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        List<Bundle> sent = new ArrayList<>();
        int[] resets = {0};
        MotionView motion = new MotionView(context);
        // The sensor is started before the callback is set; no reading is pushed until after
        // setMsgCallback, so none is missed.
        motion.startSensor();
        motion.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                assertEquals(0x20005, msg.what);
                sent.add(msg.getData());
            }

            @Override
            public void onReset(Message msg) {
                resets[0]++;
            }
        });
        motion.setGrayFlagr(true);
        // the right side dipped 30 degrees: full right; then the top dipped: full forward
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{-4.905f, 0, 8.5f}).build());
        // The same half-gravity value on y instead gives 0 on Channel2, Channel1 back at 128 and
        // degreeCurrent 0.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0, -4.905f, 8.5f}).build());
        assertEquals(255, sent.get(0).getInt("Channel1"));
        // level forward is 127: the flight screen sends 255 - 127, the centre
        assertEquals(127, sent.get(0).getInt("Channel2"));
        assertEquals(90, sent.get(0).getInt("degreeCurrent"));
        assertEquals(true, sent.get(0).getBoolean("step"));
        assertEquals(128, sent.get(1).getInt("Channel1"));
        assertEquals(0, sent.get(1).getInt("Channel2"));
        assertEquals(0, sent.get(1).getInt("degreeCurrent"));
        motion.setGrayFlagr(false);
        // Switching the flag off sends exactly one reset.
        assertEquals(1, resets[0]);
        motion.finishSensor();
        // finishSensor must remove the view from the sensor manager's listeners.
        assertEquals(false, shadow.hasListener(motion));
    }
}

/*
 * Drives a laid-out ManualView with synthetic touches and checks the four channel values it passes
 * to its MsgCallback. Each callback's Bundle is kept in last and read by channels, while onReset
 * counts each return to centre. The cases cover stick travel and release, the speed presets, hold
 * with right-hand mode, and a drawn path the view replays on the main looper.
 */
package com.nortetix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.fh.util.MsgCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManualViewTest {
    private ManualView view;
    /**
     * Only the latest callback's data is kept, so channels throws on null if no callback has come
     * yet.
     */
    private Bundle last;
    private int resets;

    @Before
    public void setUp() {
        // 800x400: left pad centred at (200, 200), right pad at (600, 200), 160 px of travel
        view = new ManualView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 800, 400);
        view.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // Every callback must carry this message code; any other fails the test from
                // inside the view's call.
                assertEquals(0x20006, msg.what);
                last = msg.getData();
            }

            @Override
            public void onReset(Message msg) {
                resets++;
            }
        });
    }

    /**
     * Builds a one-pointer event with zero times and meta state and hands it straight to
     * onTouchEvent, skipping dispatch; SticksTest uses it too.
     */
    static void touch(android.view.View v, int action, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void channels(int c1, int c2, int c3, int c4) {
        assertEquals(c1, last.getInt("Channel1"));
        assertEquals(c2, last.getInt("Channel2"));
        assertEquals(c3, last.getInt("Channel3"));
        assertEquals(c4, last.getInt("Channel4"));
    }

    @Test
    public void stickTravelGoesToChannelsAndBackOnRelease() {
        view.setSpeed(2);
        touch(view, MotionEvent.ACTION_DOWN, 600, 200);
        // 160 px above the right pad's centre is full travel, so Channel2 reads 255 and the others
        // stay at 128.
        touch(view, MotionEvent.ACTION_MOVE, 600, 40);
        channels(128, 255, 128, 128);
        assertEquals(true, view.isOnTouch());
        // The stick follows the finger rather than adding up moves: full right gives Channel1 255
        // and Channel2 drops back to 128.
        touch(view, MotionEvent.ACTION_MOVE, 760, 200);
        channels(255, 128, 128, 128);
        // Release centres all four channels and sends exactly one reset.
        touch(view, MotionEvent.ACTION_UP, 760, 200);
        channels(128, 128, 128, 128);
        assertEquals(1, resets);
        assertEquals(false, view.isOnTouch());

        // the slow preset cuts the direction stick to the classic buttons' 85..165
        view.setSpeed(0);
        // A press alone sets the channel; no move is needed.
        touch(view, MotionEvent.ACTION_DOWN, 600, 40);
        channels(128, 165, 128, 128);
        touch(view, MotionEvent.ACTION_MOVE, 440, 200);
        channels(85, 128, 128, 128);
    }

    @Test
    public void holdKeepsThrottleAndRightHandSwapsSticks() {
        view.setSpeed(2);
        view.setHold(true);
        view.setRight(true);
        // right-hand mode: the throttle is the right pad; under hold it starts at the bottom
        touch(view, MotionEvent.ACTION_DOWN, 600, 120);
        // (600, 120) is 80 px above the right pad's centre, half of the 160 px travel, and
        // Channel4 reads 192, which is 128 plus half of 128.
        channels(128, 128, 128, 192);
        touch(view, MotionEvent.ACTION_UP, 680, 120);
        channels(128, 128, 128, 192);
        // In this mode the left pad drives Channel1: 160 px left of its centre gives 0, and
        // Channel4 keeps its held 192.
        touch(view, MotionEvent.ACTION_DOWN, 40, 200);
        channels(0, 128, 128, 192);
    }

    @Test
    public void drawnPathIsFlownThenCentred() {
        view.setSpeed(2);
        view.setRightRoker(true);
        view.setDrawLineEnable(true);
        // With drawing on, the touches record a path of 200 px up and then 150 px right instead of
        // setting the channels.
        touch(view, MotionEvent.ACTION_DOWN, 600, 300);
        touch(view, MotionEvent.ACTION_MOVE, 600, 100);
        touch(view, MotionEvent.ACTION_MOVE, 750, 100);
        touch(view, MotionEvent.ACTION_UP, 750, 100);
        shadowOf(Looper.getMainLooper()).idle();
        channels(128, 255, 128, 128);
        // Each further 100 ms of looper time moves to the next leg; no reset is sent until the
        // path is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        channels(255, 128, 128, 128);
        assertEquals(0, resets);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        channels(128, 128, 128, 128);
        assertEquals(1, resets);
    }
}

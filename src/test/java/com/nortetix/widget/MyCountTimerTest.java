/*
 * Starts a MyCountTimer on a bare ImageView and steps the main looper's clock to check that the
 * view is shown during the count and that one broadcast is sent when the count ends.
 */
package com.nortetix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCountTimerTest {

    @Test
    public void countDownShowsAndBroadcastsAtItsEnd() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<>();
        // The receiver accepts both actions so that whichever one the timer sends is recorded, in
        // order.
        IntentFilter filter = new IntentFilter("time_finish");
        filter.addAction("time_finish_video");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        ImageView time = new ImageView(context);
        // Starting invisible means a later VISIBLE can only come from the timer.
        time.setVisibility(View.INVISIBLE);

        // 3050 ms in all with 1000 ms ticks.
        new MyCountTimer(context, 3050L, 1000L, time, "", false).start();
        // At 3000 ms the count still has 50 ms left, so nothing may have been broadcast yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(List.of(), actions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 100 ms more passes the end, and exactly one broadcast has come, with only the video
        // action.
        assertEquals(List.of("time_finish_video"), actions);
    }
}

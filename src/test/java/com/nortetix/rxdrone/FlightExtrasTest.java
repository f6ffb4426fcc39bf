package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Map;

/** The drone's own recording state and the battery icon. */
public class FlightExtrasTest extends FlightBase {

    @Test
    public void recordingStartedOnTheDroneIsStoppedByTheNextTap() throws Exception {
        openLive();
        drone.notifyApps("VIDEO_CTRL", Map.of("status", "1"));
        await(() -> (Integer) get("recordStatus") == 1);
        click(R.id.con_video);
        awaitDrone("PUT VIDEO_CTRL {status=0}");
        await(() -> (Integer) get("recordStatus") == 2);
    }

    @Test
    public void chargedBatteryShowsTheFullIcon() throws Exception {
        openLive();
        await(() -> view(R.id.linear_bat).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.bat_green_4, shadowOf(((ImageView) view(R.id.img_baterry)).getDrawable()).getCreatedFromResId());
    }
}

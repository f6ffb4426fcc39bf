package com.nortetix.rxdrone;

import org.junit.Test;

import java.util.Map;

/** The drone's own recording state. */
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
}

package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals("RX Drone", app.getString(R.string.app_name));
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        System.out.println("opencv " + org.opencv.android.OpenCVLoader.initDebug());
    }
}

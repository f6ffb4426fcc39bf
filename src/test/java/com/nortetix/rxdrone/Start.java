/*
 * A main method that runs a single Robolectric test and uses its result as the process exit code.
 * The test starts a Drone and puts the phone on the HD gateway's Wi-Fi. It then launches whatever
 * activity the manifest names as launcher and waits, at most 20 s, for the connection-success
 * toast. After that it prints the visible view tree as text and saves a PNG of the window.
 * Teardown runs in reverse order of setup: the activity, then the services Phone started, then the
 * drone.
 */
package com.nortetix.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import drone.Drone;

/**
 * The README's start command: starts the app from its launcher under Robolectric, with the phone
 * on the HD drone's Wi-Fi (shadowed) and the drone stand-in running in-process; prints what the
 * home screen shows and saves a screenshot (target/home.png).
 */
public class Start {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the Robolectric runner and its Android environment are
        // used even from main.
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-land")
    public static class Screen {
        @Test
        public void show() throws Exception {
            // The drone is started and its ports published before the phone joins and the app
            // launches.
            Drone drone = Drone.start(Drone.Config.ephemeral());
            drone.publishPorts();
            Phone phone = new Phone();
            phone.join(Phone.HD_GATEWAY, "HD-DRONE-01");
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            // The launcher activity is resolved from the manifest by class name, so it follows
            // whatever the manifest names.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            Activity activity = controller.get();
            String connected = app.getString(R.string.connectsucces);
            try {
                // A timeout is swallowed; the toast is checked again below and reported as not
                // connected.
                phone.await(() -> ShadowToast.showedToast(connected));
            } catch (AssertionError timedOut) {
                // printed below as not connected
            }
            StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
            print(activity.findViewById(android.R.id.content), out);
            out.append(ShadowToast.showedToast(connected) ? "(toast: " + connected + ")\n" : "(not connected)\n");
            out.append("(latest toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
            System.out.println(out);

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/home.png");
            // The parent directory is created from the absolute path, so a relative "target" works
            // from any working directory.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());

            controller.pause().stop().destroy();
            phone.stop();
            drone.stop();
        }

        private static void print(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // RadioGroup is a ViewGroup and the branches are tried in order, so it must come
            // before the generic ViewGroup branch. Its visible buttons print on one line, e.g. "
            // (*) Left ( ) Right".
            if (view instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) view;
                out.append("   ");
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        out.append(((CompoundButton) child).isChecked() ? " (*) " : " ( ) ")
                                .append(((TextView) child).getText());
                    }
                }
                out.append('\n');
            } else if (view instanceof SwitchButton) {
                // Drops the newline that ended the previous line (usually the switch's label), so
                // "Hold\n" becomes "Hold: [on]\n". out always starts with the header, so it is
                // never empty here.
                out.setLength(out.length() - 1);
                out.append(((SwitchButton) view).isChecked() ? ": [on]\n" : ": [off]\n");
            } else if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), out);
                }
            }
        }
    }
}

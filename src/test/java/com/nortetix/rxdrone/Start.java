package com.nortetix.rxdrone;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fh.util.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the settings screen under Robolectric and prints what it
 * shows, one line per row.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            ToastUtils.init(app);
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                    new Intent(app, SettingActivity.class).putExtra("video_type", 1)).setup().get();
            StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
            print(activity.findViewById(android.R.id.content), out);
            System.out.println(out);
        }

        private static void print(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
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
            } else if (view instanceof LinearLayout
                    && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
                // a row: its label and value or switch on one line
                ViewGroup row = (ViewGroup) view;
                for (int i = 0; i < row.getChildCount(); i++) {
                    View child = row.getChildAt(i);
                    if (child instanceof SwitchButton) {
                        out.append(((SwitchButton) child).isChecked() ? " [on]" : " [off]");
                    } else if (child instanceof TextView) {
                        out.append(((TextView) child).getText());
                    }
                }
                out.append('\n');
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

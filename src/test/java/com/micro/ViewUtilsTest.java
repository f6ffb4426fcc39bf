/*
 * Checks that ViewUtils.inject binds an annotated private field to the view with that id, and
 * wires an annotated private method as the click handler of every listed id. The activity builds
 * its views in code and is driven by Robolectric.
 */
package com.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    /**
     * These ids are assigned with setId to views built in code, so no layout resource is needed
     * for the lookup by id.
     */
    static final int A = 0x7f0b0001, B = 0x7f0b0002;

    public static class Screen extends Activity {
        @ViewInject(A)
        private TextView a;
        private int clicks;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            LinearLayout root = new LinearLayout(this);
            for (int id : new int[]{A, B}) {
                TextView t = new TextView(this);
                t.setId(id);
                root.addView(t);
            }
            setContentView(root);
            // Called after setContentView, so both views are already in the hierarchy when the ids
            // are looked up.
            ViewUtils.inject(this);
        }

        @OnClick({A, B})
        private void click(View v) {
            clicks++;
        }
    }

    @Test
    public void bindsPrivateFieldsAndClickMethods() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        assertSame(s.findViewById(A), s.a);
        s.findViewById(A).performClick();
        s.findViewById(B).performClick();
        // One method is listed for both ids, so each of the two clicks counts once.
        assertEquals(2, s.clicks);
    }
}

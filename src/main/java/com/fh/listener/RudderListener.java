package com.fh.listener;

import android.graphics.Point;

/** Callback of the on-screen rockers. */
public interface RudderListener {
    /** action is the MotionEvent action; rockerPosition the knob's position. */
    void onSteeringWheelChanged(int action, Point rockerPosition);

    void onTouch(boolean isTouch);
}

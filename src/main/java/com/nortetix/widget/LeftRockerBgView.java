package com.nortetix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The yaw slider over the sticks: a RockerBgView whose knob moves along x only (y stays 128).
 */
public class LeftRockerBgView extends RockerBgView {

    public LeftRockerBgView(Context context) {
        this(context, null);
    }

    public LeftRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the base constructor, so code run by that constructor sees xOnly still false.
        xOnly = true;
    }
}

package com.nortetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The flight screen's download bar: a horizontal ProgressBar unless the layout gives a style.
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is only the default style attribute. A style set in the layout
        // takes its place.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}

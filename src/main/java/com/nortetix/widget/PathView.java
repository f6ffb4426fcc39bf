package com.nortetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flight screen's path layer (con_pathview). The path itself is drawn and flown by
 * ManualView; this view holds the place in the layout and draws nothing.
 */
public class PathView extends View {

    /**
     * Both constructors only pass through. Inflating from a layout uses the AttributeSet one.
     */
    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Adds a hold-to-repeat loop to a stick view: pressing starts a main-thread runnable that calls
 * report with ACTION_MOVE every REPEAT_MS, and lifting, cancelling or detaching stops it, while
 * the superclass still handles each touch itself.
 */
package com.nortetix.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pan stick of the zoomed picture: a RockerBgView that repeats its position every 50 ms while
 * held, so a stick held off centre keeps panning.
 */
public class TranRockerBgView extends RockerBgView {
    private static final long REPEAT_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            report(MotionEvent.ACTION_MOVE);
            // Reposting itself keeps the loop running, so only removeCallbacks ends it, and every
            // path that ends the touch must call it.
            handler.postDelayed(this, REPEAT_MS);
        }
    };

    public TranRockerBgView(Context context) {
        this(context, null);
    }

    public TranRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first keeps a single chain, so a second ACTION_DOWN without an UP
                // cannot start a parallel loop that reports twice per period.
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, REPEAT_MS);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(repeat);
        super.onDetachedFromWindow();
    }
}

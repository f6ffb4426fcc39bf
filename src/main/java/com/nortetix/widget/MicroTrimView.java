/*
 * Keeps a trim position between 96 and 160 and draws it as a mark on a track, with a button at
 * each end. A tap in an outer third of the bar goes through onTouchEvent, which picks a step,
 * clamps the result and passes it to setPosition. setPosition stores the value, redraws the view
 * and reports the value to the callback. onDraw places the mark on the track between the buttons.
 * line and arrowAt swap coordinates so that one set of drawing steps serves both orientations.
 */
package com.nortetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A trim bar: a button at each end and a mark for the position (128 = no trim). Laid out wider
 * than high it is horizontal (left lowers, right raises), otherwise vertical (top raises, bottom
 * lowers). Every change, a tap or setPosition, goes to the ICallBack.
 */
public class MicroTrimView extends View {
    /**
     * Each tap moves the position by STEP. MIN and MAX bound only taps, so from 128 it takes 16
     * taps to reach either end.
     */
    static final int STEP = 2;
    static final int MIN = 96;
    static final int MAX = 160;

    public interface ICallBack {
        void onClickButton(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private ICallBack callBack;
    private int position = 128;

    public MicroTrimView(Context context) {
        this(context, null);
    }

    public MicroTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void onClickEvent(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Stores the value as given, with no clamping, then redraws and reports it even when it has
     * not changed.
     */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
        if (callBack != null) {
            callBack.onClickButton(position);
        }
    }

    private boolean isHorizontal() {
        return getWidth() >= getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press counts once, on ACTION_DOWN. Returning true for every other action keeps the
        // rest of the gesture coming to this view.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        boolean horizontal = isHorizontal();
        float along = horizontal ? event.getX() : event.getY();
        int length = horizontal ? getWidth() : getHeight();
        int step;
        // Example: on a horizontal bar 300 wide, a tap at x 80 (under 100) gives -2, a tap at 250
        // (over 200) gives +2, and the middle third does nothing. A vertical bar flips the signs,
        // so the top raises.
        if (along < length / 3f) {
            step = horizontal ? -STEP : STEP;
        } else if (along > length * 2 / 3f) {
            step = horizontal ? STEP : -STEP;
        } else {
            return true;
        }
        // At 160 a raising tap clamps back to 160 but still calls setPosition, and so the
        // callback.
        setPosition(Math.max(MIN, Math.min(MAX, position + step)));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean horizontal = isHorizontal();
        float w = getWidth();
        float h = getHeight();
        float length = horizontal ? w : h;
        float across = horizontal ? h : w;
        // Each button takes a third of the length but is never thicker than the bar. Example: at
        // 300x60 the button is 60, so the track runs from 60 to 240.
        float button = Math.min(length / 3f, across);
        // the track between the buttons
        paint.setColor(0xAAFFFFFF);
        float start = button;
        float end = length - button;
        float mid = across / 2;
        line(canvas, horizontal, start, mid, end, mid);
        // the mark: MIN at the lowering end, MAX at the raising end
        float t = (position - MIN) / (float) (MAX - MIN);
        // Example: position 112 gives t = 0.25, which puts the mark at 105 on a horizontal track
        // running from 60 to 240. A vertical track counts from the bottom end, so raising moves
        // the mark up.
        float at = horizontal ? start + t * (end - start) : end - t * (end - start);
        paint.setColor(position == 128 ? Color.GREEN : Color.YELLOW);
        line(canvas, horizontal, at, mid - across / 3, at, mid + across / 3);
        // the buttons: arrows pointing out at both ends
        paint.setColor(Color.WHITE);
        arrowAt(canvas, horizontal, 0, button, across);
        arrowAt(canvas, horizontal, length, length - button, across);
    }

    /**
     * a runs along the bar and b across it; a vertical bar swaps them into the canvas's x and y.
     */
    private void line(Canvas canvas, boolean horizontal, float a1, float b1, float a2, float b2) {
        if (horizontal) {
            canvas.drawLine(a1, b1, a2, b2, paint);
        } else {
            canvas.drawLine(b1, a1, b2, a2, paint);
        }
    }

    /**
     * A triangle with its point at tip and a base half as wide as the bar's thickness.
     */
    private void arrowAt(Canvas canvas, boolean horizontal, float tip, float base, float across) {
        float q = across / 4;
        arrow.reset();
        if (horizontal) {
            arrow.moveTo(tip, across / 2);
            arrow.lineTo(base, q);
            arrow.lineTo(base, across - q);
        } else {
            arrow.moveTo(across / 2, tip);
            arrow.lineTo(q, base);
            arrow.lineTo(across - q, base);
        }
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}

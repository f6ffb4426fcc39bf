package com.nortetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fh.listener.RudderListener;

/**
 * An on-screen stick: a ring with a knob. The knob's place goes to the RudderListener as 0..255 on
 * each axis, 128 at the centre, x growing to the right and y growing upwards; letting go brings it
 * back to 128, 128. Touches reach it directly or, for the hidden sticks that the flight screen
 * places under the finger, through onTouchHide in the view's own coordinates.
 */
public class RockerBgView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point position = new Point(128, 128);
    private RudderListener rudderListener;
    /** set by the sliders that move along x only */
    protected boolean xOnly;

    public RockerBgView(Context context) {
        this(context, null);
    }

    public RockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setRudderListener(RudderListener rudderListener) {
        this.rudderListener = rudderListener;
    }

    /**
     * Counts as a move: there is no onTouch call, and the knob stays where it is until an up or
     * cancel reaches onTouchEvent or the view is hidden.
     */
    public void onTouchHide(float x, float y) {
        move(MotionEvent.ACTION_MOVE, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (rudderListener != null) {
                    rudderListener.onTouch(true);
                }
                move(action, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                move(action, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Centring before report makes the listener's last point on release 128, 128.
                position.set(128, 128);
                invalidate();
                report(action);
                if (rudderListener != null) {
                    rudderListener.onTouch(false);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // a hidden stick shows up centred the next time it is placed
        if (changedView == this && visibility != VISIBLE) {
            position.set(128, 128);
        }
    }

    private void move(int action, float x, float y) {
        float radius = radius();
        float dx = (x - getWidth() / 2f) / radius;
        float dy = xOnly ? 0 : (y - getHeight() / 2f) / radius;
        // the knob stays inside the ring
        float length = (float) Math.hypot(dx, dy);
        // A finger outside the ring is pulled back onto it: the top-right corner gives about 0.707
        // on each axis, that is x 218 and y 218.
        if (length > 1) {
            dx /= length;
            dy /= length;
        }
        // Screen y grows downwards. The sign flip makes up high.
        position.set(toValue(dx), toValue(-dy));
        invalidate();
        report(action);
    }

    protected void report(int action) {
        if (rudderListener != null) {
            rudderListener.onSteeringWheelChanged(action, new Point(position));
        }
    }

    /** How far the knob travels from the centre, in pixels. */
    private float radius() {
        // A slider's travel is half its width less half its height, so the knob stops where the
        // rounded ends begin: a 400 x 80 slider travels 160 each way. A 200 x 200 stick travels
        // 70.
        return xOnly ? getWidth() / 2f - getHeight() / 2f : Math.min(getWidth(), getHeight()) / 2f * 0.7f;
    }

    /** -1..1 of a stick's travel to 0..255, 0 giving 128. */
    static int toValue(float d) {
        // -1 gives 0, 0 gives 128 and 1 gives 255. Using 128 below the centre and 127 above lets
        // both ends reach the limits. Values outside -1..1 are not clamped here, and both callers
        // keep them inside.
        return Math.round(128 + d * (d < 0 ? 128 : 127));
    }

    /** 0..255 back to -1..1. */
    static float toTravel(int value) {
        // The inverse of toValue: 0 gives -1, 128 gives 0 and 255 gives 1.
        return (value - 128) / (value < 128 ? 128f : 127f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        // A slider's knob is 0.8 of its height across, which fits inside the rounded track.
        float knob = xOnly ? getHeight() * 0.4f : Math.min(getWidth(), getHeight()) * 0.15f;
        paint.setColor(0x66FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        if (xOnly) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cy, cy, paint);
        } else {
            canvas.drawCircle(cx, cy, radius + knob, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC2196F3);
        // The value's y grows upwards, so it is subtracted from the screen's y.
        canvas.drawCircle(cx + toTravel(position.x) * radius, cy - toTravel(position.y) * radius, knob, paint);
    }
}

package com.nortetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fh.util.MsgCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The two on-screen sticks of the flight screen. The direction stick (right, or left in right-hand
 * mode) gives Channel1 (x) and Channel2 (up is high), limited by the speed preset; the throttle
 * stick gives Channel3 (x) and Channel4 (up is high). Every change goes to the MsgCallback as
 * what=0x20006; letting go of the last finger calls onReset. The knob points (setLeftRudderPoint,
 * setRightRudderPoint) are 0..255 with y growing downwards, 128 at the centre.
 * In hold mode the throttle stays where it is let go and starts at the bottom. With gravity
 * control pressed the direction knob follows the phone (the flight screen sets its point) and a
 * finger on it only marks it ready. With line drawing on, the direction stick's half is a pad:
 * the drawn path is flown as stick moves, one segment every 100 ms.
 */
public class ManualView extends View {
    /**
     * The message code every channel update and reset carries.
     */
    private static final int WHAT = 0x20006;
    private static final long PATH_STEP_MS = 100;
    /** direction stick limits per speed preset, as the flight screen's classic buttons use */
    private static final int[] SPEED_HIGH = {165, 192, 255};
    /**
     * Indexed by speed, so speed must be 0..2. Preset 2 gives the full 0..255.
     */
    private static final int[] SPEED_LOW = {85, 64, 0};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Point leftPoint = new Point(128, 128);
    private final Point rightPoint = new Point(128, 128);
    private final List<PointF> path = new ArrayList<>();
    private MsgCallback msgCallback;
    private boolean hold;
    private boolean right;
    private boolean motion;
    private boolean motionPress;
    private boolean rightRoker;
    private boolean drawLineEnable;
    private int speed;
    /**
     * -1: no finger on that half. pathIndex -1: no path being flown.
     */
    private int leftPointer = -1;
    private int rightPointer = -1;
    private int pathIndex = -1;

    private final Runnable pathStep = new Runnable() {
        @Override
        public void run() {
            Point point = directionPoint();
            // After the last segment the knob goes back to the centre. The reset is sent only if
            // no finger is down.
            if (pathIndex + 1 >= path.size()) {
                pathIndex = -1;
                point.set(128, 128);
                sendChannels();
                if (!isOnTouch()) {
                    reset();
                }
            } else {
                PointF from = path.get(pathIndex);
                PointF to = path.get(pathIndex + 1);
                float dx = to.x - from.x;
                float dy = to.y - from.y;
                // Points are at least a quarter radius apart, so the length is not zero.
                float length = (float) Math.hypot(dx, dy);
                // Unit direction: every segment is flown at full travel for 100 ms, whatever its
                // drawn length. Screen y grows downwards, as knob y does.
                point.set(RockerBgView.toValue(dx / length), RockerBgView.toValue(dy / length));
                pathIndex++;
                sendChannels();
                handler.postDelayed(this, PATH_STEP_MS);
            }
            invalidate();
        }
    };

    public ManualView(Context context) {
        this(context, null);
    }

    public ManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    public boolean isOnTouch() {
        return leftPointer >= 0 || rightPointer >= 0;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
        // a throttle that does not spring back starts at the bottom
        throttlePoint().y = hold ? 255 : 128;
        postInvalidate();
    }

    public void setRight(boolean right) {
        if (this.right != right) {
            // Swapped so each stick keeps its values when the sticks change sides.
            Point left = new Point(leftPoint);
            leftPoint.set(rightPoint.x, rightPoint.y);
            rightPoint.set(left.x, left.y);
        }
        this.right = right;
        postInvalidate();
    }

    public void setLeftRudderPoint(Point point) {
        leftPoint.set(point.x, point.y);
        postInvalidate();
    }

    public void setRightRudderPoint(Point point) {
        rightPoint.set(point.x, point.y);
        postInvalidate();
    }

    /** Gravity control on the direction stick; on, the phone's tilt drives it (motion press). */
    public void setMotion(boolean motion) {
        this.motion = motion;
        this.motionPress = motion;
        postInvalidate();
    }

    public boolean getMotionPress() {
        return motionPress;
    }

    public void setMotionPress(boolean motionPress) {
        this.motionPress = motionPress;
        postInvalidate();
    }

    public boolean getLeftMotionReady() {
        return motion && leftPointer >= 0;
    }

    public boolean getRightMotionReady() {
        return motion && rightPointer >= 0;
    }

    /** Hides the direction stick while its half is a drawing pad. */
    public void setRightRoker(boolean rightRoker) {
        this.rightRoker = rightRoker;
        postInvalidate();
    }

    public void setDrawLineEnable(boolean drawLineEnable) {
        this.drawLineEnable = drawLineEnable;
        if (!drawLineEnable) {
            stopPath();
        }
        postInvalidate();
    }

    /** Both sticks back to their start and any path dropped. */
    public void setPosi() {
        stopPath();
        directionPoint().set(128, 128);
        throttlePoint().set(128, hold ? 255 : 128);
        postInvalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private Point directionPoint() {
        return right ? leftPoint : rightPoint;
    }

    private Point throttlePoint() {
        return right ? rightPoint : leftPoint;
    }

    private boolean isDirection(boolean left) {
        // The direction stick is on the left exactly when right-hand mode is on.
        return left == right;
    }

    private void stopPath() {
        handler.removeCallbacks(pathStep);
        pathIndex = -1;
        path.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The side is set by where the finger lands. One finger per half, and a second
                // finger on a taken half is ignored.
                boolean left = event.getX(index) < getWidth() / 2f;
                if (left && leftPointer < 0) {
                    leftPointer = id;
                } else if (!left && rightPointer < 0) {
                    rightPointer = id;
                } else {
                    return true;
                }
                // A new touch on the pad drops the path being flown and starts a fresh one.
                if (drawLineEnable && isDirection(left)) {
                    stopPath();
                    directionPoint().set(128, 128);
                }
                track(left, event.getX(index), event.getY(index));
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // MOVE carries all pointers, so each is matched to its half by id.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointer = event.getPointerId(i);
                    if (pointer == leftPointer) {
                        track(true, event.getX(i), event.getY(i));
                    } else if (pointer == rightPointer) {
                        track(false, event.getX(i), event.getY(i));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (id == leftPointer) {
                    leftPointer = -1;
                    release(true);
                } else if (id == rightPointer) {
                    rightPointer = -1;
                    release(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (leftPointer >= 0) {
                    leftPointer = -1;
                    release(true);
                }
                if (rightPointer >= 0) {
                    rightPointer = -1;
                    release(false);
                }
                break;
        }
        return true;
    }

    /** Pad centre, on the left or right half. */
    private float centreX(boolean left) {
        return getWidth() * (left ? 0.25f : 0.75f);
    }

    private float radius() {
        // Fits a pad in a quarter width or half height, at 80%.
        return Math.min(getWidth() / 4f, getHeight() / 2f) * 0.8f;
    }

    private void track(boolean left, float x, float y) {
        if (drawLineEnable && isDirection(left)) {
            PointF last = path.isEmpty() ? null : path.get(path.size() - 1);
            // Points closer than a quarter radius to the last are dropped: with radius 200, 50 px.
            if (last == null || Math.hypot(x - last.x, y - last.y) >= radius() / 4) {
                path.add(new PointF(x, y));
                invalidate();
            }
            return;
        }
        if (motionPress && isDirection(left)) {
            // the phone drives this knob; the finger only makes it ready
            return;
        }
        float radius = radius();
        float dx = (x - centreX(left)) / radius;
        float dy = (y - getHeight() / 2f) / radius;
        float length = (float) Math.hypot(dx, dy);
        // Held to the ring: dragging beyond it keeps full travel in that direction.
        if (length > 1) {
            dx /= length;
            dy /= length;
        }
        (left ? leftPoint : rightPoint).set(RockerBgView.toValue(dx), RockerBgView.toValue(dy));
        invalidate();
        sendChannels();
    }

    private void release(boolean left) {
        if (drawLineEnable && isDirection(left)) {
            // A path needs two points. Once flying, pathStep sends the reset when it ends.
            if (path.size() >= 2) {
                pathIndex = 0;
                handler.post(pathStep);
                return;
            }
            path.clear();
        } else if (!(motionPress && isDirection(left))) {
            Point point = left ? leftPoint : rightPoint;
            point.x = 128;
            // A held throttle keeps its height. Only x springs back.
            if (!(hold && !isDirection(left))) {
                point.y = 128;
            }
            invalidate();
            sendChannels();
        }
        // onReset only when no finger is down and no path is being flown.
        if (!isOnTouch() && pathIndex < 0) {
            reset();
        }
    }

    /** Knob y (down is high) to a channel (up is high), 128 staying 128. */
    private static int invert(int value) {
        return RockerBgView.toValue(-RockerBgView.toTravel(value));
    }

    /** The direction stick's travel cut to the speed preset's limits. */
    private int limit(int value) {
        int high = SPEED_HIGH[speed];
        int low = SPEED_LOW[speed];
        // 128..255 has 127 steps and 0..128 has 128. With preset 0, 255 becomes 165 and 0 becomes
        // 85.
        return value >= 128 ? 128 + (value - 128) * (high - 128) / 127 : 128 - (128 - value) * (128 - low) / 128;
    }

    private void sendChannels() {
        if (msgCallback == null) {
            return;
        }
        Point direction = directionPoint();
        Point throttle = throttlePoint();
        Bundle b = new Bundle();
        b.putInt("Channel1", limit(direction.x));
        // Inverted first, so the limit applies to the channel's up-is-high value.
        b.putInt("Channel2", limit(invert(direction.y)));
        // The throttle is not limited by the speed preset.
        b.putInt("Channel3", throttle.x);
        b.putInt("Channel4", invert(throttle.y));
        Message msg = Message.obtain();
        msg.what = WHAT;
        msg.setData(b);
        msgCallback.onCallback(msg);
    }

    private void reset() {
        if (msgCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = WHAT;
        msgCallback.onReset(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending path step would otherwise run after the view is gone.
        handler.removeCallbacks(pathStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = radius();
        float knob = radius / 4;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            boolean left = i == 0;
            boolean direction = isDirection(left);
            float cx = centreX(left);
            // The pad replaces the stick only when rightRoker is set. Otherwise the ring is drawn
            // even while drawing lines.
            if (direction && drawLineEnable && rightRoker) {
                // the drawing pad and the path on it
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0x66FFFFFF);
                canvas.drawRect(left ? 0 : getWidth() / 2f, 0, left ? getWidth() / 2f : getWidth(), getHeight(), paint);
                paint.setColor(0xFFFFEB3B);
                for (int p = 1; p < path.size(); p++) {
                    canvas.drawLine(path.get(p - 1).x, path.get(p - 1).y, path.get(p).x, path.get(p).y, paint);
                }
                if (pathIndex >= 0 && pathIndex < path.size()) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(path.get(pathIndex).x, path.get(pathIndex).y, knob / 2, paint);
                }
                continue;
            }
            // the ring: green while the phone's tilt drives it
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(direction && motion && motionPress ? 0xFF4CAF50 : 0x66FFFFFF);
            canvas.drawCircle(cx, cy, radius + knob / 2, paint);
            Point point = left ? leftPoint : rightPoint;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(direction ? 0xCC2196F3 : 0xCCFF9800);
            // The knob's offset is its travel times the radius, so full travel reaches the ring.
            canvas.drawCircle(cx + RockerBgView.toTravel(point.x) * radius,
                    cy + RockerBgView.toTravel(point.y) * radius, knob, paint);
        }
    }
}

package com.nortetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.fh.util.MsgCallback;

/**
 * Gravity control: the phone's tilt read from the accelerometer, as a stick. While the gray flag is
 * on, each reading goes to the MsgCallback as what=0x20005 with Channel1 (tilt right is high),
 * Channel2 (tilt forward is low, as a knob's y on screen; level is 127, so that the flight
 * screen's 255 - Channel2 is the centre, 128), degreeCurrent (the tilt's heading,
 * 0 forward, 90 right, 0..359) and step (the tilt is past the dead zone). A 30 degree tilt is a
 * full stick; under 5 degrees is the centre. Turning the flag off calls onReset.
 */
public class MotionView extends View implements SensorEventListener {
    /**
     * Both the readings and onReset carry this what.
     */
    private static final int WHAT = 0x20005;
    /** sine of the tilt that gives a full stick (30 degrees) */
    private static final float FULL = 0.5f;
    /** sine of the tilt that still counts as level (5 degrees) */
    private static final float DEAD = 0.087f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SensorManager sensorManager;
    private MsgCallback msgCallback;
    private boolean grayFlag;
    private float tiltRight;
    private float tiltForward;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing arrives on a device without an accelerometer. The listener stays registered until
     * finishSensor.
     */
    public void startSensor() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void finishSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    /**
     * onReset goes out only when the flag turns from on to off. Turning it off twice sends it
     * once.
     */
    public void setGrayFlagr(boolean grayFlag) {
        boolean was = this.grayFlag;
        this.grayFlag = grayFlag;
        if (was && !grayFlag && msgCallback != null) {
            Message msg = Message.obtain();
            msg.what = WHAT;
            msgCallback.onReset(msg);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        // the device axes turned to the screen's right and up
        float sx;
        float sy;
        // The rotation is read on every reading, so turning the screen takes effect at the next
        // one.
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // Device axes become screen axes: at ROTATION_90 the screen's right is the device's -y.
        switch (rotation) {
            case Surface.ROTATION_90:
                sx = -ay;
                sy = ax;
                break;
            case Surface.ROTATION_180:
                sx = -ax;
                sy = -ay;
                break;
            case Surface.ROTATION_270:
                sx = ay;
                sy = -ax;
                break;
            default:
                sx = ax;
                sy = ay;
                break;
        }
        // a side that dips reads negative
        tiltRight = level(-sx / SensorManager.GRAVITY_EARTH);
        tiltForward = level(-sy / SensorManager.GRAVITY_EARTH);
        invalidate();
        // The dot still follows the tilt while the flag is off. Only the message is held back.
        if (!grayFlag || msgCallback == null) {
            return;
        }
        // Both axes inside the dead zone mean no step, and the heading is sent as 0.
        boolean step = tiltRight != 0 || tiltForward != 0;
        int degree = 0;
        if (step) {
            // atan2(right, forward) measures from forward: pure right gives 90. Pure left gives
            // -90, which the +360 and % 360 turn into 270.
            degree = ((int) Math.round(Math.toDegrees(Math.atan2(tiltRight, tiltForward))) + 360) % 360;
        }
        Bundle b = new Bundle();
        b.putInt("Channel1", RockerBgView.toValue(tiltRight));
        // Flipped so that forward is low: a full forward tilt (1) gives 0, and level gives 255 -
        // 128 = 127.
        b.putInt("Channel2", 255 - RockerBgView.toValue(tiltForward));
        b.putInt("degreeCurrent", degree);
        b.putBoolean("step", step);
        Message msg = Message.obtain();
        msg.what = WHAT;
        msg.setData(b);
        msgCallback.onCallback(msg);
    }

    /** A tilt's sine to -1..1 of stick travel, level inside the dead zone. */
    private static float level(float sine) {
        if (Math.abs(sine) < DEAD) {
            return 0;
        }
        // Clamped, so a steeper tilt than 30 degrees is still a full stick: a sine of 0.3 gives
        // 0.6, and 0.7 gives 1.
        return Math.max(-1, Math.min(1, sine / FULL));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // a level: the ring and a dot where the tilt points
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(grayFlag ? 0xFF4CAF50 : 0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // Screen y grows downwards, so forward moves the dot up.
        canvas.drawCircle(cx + tiltRight * radius, cy - tiltForward * radius, radius * 0.2f, paint);
    }
}

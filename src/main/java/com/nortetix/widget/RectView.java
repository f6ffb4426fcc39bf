package com.nortetix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over the live picture: the detection rectangles (in screen pixels) in the colour the
 * detector names ("G" green, "R" red, else yellow), the tracked rectangle, guide lines through the
 * centre, and in VR the same rectangles once per eye.
 */
public class RectView extends View {
    private final List<Rect> rects = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GREEN;
    private boolean lines;
    private boolean vr;
    private float screenWidth;
    private float screenHeight;

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void clean() {
        rects.clear();
        invalidate();
    }

    /**
     * The rectangles are copied, so the caller may reuse or change its list afterwards. The list
     * must not be null.
     */
    public void setValue(List<Rect> list, String color) {
        rects.clear();
        for (Rect rect : list) {
            rects.add(new Rect(rect));
        }
        // Any other name, including null, gives yellow.
        this.color = "G".equals(color) ? Color.GREEN : "R".equals(color) ? Color.RED : Color.YELLOW;
        invalidate();
    }

    /** The one rectangle being tracked; an empty one clears the view. */
    public void setValue(Rect rect) {
        rects.clear();
        // Replaces every detection rectangle and turns the colour back to green.
        rects.add(new Rect(rect));
        color = Color.GREEN;
        invalidate();
    }

    public void setLines(boolean lines) {
        this.lines = lines;
        invalidate();
    }

    /**
     * The screen size is used only when drawing for VR.
     */
    public void setVR(boolean vr, float screenWidth, float screenHeight) {
        this.vr = vr;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is set again on every draw, since the guide lines leave the paint white.
        paint.setColor(color);
        for (Rect rect : rects) {
            // Empty rectangles are skipped, which is how an empty one clears the view.
            if (rect.isEmpty()) {
                continue;
            }
            if (vr) {
                // each eye shows the picture at half size, centred in its half of the screen
                for (int eye = 0; eye < 2; eye++) {
                    // On a 1920 x 1080 screen the second eye starts at x 960 and y 270, so a
                    // full-screen rectangle becomes 960..1920 by 270..810.
                    float left = eye * screenWidth / 2;
                    float top = screenHeight / 4;
                    canvas.drawRect(left + rect.left / 2f, top + rect.top / 2f,
                            left + rect.right / 2f, top + rect.bottom / 2f, paint);
                }
            } else {
                canvas.drawRect(rect, paint);
            }
        }
        // The guide lines use the view's own size and are drawn once, not once per eye.
        if (lines) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
    }
}

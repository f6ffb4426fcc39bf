package com.nortetix.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

/**
 * The count-down before a gesture photo or video: each second shows on the ImageView, and at the
 * end "time_finish" (photo) or "time_finish_video" is broadcast inside the app.
 */
public class MyCountTimer extends CountDownTimer {
    private static final int SIZE = 160;

    private final Context context;
    private final ImageView view;
    private final String text;
    private final boolean photo;

    public MyCountTimer(Context context, long millisInFuture, long countDownInterval, ImageView view,
                        String text, boolean photo) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.view = view;
        this.text = text;
        this.photo = photo;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 3050 ms gives 3, 2, 1 and a last tick under a second, which shows nothing new
        int seconds = (int) (millisUntilFinished / 1000);
        if (seconds <= 0) {
            return;
        }
        // onFinish does not hide the view, so the last count stays shown.
        view.setVisibility(View.VISIBLE);
        view.setImageBitmap(drawCount(text + seconds));
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent(photo ? "time_finish" : "time_finish_video");
        // With the package set, only receivers in this app get the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** A dark disc with the count in white. */
    private static Bitmap drawCount(String count) {
        // A new 160 x 160 bitmap is made on every tick.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative. Half of descent + ascent moves the baseline so the text's centre
        // lands on the disc's centre.
        float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(count, SIZE / 2f, y, paint);
        return bitmap;
    }
}

/*
 * The layout is set and both buttons are wired in the constructor. The setd setters can therefore
 * be called straight after construction, before show. Both buttons lead to answer, which dismisses
 * the dialog and then calls the listener with true or false.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortetix.rxdrone.R;

/**
 * A yes/no question before a feature is turned on. The listener hears true for the positive
 * button and false for the negative one; either closes the dialog.
 */
public class GpsDialog extends Dialog {

    public interface DialogListener {
        void on_dialog_listener(boolean on);
    }

    private final DialogListener listener;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;

    public GpsDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_gps);
        // Back presses and outside touches do not close it, so a user can only close it through
        // one of the two buttons.
        setCancelable(false);
        tvTitle = findViewById(R.id.gps_dialog_title);
        tvMessage = findViewById(R.id.gps_dialog_message);
        btnPositive = findViewById(R.id.gps_dialog_positive);
        btnNegative = findViewById(R.id.gps_dialog_negative);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    /**
     * Dismisses first, then calls the listener, which may be null and is then skipped.
     */
    private void answer(boolean on) {
        dismiss();
        if (listener != null) {
            listener.on_dialog_listener(on);
        }
    }

    /**
     * The setd setters take string resource ids and change the views at once. They work before or
     * after show, because the views exist from construction.
     */
    public void setdTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setdMessage(int resId) {
        tvMessage.setText(resId);
    }

    public void setdPositiveButton(int resId) {
        btnPositive.setText(resId);
    }

    public void setdNegativeButton(int resId) {
        btnNegative.setText(resId);
    }
}

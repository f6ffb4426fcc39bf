/*
 * Shows a non-cancelable dialog with an OK and a cancel button, closes it on either tap, then
 * tells the listener which one was pressed.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nortetix.rxdrone.R;

/**
 * Explains master (face-following) mode before it starts; the answer goes to the listener.
 */
public class MasterHelpDialog extends Dialog implements View.OnClickListener {
    private final DeleteDialogListener mListener;

    public interface DeleteDialogListener {
        void on_delete_dialog_listener(boolean isConfirmed);
    }

    public MasterHelpDialog(Context context, DeleteDialogListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_master_help);
        // Back and outside taps cannot close it, so the dialog always ends through one of the two
        // buttons.
        setCancelable(false);
        findViewById(R.id.master_help_ok).setOnClickListener(this);
        findViewById(R.id.master_help_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener != null) {
            // True only for the OK button, false for cancel. With a null listener the tap just
            // closes the dialog.
            mListener.on_delete_dialog_listener(v.getId() == R.id.master_help_ok);
        }
    }
}

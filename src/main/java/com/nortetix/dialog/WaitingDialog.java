/*
 * Keeps the message in mContent and, when shown, builds a plain untitled dialog with it.
 * updateNotifyContent changes the text on screen once the view exists, and before that only stores
 * it for onCreateDialog. A cancel by the user, such as back or an outside tap, goes to the
 * optional listener.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.nortetix.rxdrone.R;

/**
 * A progress notice with a line of text. Shown as a dialog with show(FragmentManager, tag);
 * with no activity at hand, showToastShort gives the text as a short toast instead.
 */
public class WaitingDialog extends DialogFragment {
    private String mContent;
    /**
     * Set in onCreateDialog and null until the dialog is first built.
     */
    private TextView mContentView;
    private OnWaitingDialog mListener;

    public interface OnWaitingDialog {
        void onCancelDialog();
    }

    public void setNotifyContent(String content) {
        mContent = content;
    }

    public void updateNotifyContent(String content) {
        mContent = content;
        if (mContentView != null) {
            mContentView.setText(content);
        }
    }

    public void setOnWaitingDialog(OnWaitingDialog listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        // False before the dialog is created and after it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

    public void showToastShort(String tag) {
        // With no text set, the log line reads "null" through string concatenation.
        Dbug.i(tag, "" + mContent);
        ToastUtils.show(mContent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No parent view: the dialog's window gives the layout its params once setContentView
        // attaches it.
        View view = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
        mContentView = view.findViewById(R.id.waiting_content);
        if (mContent != null) {
            mContentView.setText(mContent);
        }
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Only a cancel reaches the listener; a plain dismiss does not.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelDialog();
        }
    }
}

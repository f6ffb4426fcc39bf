/*
 * Sets up the whole dialog in its constructor: an untitled, non-cancelable layout whose four taps
 * go to the listener (agree, disagree and the two document names). The dialog never dismisses
 * itself on any of them, so the listener decides whether to close it, show a document or leave.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.nortetix.rxdrone.R;

/**
 * Asks the user to agree to the user agreement and the privacy policy. Tapping a document's
 * name asks for it through onTextClick (1 = agreement, 2 = policy).
 */
public class UserAgreementDialog extends Dialog {

    public interface OnUserAgreementListener {
        void onPositiveClick();

        void onNegativeClick();

        void onTextClick(int type);
    }

    /**
     * listener is used in every click without a null check, so it must not be null.
     */
    public UserAgreementDialog(Context context, final OnUserAgreementListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_agreement);
        // Back and outside taps do nothing, so only agree or disagree move the user past it.
        setCancelable(false);
        findViewById(R.id.agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; closing it is up to the listener.
                listener.onPositiveClick();
            }
        });
        findViewById(R.id.agreement_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
            }
        });
        findViewById(R.id.agreement_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextClick(1);
            }
        });
        findViewById(R.id.agreement_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextClick(2);
            }
        });
    }
}

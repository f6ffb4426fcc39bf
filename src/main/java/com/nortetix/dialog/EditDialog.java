/*
 * The setters only store values in fields, which onCreate then applies, so they must run before
 * the dialog is first shown. The input filter checks each edit against the maximum. The yes button
 * raises a too-small answer to the minimum. Either button dismisses the dialog before calling the
 * listener.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.rxdrone.R;

/**
 * Asks for a whole number in a range. The field takes digits only and refuses a value above the
 * range; the default number is its hint, so an empty answer means the default to the caller.
 */
public class EditDialog extends Dialog {
    private CharSequence mTitle;
    private String mMessage;
    private String mDefaultNum;
    private int mMin;
    /**
     * Without setRange the accepted range is 0 up to Integer.MAX_VALUE, since mMin starts at 0.
     */
    private int mMax = Integer.MAX_VALUE;
    private String mNoText;
    private String mYesText;
    private OnclickListener mListener;

    public interface OnclickListener {
        void onNoClick();

        void onYesClick(String s);
    }

    public EditDialog(Context context) {
        super(context);
    }

    public void setOnclickListener(String noText, String yesText, OnclickListener listener) {
        mNoText = noText;
        mYesText = yesText;
        mListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text. The window has no title bar, so onCreate puts this text into the
        // layout's own title view.
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setDefaultNum(String num) {
        mDefaultNum = num;
    }

    public void setRange(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede setContentView, because the framework refuses window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        ((TextView) findViewById(R.id.edit_dialog_title)).setText(mTitle);
        ((TextView) findViewById(R.id.edit_dialog_message)).setText(mMessage);
        final EditText input = findViewById(R.id.edit_dialog_input);
        // The default appears only as a hint, so the field's text stays empty when nothing is
        // typed.
        input.setHint(mDefaultNum);
        input.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would read after the edit: the part before dstart, the new
                // characters, then the part after dend. Returning null keeps the edit, and
                // returning "" drops the new characters.
                String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Clearing the field is allowed, since an empty answer stands for the default.
                if (text.isEmpty()) {
                    return null;
                }
                try {
                    // Example with mMax 100: adding 0 to "10" gives "100", which is kept; another
                    // 0 gives "1000", which is refused. Text that is not a number, such as a lone
                    // minus sign or a value too long for a long, fails parsing and is refused.
                    return Long.parseLong(text) <= mMax ? null : "";
                } catch (NumberFormatException e) {
                    return "";
                }
            }
        }});
        Button no = findViewById(R.id.edit_dialog_no);
        Button yes = findViewById(R.id.edit_dialog_yes);
        if (mNoText != null) {
            no.setText(mNoText);
        }
        if (mYesText != null) {
            yes.setText(mYesText);
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onNoClick();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer reaches the listener as "". Example with range 5..100: "3" is
                // raised to "5", while "42" passes unchanged.
                String s = input.getText().toString();
                // below the range counts as its lowest value
                if (!s.isEmpty() && Long.parseLong(s) < mMin) {
                    s = String.valueOf(mMin);
                }
                // Both buttons close the dialog first, so the listener runs with the dialog
                // already dismissed.
                dismiss();
                if (mListener != null) {
                    mListener.onYesClick(s);
                }
            }
        });
    }
}

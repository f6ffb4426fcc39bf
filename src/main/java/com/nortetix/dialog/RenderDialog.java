/*
 * Fills two radio groups from string arrays, one for filters and one for split modes, and checks
 * the numbers given to the constructor. Every later change in either group goes to the callback
 * straight away. The OK button only closes the dialog and confirms nothing, since each pick has
 * already been sent.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortetix.rxdrone.R;

/**
 * Picks the live filter and the split-screen number; each choice goes to the callback at once.
 * The numbers are the positions in R.array.render_filters / render_splits (0: none).
 */
public class RenderDialog extends Dialog {
    /**
     * Starting positions, 0-based in their arrays, read only once in onCreate to check a button.
     */
    private final int mFilterNumber;
    private final int mSplitNumber;
    private final FilterCallback mCallback;

    public interface FilterCallback {
        void onFilteSuccess(int number);

        void onSplitSuccess(int number);
    }

    public RenderDialog(Context context, int filterNumber, int splitNumber, FilterCallback callback) {
        super(context);
        mFilterNumber = filterNumber;
        mSplitNumber = splitNumber;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_render);
        fill(findViewById(R.id.render_filter_group), R.array.render_filters, mFilterNumber, true);
        fill(findViewById(R.id.render_split_group), R.array.render_splits, mSplitNumber, false);
        findViewById(R.id.render_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** One radio button per name, its id being its number + 1 (0 is no id). */
    private void fill(RadioGroup group, int namesId, int checked, final boolean filter) {
        String[] names = getContext().getResources().getStringArray(namesId);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Position i gets id i + 1, so the third name (i = 2) gets id 3. Both groups use the
            // same ids, and each group's check looks only among its own children.
            button.setId(i + 1);
            button.setText(names[i]);
            group.addView(button);
        }
        // Checked before the listener is set, so the starting choice is not sent to the callback.
        group.check(checked + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int id) {
                // With no callback, picks still move the buttons but are reported nowhere.
                if (mCallback == null) {
                    return;
                }
                if (filter) {
                    // Turns the id back into the array position: id 3 gives number 2.
                    mCallback.onFilteSuccess(id - 1);
                } else {
                    mCallback.onSplitSuccess(id - 1);
                }
            }
        });
    }
}

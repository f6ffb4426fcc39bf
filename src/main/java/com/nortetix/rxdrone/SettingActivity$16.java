package com.nortetix.rxdrone;

import android.view.View;

/**
 * The update button's click listener: opens the progress dialog and uploads the firmware on a
 * worker thread (SettingActivity$16$1); the activity's handler closes the dialog.
 */
class SettingActivity$16 implements View.OnClickListener {
    final SettingActivity this$0;

    SettingActivity$16(SettingActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        this$0.openProgressDialog(this$0.getString(R.string.update_tip_m), this$0.getString(R.string.update_warn));
        new Thread(new SettingActivity$16$1(this)).start();
    }
}

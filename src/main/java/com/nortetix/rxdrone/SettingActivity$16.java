package com.nortetix.rxdrone;

import android.view.View;

import com.fh.hdutil.FTPClientUtil;

/**
 * The update button's click listener: opens the progress dialog and uploads the firmware to the
 * screen's drone family on a worker thread (SettingActivity$16$1); the activity's handler closes
 * the dialog.
 */
class SettingActivity$16 implements View.OnClickListener {
    final SettingActivity this$0;

    SettingActivity$16(SettingActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        this$0.openProgressDialog(this$0.getString(R.string.update_tip_m), this$0.getString(R.string.update_warn));
        // the drone's FTP address follows the screen's family (video_type)
        FTPClientUtil.getInstance().setChooseType(this$0.type);
        new Thread(new SettingActivity$16$1(this)).start();
    }
}

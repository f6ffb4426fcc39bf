package com.nortetix.rxdrone;

import android.view.View;

import com.fh.hdutil.FTPClientUtil;

/**
 * The update button's click listener: opens the progress dialog and uploads the firmware to the
 * screen's drone family on a worker thread (SettingFirmwareUploadRunnable); the activity's handler
 * closes the dialog.
 */
class UpdateButtonListener implements View.OnClickListener {
    final SettingActivity activity;

    UpdateButtonListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openProgressDialog(activity.getString(R.string.update_tip_m), activity.getString(R.string.update_warn));
        // the drone's FTP address follows the screen's family (video_type)
        FTPClientUtil.getInstance().setChooseType(activity.type);
        // The upload blocks, so it runs off the UI thread.
        new Thread(new SettingFirmwareUploadRunnable(this)).start();
    }
}

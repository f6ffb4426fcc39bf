/*
 * Picks a firmware file name, uploads it through FTPClientUtil on whatever thread runs it, and
 * then sends MSG_UPLOAD_FINISH or MSG_UPLOAD_FAILED to the activity's handler.
 */
package com.nortetix.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class SettingFirmwareUploadRunnable implements Runnable {
    final UpdateButtonListener listener;

    SettingFirmwareUploadRunnable(UpdateButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String file_name = "JL_AC54.bfu";
        if (MainApplication.getApplication().getJPEG()) {
            file_name = "JL_AC5X.bfu";
        }

        if (MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat() == 0) {
            file_name = "JL_AC5X.bfu";
        }

        // The product-type check runs last and overrides the earlier picks: a type containing "54"
        // selects JL_AC54.bfu even when a JPEG device or front format 0 chose JL_AC5X.bfu.
        if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54")) {
            file_name = "JL_AC54.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52")) {
            file_name = "JL_AC5X.bfu";
        }else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79")) {
            file_name = "JL_OTA.bfu";
        }

        if (FTPClientUtil.getInstance().uploadFile(file_name, "", this.listener.activity.mHandler, this.listener.activity)) {
            this.listener.activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FINISH);
        } else {
            this.listener.activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FAILED);
        }

    }
}

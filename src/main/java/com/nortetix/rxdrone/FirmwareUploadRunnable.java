/*
 * Chooses a firmware file name from the application's device state and uploads it over FTP on the
 * thread that runs it. It then reports the result to the activity's handler as MSG_UPLOAD_FINISH
 * or MSG_UPLOAD_FAILED.
 */
package com.nortetix.rxdrone;

import com.fh.hdutil.FTPClientUtil;

//固件更新任务
class FirmwareUploadRunnable implements Runnable {
    final MainActivity activity;

    FirmwareUploadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String firmwareName = "JL_AC54.bfu";

        if (MainApplication.getApplication().getJPEG()) {
            firmwareName = "JL_AC5X.bfu";
        }
        if (MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat() == 0) {
            firmwareName = "JL_AC5X.bfu";
        }
        // Product type is checked last, so a type containing "54", "52" or "79" overrides the JPEG
        // and front-format choices. With none of them, the earlier choice stands.
        if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54")) {
            firmwareName = "JL_AC54.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52")) {
            firmwareName = "JL_AC5X.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79")) {
            firmwareName = "JL_OTA.bfu";
        }

        if (FTPClientUtil.getInstance().uploadFile(firmwareName, "", activity.mHandler, activity))
            activity.mHandler.sendEmptyMessage(MainActivity.MSG_UPLOAD_FINISH);
        else
            activity.mHandler.sendEmptyMessage(MainActivity.MSG_UPLOAD_FAILED);
    }
}

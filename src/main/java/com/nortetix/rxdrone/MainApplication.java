package com.nortetix.rxdrone;

import android.app.Application;
import android.widget.Toast;

import com.nortetix.bean.DeviceDesc;
import com.nortetix.bean.DeviceSettingInfo;

/**
 * The app's state shared by its screens: the drone's description and settings, the chosen photo
 * and video sizes, and the feature switches.
 */
public class MainApplication extends Application {
    private static MainApplication sApplication;

    /** the drone family that speaks the Quanzhi flight protocol */
    public static boolean isQuanzhi;
    public static int screenWidth;
    public static int screenHeight;
    /** photo size chosen in Settings */
    public static int PICTURE_WIDTH = 1280;
    public static int PICTURE_HEIGHT = 720;
    /** video frame width chosen in Settings */
    public static int VIDEO_SIZE = 1280;
    /** real-time stream width */
    public static int STREAM_SIZE = 640;
    public static int PROTOCOL_PLANE = 1;
    public static int WIFI_Name;
    public static boolean isGuangJiao;
    public static boolean useMediacodec;
    public static boolean hasReadPixel;
    public static boolean VIDEO1080P_SUPPORT;

    /** index of the photo size, 0..7 */
    public int PICTURE_SIZE;
    public boolean isBodyFollowShow;
    public boolean isPalmFollowShow;
    public boolean isPanoShow;
    public boolean isBzShow;

    private DeviceDesc mDeviceDesc = new DeviceDesc();
    private DeviceSettingInfo mDeviceSettingInfo = new DeviceSettingInfo();

    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public DeviceDesc getDeviceDesc() {
        return mDeviceDesc;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return mDeviceSettingInfo;
    }

    /** True when the drone's live stream is JPEG frames (video type 0) rather than H.264. */
    public boolean getJPEG() {
        return mDeviceDesc.getVideoType() == 0;
    }

    public void showToastLong(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    // ---- start-up, called by the home screen; this app uses no crash-report or other outside service ----
    public void initBugly() {
    }

    public void initApp() {
    }

    public void initOther() {
    }

    /** No sound is played by the app, so there is none to load. */
    public void initSound() {
    }

    /** The app's version code from its manifest (sent to the drone when asking for access). */
    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

package com.nortetix.rxdrone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.jieli.lib.stream.tools.CommandHub;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.bean.DeviceSettingInfo;

/**
 * The app's state shared by its screens: the drone's description and settings, the chosen photo
 * and video sizes, and the feature switches.
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate. Null before the application object exists.
     */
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
    public boolean isGestureShow;
    /** set by the home screen while the drone's Wi-Fi is joined */
    public boolean connectedWifi;
    /** the recordings and photos made on this run */
    public java.util.List<com.nortetix.bean.FileInfo> record_list = new java.util.ArrayList<>();
    public java.util.List<com.nortetix.bean.FileInfo> snapshot_list = new java.util.ArrayList<>();

    /**
     * Created once and only filled in place by the HD service, so a reference kept by a screen
     * sees later updates.
     */
    private DeviceDesc mDeviceDesc = new DeviceDesc();
    private DeviceSettingInfo mDeviceSettingInfo = new DeviceSettingInfo();

    /**
     * Screens and services reach the shared state through this instance.
     */
    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getApplication works for everything started after this.
        sApplication = this;
        // the video view's picture reads back on every phone (VideoTextureRenderer), and the
        // gesture detection runs on the phone
        hasReadPixel = true;
        isGestureShow = true;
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

    // ---- the links to the drone (services, clients) ----
    private boolean mConnection;
    private boolean mSdcardExist;
    private String mUUID;

    public static void sendToService(Context context, Intent intent) {
        // Each call reaches the service's onStartCommand, whether or not it is already running.
        context.startService(intent);
    }

    /** Sends a command to the HD link's service (1 = connect). */
    public void sendCommandToService(int command) {
        sendCommandToService(command, null);
    }

    /** As above; ip, when given, is the drone's address to connect to. */
    public void sendCommandToService(int command, String ip) {
        // Always the HD family's service, not com.nortetix.service.CommunicationService.
        Intent intent = new Intent(getApplicationContext(), com.nortetix.service.hdservice.CommunicationService.class);
        intent.putExtra("service_command", command);
        // Without an ip, the service connects to its own default address.
        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("connect_ip", ip);
        }
        sendToService(getApplicationContext(), intent);
    }

    /** Closes every link to the drone (camera client, its UDP twin, the other family's socket). */
    public void CloseSocket() {
        // Closes both families' clients, whichever is in use, so callers need not know the family.
        ClientManager.getClient().close();
        UDPClientManager.getClient().close();
        CommandHub.getInstance().closeClient();
        // Access has to be granted again after the next connection.
        mConnection = false;
    }

    /** Whether the drone has let the app in. */
    public void setConncetion(boolean connection) {
        mConnection = connection;
    }

    public boolean getConncetion() {
        return mConnection;
    }

    public void setSdcardExist(boolean exist) {
        mSdcardExist = exist;
    }

    public boolean isSdcardExist() {
        return mSdcardExist;
    }

    /** The drone's id from its description, null until it has answered. */
    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    /**
     * Uses the application context, so no activity is needed.
     */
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
            // Reads the app's own package. 0 is returned only if that lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Gives an empty string rather than null when the lookup fails.
            return "";
        }
    }
}

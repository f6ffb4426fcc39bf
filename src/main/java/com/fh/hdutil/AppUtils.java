package com.fh.hdutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.PreferencesHelper;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.bean.FileInfo;
import com.nortetix.rxdrone.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the screens: taps, network, language, stream sizes, file names and paths, geometry,
 * frame type.
 */
public class AppUtils {
    /** H.264 key frame, as checkFrameType reports it */
    public static final int FRAME_KEY = 0xA1A1;
    /** any other H.264 frame */
    public static final int FRAME_OTHER = 0xA1A2;

    /**
     * Starts far in the past, so the first tap is never fast. Half of MIN_VALUE keeps now -
     * lastClickTime from overflowing.
     */
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /**
     * The drone's address: the system property "drone.host" when set (runs and tests point it at
     * 127.0.0.1), otherwise the address the code names.
     */
    public static String getDroneAddress(String named) {
        String host = System.getProperty("drone.host");
        // An empty property counts as unset.
        return TextUtils.isEmpty(host) ? named : host;
    }

    /** True when the previous accepted tap is less than ms ago; a fast tap is not remembered. */
    public static boolean isFastDoubleClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The Wi-Fi gateway's IPv4 address (the drone's when the phone is on its network), "" when none. */
    public static String getWifiGatewayAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return "";
        }
        int g = dhcpInfo.gateway;
        return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
    }

    public static void changeAppLanguage(Context context, Locale locale) {
        // The default locale is set as well, so formatting follows the new language and not only
        // these resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The system language as a language code: 0 zh, 1 en, 2 de, 3 fr, 4 ja, 5 it, 6 ru (others: 1). */
    public static int getAppLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Substrings of "lang-COUNTRY", tested in this order: "de-CN" gives 0 and "en-DE" gives 2.
        String lange = locale.getLanguage() + "-" + locale.getCountry();
        if (lange.contains("zh") || lange.contains("CN")) {
            return 0;
        } else if (lange.contains("de") || lange.contains("DE")) {
            return 2;
        } else if (lange.contains("fr") || lange.contains("FR")) {
            return 3;
        } else if (lange.contains("ja") || lange.contains("JP")) {
            return 4;
        } else if (lange.contains("it") || lange.contains("IT")) {
            return 5;
        } else if (lange.contains("ru") || lange.contains("RU")) {
            return 6;
        }
        return 1;
    }

    /**
     * Type 0: the firmware version in the version text cached under "device_version_msg"; any
     * other type: the drone description's firmware version. "-null" when there is none.
     */
    public static String getDeviceVersion(int type) {
        // Returned when nothing cached, parsed or described yields a version.
        String version = "-null";
        MainApplication application = MainApplication.getApplication();
        if (type == 0) {
            DeviceVersionInfo versionInfo = ParseHelper.parseDeviceVersionText(
                    PreferencesHelper.getSharedPreferences(application).getString("device_version_msg", null));
            if (versionInfo != null) {
                version = versionInfo.getFirmwareVersion();
            }
        } else {
            DeviceDesc device = application.getDeviceDesc();
            if (device != null) {
                version = device.getFirmware_version();
            }
        }
        return version;
    }

    /** Stream size {width, height} of a resolution level 0..4. */
    public static int[] getRtsResolution(int level) {
        // 0, negative and unknown levels all give 640x360.
        switch (level) {
            case 1: return new int[]{1280, 720};
            case 2: return new int[]{1920, 1080};
            case 3: return new int[]{2048, 1080};
            case 4: return new int[]{3840, 2160};
            default: return new int[]{640, 360};
        }
    }

    /** The saved stream resolution level (prefs "data", default 1: 1280x720). */
    public static int getStreamResolutionLevel() {
        return getData().getInt("stream_resolution_level", 1);
    }

    public static void saveStreamResolutionLevel(int level) {
        // commit writes synchronously on the calling thread.
        getData().edit().putInt("stream_resolution_level", level).commit();
    }

    private static SharedPreferences getData() {
        return MainApplication.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static int getSubtract(int a, int b) {
        return Math.abs(a - b);
    }

    /** 1 (rear camera) for a drone path in a "rear" folder, else 0 (front). */
    public static int getCameraType(String path) {
        // "/rear" is matched as a substring, so a folder such as "/rearview" counts as rear too.
        return path != null && path.toLowerCase(Locale.US).contains("/rear") ? 1 : 0;
    }

    /** http://ip:port/path */
    public static String formatUrl(String ip, int port, String path) {
        if (path == null) {
            path = "";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return "http://" + ip + ":" + port + path;
    }

    /** A photo's file name: IMG_yyyyMMdd_HHmmss_SSS.jpg */
    public static String getLocalPhotoName() {
        return getLocalPhotoName("IMG");
    }

    /** A photo's file name with the given prefix: prefix_yyyyMMdd_HHmmss_SSS.jpg */
    public static String getLocalPhotoName(String prefix) {
        return prefix + "_" + timeStamp() + ".jpg";
    }

    /** A panorama's file name: QJ_yyyyMMdd_HHmmss_SSS.jpg */
    public static String getQJPhotoName() {
        return getLocalPhotoName("QJ");
    }

    private static String timeStamp() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Two names
        // made in the same millisecond are equal.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** The folder of photos and recordings (the album). */
    public static String getCameraPath() {
        // PathUtil.initPath must have run first; otherwise DCIM_PATH is null and new File(null)
        // throws.
        new File(PathUtil.DCIM_PATH).mkdirs();
        return PathUtil.DCIM_PATH;
    }

    /** Writes the bitmap as a JPEG to path; name is the file's name in path. */
    public static boolean bitmapToFile(Context context, Bitmap bitmap, String path, String name, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // getParentFile is null for a bare name. If the folder cannot be made, opening the stream
        // fails and false is returned.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * FRAME_KEY (41377) when the H.264 frame holds an IDR slice or an SPS, FRAME_OTHER for any
     * other frame with a start code, -1 when there is no start code.
     */
    public static int checkFrameType(byte[] frame) {
        if (frame == null) {
            return -1;
        }
        int type = -1;
        // i + 3 < length keeps frame[i + 3] in range, so a start code in the last three bytes is
        // not counted.
        for (int i = 0; i + 3 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                // The low 5 bits of the NAL header are the unit type: 5 is an IDR slice, 7 is an
                // SPS.
                int nal = frame[i + 3] & 0x1f;
                if (nal == 5 || nal == 7) {
                    return FRAME_KEY;
                }
                // Scanning goes on after a non-key unit, because a later unit in the same frame
                // may be an SPS or IDR.
                type = FRAME_OTHER;
                // With the loop's i++, the next check starts at the NAL header byte. A 4-byte
                // start code 00 00 00 01 is matched at its second byte.
                i += 2;
            }
        }
        return type;
    }

    /** Distance from the touch to the centre of the screen. */
    public static double spacingCenter(MotionEvent event) {
        // Measured against MainApplication's screen size, not the size of the view that got the
        // event.
        float x = event.getX() - MainApplication.screenWidth / 2f;
        float y = event.getY() - MainApplication.screenHeight / 2f;
        return Math.sqrt(x * x + y * y);
    }

    public static double getDistance(float a, float b) {
        return Math.abs(a - b);
    }

    /** Angle in degrees (0..359, clockwise on screen from the x axis) of (x, y) around (cx, cy). */
    public static int computeCurrentAngle(float x, float y, float cx, float cy) {
        // Screen y grows downward, so angles run clockwise. Adding 360 maps -180..-1 to 180..359,
        // e.g. -90 -> 270.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(y - cy, x - cx)));
        return (angle + 360) % 360;
    }

    /** Distance between the first two pointers. */
    public static double spacing(MotionEvent event) {
        // A one-pointer event gives 0 instead of failing on getX(1).
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /** The non-empty parts joined with the separator; the folder is created. */
    public static String splicingFilePath(String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{a, b, c, d}) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            // A separator goes in only between parts, and only when the next part lacks one. "a/"
            // + "b" still gives "a//b".
            if (sb.length() > 0 && !part.startsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append(part);
        }
        String path = sb.toString();
        // The whole joined path, last part included, is created as folders.
        new File(path).mkdirs();
        return path;
    }

    /** The local folder of a drone file's camera: "rear" or "front". */
    public static String checkCameraDir(FileInfo info) {
        // A null info counts as front.
        return info != null && info.getCameraType() == 1 ? "rear" : "front";
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The local file name of a drone file: its own name. */
    public static String getDownloadFilename(FileInfo info) {
        // info must not be null. An empty name falls back to the last part of the path, which must
        // then be non-null.
        String name = info.getName();
        if (TextUtils.isEmpty(name)) {
            name = new File(info.getPath()).getName();
        }
        return name;
    }
}

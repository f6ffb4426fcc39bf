/*
 * Runs the home screen. Wi-Fi and connectivity broadcasts lead to wifi_scan, which checks whether
 * the gateway is one of two fixed device addresses. For the first address it connects through
 * ClientManager via a delayed MSG_CONNECT_CTP; for the second it starts the socket through
 * CommunicationService. The broadcast receiver, the ClientManager connect-state listener and
 * mHandler share the connection state in fields such as online, deviceReply, connectedSSID and
 * reConnectNum. mHandler also gets the firmware upload result from FirmwareUploadRunnable. The
 * start and settings buttons pick their target screen or extra from the same gateway test, and a
 * Wi-Fi list lets the user join an open network.
 */
package com.nortetix.rxdrone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.FTPClientUtil;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.lib.Define;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.nortetix.dialog.GpsDialog;
import com.nortetix.dialog.RxAlbumDialog;
import com.nortetix.service.CommunicationService;
import com.nortetix.widget.wifiBean;
import com.nortetix.widget.wifiRecyclerAdatper;
import com.micro.ViewUtils;
import com.micro.util.PreferencesHelper;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.opencv.openCVJni;
import com.task.UDPClientGPS;
import com.videooperate.service.ScanLocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends Activity implements IActions, ICommon, FlyCommand, IConstant {
    private static final String TAG = "MainActivity";
    @ViewInject(R.id.wifi_drop_layout)
    private LinearLayout chooseWIFI;
    private HashMap<String, String> wifiMap;
    private boolean isReConnectDev = false;
    /**
     * Counts reconnect attempts made by MSG_RECONNECTION_DEVICE. Only MSG_STOP_RECONNECTION_DEVICE
     * resets it to 0.
     */
    private int reConnectNum = 0;

    private Context context;
    /**
     * True from onStop until the next onResume.
     */
    private boolean isPause = false;
    @ViewInject(R.id.main_ac)
    private RelativeLayout main_ac;
    @ViewInject(R.id.m_ssid)
    private TextView m_ssid;
    public MainApplication mApplication;
    private WifiManager wifiMgr;
    private WifiInfo currentWifiInfo;
    private String connectedSSID;

    private SharedPreferences.Editor editor;
    /**
     * Read from the "data" preferences with a default of true.
     */
    private boolean flight = true;
    /**
     * Language index derived from the system locale in getEdit, from 0 for zh/CN up to 6 for
     * ru/RU. onStart compares it with the stored value to decide whether to relabel the views.
     */
    private int languageMode = 0;
    /**
     * Set by ishd: 1 when the gateway is the first device address, 0 for any other address.
     * udateRunnable passes it to AppUtils.getDeviceVersion.
     */
    private int type = -1;

    @ViewInject(R.id.albumBtn)
    private TextView albumBtn;
    @ViewInject(R.id.wifi_open_img)
    private ImageView openWifiSetting;
    @ViewInject(R.id.text_operation)
    private TextView text_operation;
    @ViewInject(R.id.website)
    private ImageView website;
    @ViewInject(R.id.text_setting)
    private TextView text_setting;
    @ViewInject(R.id.text_start)
    private TextView text_start;
    @ViewInject(R.id.openwifi)
    private TextView openwifi;
    @ViewInject(R.id.help_rc)
    private TextView help_rc;
    @ViewInject(R.id.startBtn)
    private TextView startBtn;
    @ViewInject(R.id.mian_setting)
    private TextView mian_setting;
    @ViewInject(R.id.main_help)
    private TextView main_help;

    @ViewInject(R.id.linear_help)
    private LinearLayout linear_help;
    @ViewInject(R.id.linear_set)
    private LinearLayout linear_set;

    @ViewInject(R.id.startBtn_drc)
    private ImageView startBtn_drc;
    @ViewInject(R.id.startBtn_hfufo)
    private TextView startBtn_hfufo;
    @ViewInject(R.id.ll_hfcam)
    private LinearLayout ll_hfcam;

    @ViewInject(R.id.setting_rc)
    private TextView setting_rc;
    @ViewInject(R.id.view_4drc)
    private RelativeLayout view_4drc;

    @ViewInject(R.id.btnRL_hfun)
    private RelativeLayout btnRL_hfun;
    @ViewInject(R.id.btnRL_hrwifi)
    private LinearLayout btnRL_hrwifi;


    /**
     * True while the Wi-Fi gateway is a device address and Wi-Fi is on. The receiver's disconnect
     * paths and MSG_STOP_RECONNECTION_DEVICE clear it. onResume rescans only while it is false,
     * and MSG_RECONNECTION_DEVICE retries only while it is true.
     */
    private boolean online;
    /**
     * SSID with its quotes stripped, or "unknow" at the start of wifi_scan and after a disconnect.
     */
    private String ssid;
    private AlertDialog dialog;
    RecyclerView recyclerView;
    private wifiRecyclerAdatper wifiAdapter;
    /**
     * Saved networks, filled by getWifiSSID and consulted when a list row is tapped.
     */
    List<WifiConfiguration> wifiConfigurationList;
    /**
     * Rows for the network list, rebuilt on each getWifiSSID call; null until the first call.
     */
    private List<wifiBean> wifiSSID;

    private MenuBroadcastReceiver mReceiver;

    private int handle;
    /**
     * check is set by udateRunnable and by the OTA progress messages. isOK is set to true by the
     * Wi-Fi settings buttons and to false when the update dialog is declined.
     */
    private boolean check = false, isOK = true;
    /**
     * Result codes that FirmwareUploadRunnable sends to mHandler. They are package-visible so that
     * class can reach them.
     */
    final static int MSG_UPLOAD_FINISH = 0x100, MSG_UPLOAD_FAILED = 0x101;
    private Define.DevSearch searchResult = null;
    /**
     * Private codes for mHandler. They share one switch with the upload codes and
     * FTPClientUtil.MSG_UPDATE_OTA, so every value must be distinct.
     */
    private static final int MSG_CONNECT_CTP = 0x11, MSG_RECONNECTION_DEVICE = 0x12, MSG_STOP_RECONNECTION_DEVICE = 0x13, MSG_CONNECT_DEVICE = 0x14;

    /**
     * Default request set. requestPermissions1 and requestPermissions2 replace it with the pair
     * they actually request.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Handles the SD-card state string from the broadcast receiver. "0" clears the application's
     * SD flag, and "1" sets it and shows a toast. "-1" and any other value, including the
     * receiver's "-403" default, change nothing. sname is not read here.
     */
    public void onMountState(String state, String sname) {
        switch (state) {
            case "-1":
                break;

            case "0":
                mApplication.setSdcardExist(false);//不存在SD卡
                break;

            case "1":
                mApplication.setSdcardExist(true);
                ToastUtils.show(mApplication.getString(R.string.sdcard_online));
                break;


        }
    }

    /**
     * Joins the tapped network through addNetWorkAndConnectOnAndroidM. The fixed non-empty
     * password argument only passes that method's empty check. On success, wifi_scan(true) closes
     * any open client connection and connects again for the new network.
     */
    private wifiRecyclerAdatper.OnItemClickLitener onItemClickLitener = new wifiRecyclerAdatper.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            // wifiSSID stays null until getWifiSSID has run once, so taps before that are ignored.
            if (null == wifiSSID)
                return;
            if (null == wifiMgr)
                wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);

            if (addNetWorkAndConnectOnAndroidM(wifiMgr, wifiConfigurationList, wifiSSID.get(position).getWifiSSID(), "password")) {
                wifi_scan(true);
            } else
                ToastUtils.show(R.string.connecterror);

        }
    };

    int i = 0;
    /**
     * Set to true by any connect-state callback, and set to false by the receiver when
     * connectivity drops. MSG_CONNECT_DEVICE rescans only while it is still false.
     */
    boolean deviceReply = false;
    /**
     * Reacts to ClientManager state changes. On connect it cancels pending reconnect messages,
     * sends the app version as an access request and starts GPS UDP. On failure or loss it stops
     * GPS UDP and schedules MSG_RECONNECTION_DEVICE after 100 ms, removing any earlier one so only
     * one is pending.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            Dbug.i(TAG, "connect-msg" + Constants.getConnectDescription(state));
            deviceReply = true;
            switch (state) {
                case Constants.STATE_CONNECTED:
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    mHandler.removeMessages(MSG_STOP_RECONNECTION_DEVICE);
                    // The response code is not used; access approval arrives later as a separate
                    // broadcast that the receiver handles.
                    ClientManager.getClient().tryToAccessDevice(mApplication.getAppVersion() + "", new SendResponse() {
                        @Override
                        public void onResponse(Integer responseCode) {
                        }
                    });
                    UDPClientGPS.getInstance().startGpsUdp(40);
                    break;
                case Constants.STATE_DISCONNECTED:
                    // A plain disconnect only stops GPS UDP and schedules no reconnect, unlike the
                    // failure and loss cases below.
                    UDPClientGPS.getInstance().disconnectGpsUdp();
                    break;
                case Constants.STATE_CONNECT_FAILED:
                case Constants.STATE_CONNECTION_LOST:
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
                    UDPClientGPS.getInstance().disconnectGpsUdp();
                    break;
            }
        }
    };

    /**
     * On SUCCESS, copies the two raw cascade resources into files in the app-private "cascade"
     * directory, 4096 bytes at a time. Any other status goes to the base class.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    try {
                        // context is set by start_main, which onCreate runs before it can invoke
                        // this callback.
                        InputStream is = getResources().openRawResource(R.raw.rpalm);
                        File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
                        mCascadeFile = new File(cascadeDir, "rpalm.xml");
                        FileOutputStream os = new FileOutputStream(mCascadeFile);

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        // read returns -1 at end of stream; only bytesRead bytes of each chunk are
                        // written, so the last partial chunk is copied exactly.
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        is.close();
                        os.close();

                        InputStream pis = getResources().openRawResource(R.raw.fist);
                        File pcascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        palm_mCascadeFile = new File(pcascadeDir, "fist.xml");
                        FileOutputStream pos = new FileOutputStream(palm_mCascadeFile);

                        byte[] pbuffer = new byte[4096];
                        int pbytesRead;
                        while ((pbytesRead = pis.read(pbuffer)) != -1) {
                            pos.write(pbuffer, 0, pbytesRead);
                        }
                        pis.close();
                        pos.close();

                        pcascadeDir.delete();
                        cascadeDir.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };
    /**
     * Hold the copied cascade files; they are set only by mLoaderCallback on SUCCESS.
     */
    private File mCascadeFile;
    private File palm_mCascadeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApplication = (MainApplication) getApplication();
        mApplication.initBugly();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToastUtils.init(getApplicationContext()); //初始化Toast工具
        PathUtil.initPath(getApplicationContext()); //初始化路径
        // Drops any device version message cached by an earlier session before the application
        // init runs.
        PreferencesHelper.remove(getApplicationContext(), "device_version_msg");
        mApplication.initApp();
        mApplication.initOther();
        mApplication.initSound();
        com.jieli.lib.stream.util.Dbug.openOrCloseDebug(false);
        Dbug.openOrCloseDebug(false);
        // Binds both @ViewInject fields and @OnClick handlers; until this runs, every annotated
        // view field is null.
        ViewUtils.inject(this); //注解绑定
        start_main();  //启动一些设置
        getEdit();

        // Fetched from the application context, as in every other place that obtains the Wi-Fi
        // service.
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initReceiver();
        Init();
        // initDebug is true when the bundled OpenCV native library loads. Only then is the
        // callback invoked directly to copy the cascade files; the false branch only logs.
        if (!OpenCVLoader.initDebug()) {
            Dbug.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Dbug.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Runs whatever OpenCVLoader.initDebug returned.
        openCVJni.initFile(context);
        getScreenSize();
        showUI();
        // Registered last, once views and handler state exist. onDestroy unregisters it.
        ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
    }


    /**
     * On API 23 and above, opens the system page for granting WRITE_SETTINGS to this package when
     * it is not yet granted. Below API 23 it does nothing.
     */
    private void requestWrite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                //没有写权限，申请开启
                Intent intentWrite = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intentWrite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri packageURI = Uri.parse("package:" + getPackageName());
                intentWrite.setData(packageURI);
                intentWrite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intentWrite);
            }
        }
    }

    /**
     * Returns true only when the stored agreement flag is set and fine location is granted.
     * Without the agreement it shows a toast. Without the permission it requests both location
     * permissions with code 110, handled in onRequestPermissionsResult, and returns false.
     */
    public boolean requestPermissions1() {
        boolean b = com.Util.PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
                .getBoolean("has_agreed_with_agreement", false);
        if (!b) {
            ToastUtils.show(R.string.read_policy);
            return false;
        }
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            };
            ActivityCompat.requestPermissions(this, permissions, 110);
            return false;
        }
        return true;
    }

    /**
     * Requests storage access with code 111 when write access is missing.
     * onRequestPermissionsResult takes no action for code 111.
     */
    public void requestPermissions2() {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, 111);
        }
    }

    /**
     * Only request 110 is handled. Granted fine location leads to a GPS prompt when the GPS
     * provider is off; granted coarse location starts wifi_scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            // Both location permissions can be granted in one result. A single callback may then
            // both show the GPS dialog and run wifi_scan(false).
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!gpsEnabled)
                            showGPSDialog();
                    } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        this.wifi_scan(false);
                    }
                }
            }
        }
    }


    /**
     * Subscribes to the device-socket, device-access, SD-card, Wi-Fi state, Wi-Fi network,
     * connectivity and "reconnect_ctp" broadcasts. A receiver instance created earlier is reused.
     */
    private void initReceiver() {
        if (null == mReceiver) {
            mReceiver = new MenuBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        filter.addAction("com.jieli.dvflying_device_connection_error");
        filter.addAction("com.jieli.dvflying_device_wifi_disconnect");
        filter.addAction("com.jieli.dvflying_sdcard_state");
        /***wifi启动的变化****/
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);


        /***wifi连接变化变化****/
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.jieli.dvflying_dev_access");
        filter.addAction("com.jieli.dv.running2_5g_state");
        filter.addAction("reconnect_ctp");   //重启wifi后通知
        // Registered on the application context, so onDestroy must unregister it through that same
        // context.
        getApplicationContext().registerReceiver(mReceiver, filter);
    }


    public void Init() {
        // DevSearch is an inner class of Define, so an outer Define instance is needed to create
        // it.
        searchResult = new Define().new DevSearch();
        initService();
    }

    /**
     * Sends the scan command to ScanLocationService through the application helper.
     */
    private void initService() {
        // The action string and explicit class together make an explicit intent, and the "cmd"
        // extra selects the scan command.
        Intent i = new Intent("com.videooperate.service.scanlocation");
        i.setClass(MainActivity.this, ScanLocationService.class);
        i.putExtra("cmd", ScanLocationService.CMD_SCAN);
        MainApplication.sendToService(getApplicationContext(), i);
    }


    /**
     * Builds "language-country" from the system locale, then sets languageMode by substring checks
     * in order. For example "en-US" fails the zh/CN test and matches en, giving 1, while "zh-US"
     * stops at the first test and gives 0. With no match, languageMode keeps its previous value.
     * The method then applies the locale, stores languageMode, reads flight and relabels the
     * views.
     */
    private void getEdit() {
        SharedPreferences share = MainActivity.this.getSharedPreferences("data", Context.MODE_PRIVATE);
        //语言缓存标识
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Android gives language codes in lowercase and country codes in uppercase, which is why
        // each test checks one of each.
        String lange = locale.getLanguage() + "-" + locale.getCountry();
        if (lange.contains("zh") || lange.contains("CN")) {
            languageMode = 0;
        } else if (lange.contains("en") || lange.contains("US")) {
            languageMode = 1;
        } else if (lange.contains("de") || lange.contains("DE")) {
            languageMode = 2;
        } else if (lange.contains("fr") || lange.contains("FR")) {
            languageMode = 3;
        } else if (lange.contains("ja") || lange.contains("JP")) {
            languageMode = 4;
        } else if (lange.contains("it") || lange.contains("IT")) {
            languageMode = 5;
        } else if (lange.contains("ru") || lange.contains("RU")) {
            languageMode = 6;
        }


        flight = share.getBoolean("flight", true);
        // The editor is kept in a field because setRadioListener, called from onStart, writes
        // through it.
        editor = share.edit();
        AppUtils.changeAppLanguage(getApplicationContext(), locale);
        editor.putInt("languageMode", languageMode);
        // commit writes synchronously, so onStart's read of "languageMode" sees this value.
        editor.commit();
        refresh();
    }

    /**
     * Writes flight=true, commits, and reads it back, so flight always ends as true. It needs
     * editor, which getEdit creates in onCreate before onStart runs this.
     */
    public void setRadioListener() {
        editor.putBoolean("flight", true);
        editor.commit();
        SharedPreferences share = MainActivity.this.getSharedPreferences("data", Context.MODE_PRIVATE);
        flight = share.getBoolean("flight", true);
    }


    private void start_main() {
        this.context = this;
        recyclerView=findViewById(R.id.wifi_recyclerView);
    }


    /**
     * True only for an exact string match with either of the two fixed gateway addresses.
     */
    private boolean is_rx(String ip) {
        boolean check_tem = false;

        if (ip.equals("192.168.80.1") || ip.equals("192.168.8.1")) {
            check_tem = true;
        }

        return check_tem;
    }

    /**
     * Has side effects: it calls showUI and sets type. The first address gives true and type 1.
     * The second device address, and any non-device address, give false and type 0.
     */
    private boolean ishd(String ip) {
        boolean check_hd = false;
        showUI();
        if (ip.equals("192.168.80.1")) {
            check_hd = true;
            type = 1;
        } else {
            check_hd = false;
            type = 0;
        }
        return check_hd;
    }


    /**
     * Sets the static MainApplication.isQuanzhi from a case-sensitive check for "M8" in the SSID.
     * Both wifi_scan and the start paths read the flag later.
     */
    private void setWifiName(String SSID) {
        if (SSID.contains("M8"))
            MainApplication.isQuanzhi = true;
        else
            MainApplication.isQuanzhi = false;
    }

    /**
     * Resolves the current Wi-Fi connection rather than starting a scan. It reads the SSID and
     * gateway. If the gateway is a device address and Wi-Fi is on, it marks online and starts the
     * matching connection path. Otherwise it marks offline and shows the disconnected label.
     */
    private void wifi_scan(final boolean reconnect) {
        // Drops a pending MSG_CONNECT_DEVICE retry, since this call performs that retry itself.
        mHandler.removeMessages(MSG_CONNECT_DEVICE);
        ssid = "unknow";
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfoWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = conMan.getActiveNetwork();
            NetworkCapabilities networkCapabilities = conMan.getNetworkCapabilities(network);
            if (networkCapabilities != null) {

               // The capabilities string is used only for logging.
                Dbug.i(TAG, "NetworkCapabilities "+networkCapabilities.toString());
            }
        }
        if (null == wifiMgr) {
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        WifiInfo info = wifiMgr.getConnectionInfo();
        if (null != info) {
            // getSSID wraps valid UTF-8 names in double quotes. Removing them lets the name match
            // the unquoted SSIDs in scan results.
            ssid = info.getSSID().replace("\"", "");
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String ip = AppUtils.getWifiGatewayAddress(getApplicationContext());
            Dbug.i(TAG, "connect-msg >ssid: " + ssid + " ,ip = " + ip);
            if (is_rx(ip) && wifiMgr.isWifiEnabled()) {
                online = true;
                connectedSSID = ssid;
                setWifiName(ssid);

                // With reconnect=true, an open ClientManager connection is closed first so the new
                // attempt starts from a closed client.
                if (reconnect) {
                    if (ClientManager.getClient().isConnected()) {
                        ClientManager.getClient().close();
                        Dbug.i("123456", "wifi_scan-close: ");
                    }
                }
                // The first device address goes through connectDevice(null), which posts
                // MSG_CONNECT_CTP after 500 ms. The second starts CommunicationService only if
                // CommandHub is not already active.
                if (ishd(ip)) {
                    connectDevice(null);
                } else {
                    initSocket();
                }
                m_ssid.setText(ssid);
            } else {
                // A gateway that is not a device address, or Wi-Fi switched off, counts as
                // disconnected even when a network is joined.
                connectedSSID = null;
                online = false;
                mApplication.connectedWifi = false;
                m_ssid.setText(R.string.disconnect_wifi);
            }

        } else {
            connectedSSID = null;
            online = false;
            mApplication.connectedWifi = false;
            m_ssid.setText(R.string.disconnect_wifi);
        }

    }


    //扫区wifi
    public void getWifiSSID() {


        if (null != wifiSSID)
            wifiSSID.clear();
        if (null == wifiMgr)
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
        wifiSSID = new ArrayList<>();
        boolean gpsEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled)
            showGPSDialog();
        else {
            currentWifiInfo = wifiMgr.getConnectionInfo();
            // startScan is asynchronous, so the rows built below come from the latest results
            // WifiManager already holds, not from this scan.
            wifiMgr.startScan();
        }

        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(R.string.gps_wifi);
            return;
        }
        wifiConfigurationList = wifiMgr.getConfiguredNetworks();
        List<ScanResult> list = wifiMgr.getScanResults();
        for (int i = 0; i < list.size(); i++) {
            // The gateway test does not depend on the loop index. So either every result is
            // listed, when the phone is on a device network, or none is.
            if (is_rx(AppUtils.getWifiGatewayAddress(getApplicationContext()))) {
                // calculateSignalLevel buckets RSSI into 0 to 4. For example, -50 dBm is above the
                // top threshold and gives 4.
                int level = WifiManager.calculateSignalLevel(list.get(i).level, 5);
                wifiBean bean = new wifiBean();
                bean.setWifiSSID(list.get(i).SSID);
                bean.setState(false);
                bean.setLevel(level);
                if (null != connectedSSID) {
                    if (list.get(i).SSID.equals(connectedSSID))
                        bean.setState(true);
                    else
                        bean.setState(false);
                }
                wifiSSID.add(bean);
            }
        }
        wifiAdapter = new wifiRecyclerAdatper(this, wifiSSID);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Fallback lookup in case start_main found no view.
        if (null == recyclerView)
            recyclerView = findViewById(R.id.wifi_recyclerView);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wifiAdapter);
        wifiAdapter.setOnItemClickLitener(onItemClickLitener);
    }


    /**
     * Debounces connection requests. Any pending MSG_CONNECT_CTP is dropped and a new one carrying
     * address is posted 500 ms later, so rapid calls send one command to the service.
     */
    public void connectDevice(String address) {
        mHandler.removeMessages(MSG_CONNECT_CTP);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT_CTP, address), 500);
    }

    /**
     * Sends service_command 1 to CommunicationService only when CommandHub has no active socket,
     * so calls made while connected do nothing.
     */
    public void initSocket() {
        if (!CommandHub.getInstance().isActive()) {
            Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
            intent.putExtra("service_command", 1);
            MainApplication.sendToService(getApplicationContext(), intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Starts the hd CommunicationService. An IllegalStateException, which newer Android
            // throws when a background start is not allowed, is ignored.
            startService(new Intent(this, com.nortetix.service.hdservice.CommunicationService.class));
        } catch (IllegalStateException e) {
        }
        this.setRadioListener();
        SharedPreferences share = MainActivity.this.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Falls back to AppUtils.getAppLanguage if the key is missing, though getEdit stores it
        // during onCreate.
        int lagMode = share.getInt("languageMode", AppUtils.getAppLanguage());
        flight = share.getBoolean("flight", true);
        editor = share.edit();

        // Relabels the views only when the stored language differs from the in-memory one.
        if (languageMode != lagMode) {
            languageMode = lagMode;
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera type is reset to 0 each time this screen comes back to the front.
        mApplication.getDeviceSettingInfo().setCameraType(0);
        isPause = false;

        // Rescans only when not online, so returning to this screen while connected does not start
        // a new connection.
        if (!online)
            wifi_scan(false);
    }


    @Override
    protected void onStop() {
        isPause = true;
        super.onStop();
    }

    /**
     * Stops both communication services and unregisters the receiver through the application
     * context it was registered on. It then clears every pending handler message and runnable,
     * including delayed upload dialog closes. Finally it closes GPS UDP, unregisters the connect
     * listener and releases the client singletons.
     */
    @Override
    protected void onDestroy() {
        Dbug.i("123456", "destroy main");
        stopService(new Intent(this, com.nortetix.service.hdservice.CommunicationService.class));
        stopService(new Intent(this, com.nortetix.service.CommunicationService.class));
        handle = 0;
        searchResult = null;
        //----注销广播
        if (null != mReceiver) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (null != mHandler)
            mHandler.removeCallbacksAndMessages(null);
        UDPClientGPS.getInstance().closeGpsUdp();
        ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
        ClientManager.release();
        UDPClientManager.release();
        super.onDestroy();
    }




    /**
     * Stores the default display size in pixels into MainApplication statics. Display.getSize
     * leaves out system decorations such as the navigation bar.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        MainApplication.screenHeight = point.y;
        MainApplication.screenWidth = point.x;
    }

    /**
     * 刷新,多语言
     */
    private void refresh() {
        // Each label is reloaded from resources so its text follows the locale set by
        // AppUtils.changeAppLanguage. A label left out here keeps its old text.
        startBtn_hfufo.setText(R.string.start_hf);
        mian_setting.setText(R.string.Setting);
        help_rc.setText(R.string.help);
        setting_rc.setText(R.string.Setting);
        main_help.setText(R.string.help);
        openwifi.setText(R.string.open_wifi);
        startBtn.setText(R.string.start_hf);
        text_setting.setText(R.string.Setting);
        text_start.setText(R.string.start_hf);
        text_operation.setText(R.string.instructions);
    }


    /**
     * Reads "mFrameCacheNum" as a string from "transInfo", defaulting to "3". A stored empty
     * string gives 3. A non-numeric string makes parseInt throw NumberFormatException.
     */
    public int getFrameCacheNum() {

        SharedPreferences sharedPreferences = getSharedPreferences("transInfo", Context.MODE_PRIVATE);
        if (null != sharedPreferences && !"".equals(sharedPreferences.getString("mFrameCacheNum", "3"))) {
            return Integer.parseInt(sharedPreferences.getString("mFrameCacheNum", "3"));
        }
        return 3;
    }

    /**
     * Returns the stored "transMode" when it differs from 1, and 1 otherwise. A missing key counts
     * as 1 in the test. For example, stored 0 returns 0, stored 2 returns 2, and nothing stored
     * returns 1.
     */
    public int getTransMode() {

        SharedPreferences sharedPreferences = getSharedPreferences("transInfo", Context.MODE_PRIVATE);
        if (null != sharedPreferences && 1 != sharedPreferences.getInt("transMode", 1)) {
            return sharedPreferences.getInt("transMode", 0);
        }
        return 1;
    }

    @OnClick({R.id.ll_hfcam})
    private void startHfcamClick(View view) {
        startBtnClick();
    }

    @OnClick({R.id.startBtn})
    private void startBtnClick(View view) {
        startBtnClick();
    }

    @OnClick({R.id.startBtn_hfufo})
    private void startBtnHFClick(View view) {
        startBtnClick();
    }

    /**
     * Unlike the other start buttons, this one requires Wi-Fi on and a connected ClientManager
     * before handing over to startBtnClick.
     */
    @OnClick({R.id.startBtn_drc})
    private void startBtnRCClick(View view) {
        if (null != wifiMgr && !wifiMgr.isWifiEnabled()) {
            ToastUtils.show(R.string.disconnect_wifi);
            return;
        }
        if (ClientManager.getClient().isConnected())
            startBtnClick();
        else
            ToastUtils.show(R.string.pair_txt);
    }

    /**
     * Taps within 500 ms of the previous one are ignored. Without a device gateway, or with Wi-Fi
     * off, it opens HDManualCtrlActivity with online=false. Otherwise the first device address
     * opens HDManualCtrlActivity and the second opens ManualCtrlActivity, each with the current
     * online flag.
     */
    private void startBtnClick() {
        Dbug.i("123456", "MainConnectDevice click: " + ClientManager.getClient().isConnected());
        if (!AppUtils.isFastDoubleClick(500)) {
            String ip = AppUtils.getWifiGatewayAddress(getApplicationContext());
            // wifiMgr is assigned in onCreate, so it is set by the time any button can be tapped.
            if (!is_rx(ip) || !wifiMgr.isWifiEnabled()) {
                Intent intent = new Intent(this, com.nortetix.rxdrone.HDManualCtrlActivity.class);
                intent.putExtra("online", false);
                startActivity(intent);
                return;
            }
            if (ishd(ip)) {
                Dbug.i("123456", "startActivity HDManualCtrlActivity");
                Intent intent = new Intent(this, com.nortetix.rxdrone.HDManualCtrlActivity.class);
                intent.putExtra("online", online);
                startActivity(intent);
                Dbug.i("123456", "main online == " + online);
            } else {
                Intent intent = new Intent(this, com.nortetix.rxdrone.ManualCtrlActivity.class);
                intent.putExtra("online", online);
                startActivity(intent);
            }
        }

    }


    /**
     * Runs the agreement, permission and GPS checks, but opens the system Wi-Fi settings whatever
     * requestPermissions1 returns.
     */
    @OnClick({R.id.wifi_open_img})
    private void openWIFISetting(View view) {


        if (requestPermissions1()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled)
                showGPSDialog();
        }
        isOK = true;
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Same flow as openWIFISetting, bound to the text button instead of the icon.
     */
    @OnClick({R.id.openwifi})
    private void openWIFISetting_(View view) {
        if (requestPermissions1()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled)
                showGPSDialog();
        }
        isOK = true;
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * A new album dialog is built on every tap.
     */
    @OnClick({R.id.albumBtn})
    private void albumBtnClick(View view) {
        RxAlbumDialog dialog = new RxAlbumDialog(this);
        dialog.show();
    }

    /**
     * Opens the vendor page in the browser through a plain ACTION_VIEW intent.
     */
    @OnClick({R.id.website})
    private void sebsiteBtnClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.drone-vendor.example/");
        intent.setData(content_url);
        startActivity(intent);
    }

    @OnClick({R.id.linear_help})
    private void toHfcamHelp(View view) {
        Intent intent = new Intent(this, com.nortetix.rxdrone.HelpActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.main_help})
    private void toHelp(View view) {
        Intent intent=mApplication.isQuanzhi?new Intent(this,PdfActivity.class):new Intent(this,PdfActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.help_rc})
    private void toRCHelp(View view) {
        toHelp(view);
    }

    @OnClick({R.id.linear_set})
    private void toHfcamSet(View view) {
        goToSetting();
    }

    @OnClick({R.id.mian_setting})
    private void toSet(View view) {
        goToSetting();
    }

    @OnClick({R.id.setting_rc})
    private void toRCSet(View view) {
        goToSetting();
    }

    /**
     * video_type is 1 when the gateway is the first device address and 0 otherwise. ishd also
     * updates type and calls showUI.
     */
    private void goToSetting() {
        if (ishd(AppUtils.getWifiGatewayAddress(getApplicationContext()))) {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("video_type", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("video_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Taps within 1 s are ignored. With Wi-Fi disabled it hides the list and marks the switch off.
     * In any other state, including enabling and disabling, it shows the list and rebuilds it
     * through getWifiSSID.
     */
    @OnClick({R.id.wifi_refresh_layout})
    private void refreshWifi(View view) {
        if (AppUtils.isFastDoubleClick(1000)) return;
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {

            openWifiSetting.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
                            open = false;


        } else {
            openWifiSetting.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            getWifiSSID();
            open = true;
        }
    }

    boolean isOncreate = true;

    /**
     * Tracks whether the switch icon shows on. openWIFI toggles it; refreshWifi and the
     * WIFI_STATE_DISABLED broadcast reset it.
     */
    boolean open = false;

    private boolean scan = false;

    /**
     * Flips open, updates the icon and list at once, and asks WifiManager to change state. The
     * real change arrives later through WIFI_STATE_CHANGED_ACTION, whose handler sets the icon
     * again.
     */
    @OnClick({R.id.wifi_open_layout})
    private void openWIFI(View view) {
        if (null == wifiMgr)
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
        if (AppUtils.isFastDoubleClick(1000)) return;
        open = !open;

        if (open) {
            ToastUtils.show(mApplication.getString(R.string.opening_wifi));
            openWifiSetting.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            wifiMgr.setWifiEnabled(true);
        } else {
            openWifiSetting.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
            wifiMgr.setWifiEnabled(false);
        }
    }

    /**
     * Builds an open-network configuration with key management NONE and the SSID in quotes, adds
     * it, and enables it with disableOthers=true. addNetwork returns -1 on failure, and
     * enableNetwork then returns false.
     */
    public boolean connectWifiNoPassword(WifiManager wimanager, String SSID) {
        //连接名称必须用双引号
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        config.status = WifiConfiguration.Status.ENABLED;

        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        //加密方式
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int id = wimanager.addNetwork(config);
        return wimanager.enableNetwork(id, true);

    }

    private AlertDialog dialogUpdate;
    private GpsDialog gpsUpdate;

    /**
     * Debounces the version check. Re-posting removes any pending run, so only the last call
     * within 1.2 s runs udateRunnable.
     */
    private void checkUdate() {
        mHandler.removeCallbacks(udateRunnable);
        mHandler.postDelayed(udateRunnable, 1200);
    }


    /**
     * Reads the device version for the current type and returns if it is null or contains "null".
     * Otherwise it sets FTPClientUtil's choose type to 0 and sets check to true for every version
     * except one fixed string.
     */
    private Runnable udateRunnable = new Runnable() {
        @Override
        public void run() {
            Dbug.i(TAG, "打开对话框");
            String version = AppUtils.getDeviceVersion(type);
            if (version == null || version.contains("null"))
                return;
            FTPClientUtil.getInstance().setChooseType(0);
            if (!version.equals("229.10.HI38T01.M8.4K"))
                check = true;
            else
                check = false;
        }
    };

    private GpsDialog set5GHz;
    private GpsDialog mUpdateDialog;


    /**
     * The dialog is created once and reused, and its texts are set again on every call. Confirming
     * starts udateDevice; declining sets isOK to false.
     */
    private void showNormalDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new GpsDialog(this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean on) {
                    if (on) {
                        udateDevice();
                    } else {
                        isOK = false;
                    }
                }
            });
        }

        mUpdateDialog.setdTitle(R.string.update_tip_m);
        mUpdateDialog.setdMessage(R.string.update_warn);
        mUpdateDialog.setdPositiveButton(R.string.submit);
        mUpdateDialog.setdNegativeButton(R.string.cancel);

        mUpdateDialog.show();
    }

    /**
     * Built once with its texts. Confirming sends changeWifiOn5G(true) to the device; declining
     * does nothing.
     */
    private void show5GHzDialog() {
        if (set5GHz == null) {
            set5GHz = new GpsDialog(this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean on) {
                    if (on)
                        DeviceClientCmd.getInstance().changeWifiOn5G(true);
                    else
                        return;
                }
            });
            set5GHz.setdTitle(R.string.set_5g);
            set5GHz.setdMessage(R.string.set_5g_message);
            set5GHz.setdPositiveButton(R.string.submit);
            set5GHz.setdNegativeButton(R.string.cancel);
        }
        set5GHz.show();
    }

    /**
     * Shows the app version name in the title. The builder's show() returns the dialog, which is
     * kept in dialogUpdate.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_gcoding);
        builder.setTitle(mApplication.getString(R.string.app_version)
                + "  " + mApplication.getAppVersionName());
        builder.setMessage(mApplication.getString(R.string.update_tip));
        dialogUpdate = builder.show();
    }

    /**
     * A new dialog is made on every call. Confirming opens the location settings through
     * startActivityForResult with request code 0.
     */
    private void showGPSDialog() {
        gpsUpdate = new GpsDialog(this, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean on) {
                if (on) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            }
        });
        gpsUpdate.show();
    }

    /**
     * Shows an indeterminate progress dialog, then runs the blocking FTP upload on a new thread.
     * The thread reports back through mHandler, whose cases close the dialog.
     */
    public void udateDevice() {
        openProgressDialog(getString(R.string.update_tip_m), getString(R.string.update_warn));
        new Thread(new FirmwareUploadRunnable(this)).start();
    }


    ProgressDialog pDialog;

    /**
     * Replaces pDialog on each call, so closeProgressDialog dismisses only the newest one.
     */
    private void openProgressDialog(String titile, String message) {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(titile);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Created during construction on the main thread, so it runs on the main looper. Returning
     * false from the callback lets Handler.handleMessage run too, which does nothing for a plain
     * Handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_CTP:
                    Dbug.i(TAG, "connect-msg MSG_CONNECT_CTP");
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    // address is null when the request comes from wifi_scan's connectDevice(null).
                    String address = (String) msg.obj;
                    mApplication.sendCommandToService(1, address);
                    break;
                case MSG_RECONNECTION_DEVICE:
                    // Retries while online. The first two messages raise reConnectNum to 1 and 2
                    // and call wifi_scan(false). The third raises it to 3 and posts
                    // MSG_STOP_RECONNECTION_DEVICE. When not online, the loop stops at once.
                    Dbug.i(TAG, "connect-msg reConnectNum= " + reConnectNum + " - " + online);
                    if (online) {
                        reConnectNum++;
                        if (reConnectNum < 3) {
                            wifi_scan(false);
                        } else {
                            Dbug.i(TAG, "stop reconnect ");
                            mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                        }
                    } else
                        mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                    break;

                case MSG_STOP_RECONNECTION_DEVICE:
                    // Ends the retry loop. It resets the counter and marks the device and Wi-Fi as
                    // not connected.
                    Dbug.i(TAG, "connect-msg stop reConnect");
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    reConnectNum = 0;
                    isReConnectDev = false;
                    online = false;
                    mApplication.connectedWifi = false;
                    break;
                case MSG_CONNECT_DEVICE:
                    // Posted 1 s after Wi-Fi connectivity arrives. If no connect-state callback
                    // has set deviceReply by then, wifi_scan runs once more.
                    Dbug.i(TAG, "connect-msg MSG_CONNECT_DEVICE");
                    /***若还没有连接成功,断开链接重新再尝试一次***/
                    if (!deviceReply)
                        wifi_scan(false);
                    break;
                //软件更新
                case MSG_UPLOAD_FINISH:
                    // Both delays count from now: the dialog field is dismissed after 8 s, and the
                    // progress dialog closes with a success toast after 10 s.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        }
                    }, 8000);
                    break;

                case MSG_UPLOAD_FAILED:
                    // On failure the progress dialog closes after 1 s, while the dialog field is
                    // dismissed at once.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    break;
                case FTPClientUtil.MSG_UPDATE_OTA:
                    // Progress text from FTPClientUtil is matched by equality with the localized
                    // resource strings. The success text sends command "1","0035","1" through
                    // CommandHub and closes the dialog after 8 s. The failure text sets check and
                    // closes the dialog at once. Any other text is ignored.
                    String info = (String) msg.obj;
                    if (null != info) {
                        if (info.equals(getString(R.string.upload_file_success))) {
                            Dbug.e(TAG, "upload_file_success == 2333333");
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            check = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                    check = false;
                                }
                            }, 8000);
                        } else if (info.equals(getString(R.string.upload_file_failed))) {
                            Dbug.e(TAG, "upload_file_failed == 555555");
                            check = true;
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
            return false;
        }
    });


    /**
     * Registered without a handler, so it runs on the main thread and can change views and the
     * activity's fields directly.
     */
    private class MenuBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent)
                return;

            switch (intent.getAction()) {
                case "com.jieli.dvflying_device_wifi_disconnect":
                    Toast.makeText(context.getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
                    Dbug.i(TAG, "onReceive: 连接断开");
                    break;

                case "com.jieli.dvflying_sdcard_state": {
                    StateInfo info = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    // state defaults to "-403" when the extra is missing. One parameter fills only
                    // state; two or more fill state and sname.
                    String state = "-403";
                    String sname = null;
                    if (info != null) {
                        if (info.getParam().length >= 2) {
                            state = info.getParam()[0];
                            sname = info.getParam()[1];
                        } else if (info.getParam().length == 1) {
                            state = info.getParam()[0];
                        }
                    }
                    MainActivity.this.onMountState(state, sname);
                }
                    break;

                case "com.jieli.dvflying_init_ctp_socket_success":
                    Toast.makeText(context.getApplicationContext(), R.string.connectsucces, Toast.LENGTH_LONG).show();
                    // Once the socket opens, asks the device for three status items.
                    CommandHub.getInstance().requestStatus("1", "0001");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");
                    break;
                case "com.jieli.dvflying_device_connection_error":
                    Toast.makeText(context.getApplicationContext(), R.string.connecterror, Toast.LENGTH_LONG).show();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // For a connected Wi-Fi network it resolves the connection now and schedules
                    // MSG_CONNECT_DEVICE 1 s later as one retry. Any network that is not connected
                    // or not available, of any type, marks offline, clears deviceReply and cancels
                    // a pending MSG_CONNECT_CTP.
                    NetworkInfo mobNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (null != mobNetInfo) {
                        if (NetworkInfo.State.CONNECTED == mobNetInfo.getState() && mobNetInfo.isAvailable()) {
                            if (ConnectivityManager.TYPE_WIFI == mobNetInfo.getType()) {
                                Dbug.i(TAG, "NETWORK_test CONNECTIVITY_ACTION: 连上");

                                mHandler.removeMessages(MSG_CONNECT_DEVICE);
                                MainActivity.this.wifi_scan(false);
                                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEVICE, 1000);
                            }
                        } else {
                            MainActivity.this.mApplication.connectedWifi = false;
                            MainActivity.this.online = false;
                            MainActivity.this.deviceReply = false;
                            mHandler.removeMessages(MSG_CONNECT_CTP);

                            Dbug.i(TAG, "NETWORK_test CONNECTIVITY=" + mobNetInfo.getType() + "断开");
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    // Disabling marks offline and broadcasts "net_lost" with Heartbeat false.
                    // Disabled does the same and also clears the SSID, the connection flag and the
                    // switch state, and hides the list.
                    if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                        Dbug.i(TAG, "NETWORK_test  WIFI_STATE_DISABLING: ");
                        MainActivity.this.mApplication.connectedWifi = false;
                        MainActivity.this.online = false;
                        MainActivity.this.mHandler.removeMessages(MSG_CONNECT_CTP);

                        Intent remoreIntent = new Intent();
                        remoreIntent.setAction("net_lost");
                        remoreIntent.putExtra("Heartbeat", false);
                        context.getApplicationContext().sendBroadcast(remoreIntent);
                    } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                        Dbug.i(TAG, "NETWORK_test  WIFI_STATE_ENABLING: ");
                    } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        Dbug.i(TAG, "NETWORK_test  WIFI_STATE_DISABLED: ");
                        MainActivity.this.mApplication.connectedWifi = false;
                        MainActivity.this.connectedSSID = null;
                        Intent remoreIntent = new Intent();
                        remoreIntent.setAction("net_lost");
                        remoreIntent.putExtra("Heartbeat", false);
                        context.getApplicationContext().sendBroadcast(remoreIntent);
                        MainApplication.getApplication().setConncetion(false);
                        MainActivity.this.open = false;
                        MainActivity.this.online = false;
                        MainActivity.this.mHandler.removeMessages(MSG_CONNECT_CTP);
                        MainActivity.this.openWifiSetting.setImageResource(R.drawable.btn_btn_switch_pre);
                        // recyclerView can be null if no view was found in start_main.
                        if (null != MainActivity.this.recyclerView)
                            MainActivity.this.recyclerView.setVisibility(View.GONE);
                    } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        MainActivity.this.openWifiSetting.setImageResource(R.drawable.btn_switch);
                        Dbug.i(TAG, "NETWORK_test WIFI_STATE_ENABLED: " );

                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                    {
                        // CONNECTED sleeps 100 ms on the main thread, then runs wifi_scan(true)
                        // and broadcasts "net_connect". The same join can also arrive through
                        // CONNECTIVITY_ACTION, so wifi_scan may run twice. connectDevice's
                        // debounce keeps that to one MSG_CONNECT_CTP.
                        Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (null != parcelableExtra) {
                            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                            NetworkInfo.State state = networkInfo.getState();
                            boolean isConnected = state == NetworkInfo.State.CONNECTED;
                            Dbug.e("TAG", "NETWORK_test isConnected:" + isConnected);
                            if (state == NetworkInfo.State.CONNECTED) {
                                MainActivity.this.mApplication.connectedWifi = true;
                                Dbug.i(TAG, "NETWORK_test  isConnected, 已连接: ");
                                SystemClock.sleep(100);
                                MainActivity.this.wifi_scan(true);
                                Intent remoreIntent = new Intent();
                                remoreIntent.setAction("net_connect");
                                context.getApplicationContext().sendBroadcast(remoreIntent);


                            } else if (state == NetworkInfo.State.DISCONNECTED) {
                                // DISCONNECTED closes the application's sockets, broadcasts
                                // "net_lost", and resets ssid, online and the SSID label.
                                MainActivity.this.mApplication.connectedWifi = false;
                                Dbug.i(TAG, "NETWORK_test Disconnection-STATE_CHANGED: 断开 ");
                                ToastUtils.show(R.string.disconnect);
                                MainActivity.this.connectedSSID = null;
                                if (null != MainActivity.this.mApplication)
                                    MainActivity.this.mApplication.CloseSocket();

                                Intent remoreIntent = new Intent();
                                remoreIntent.setAction("net_lost");
                                remoreIntent.putExtra("Heartbeat", false);
                                context.getApplicationContext().sendBroadcast(remoreIntent);
                                MainActivity.this.ssid = "unknow";
                                MainActivity.this.online = false;
                                MainActivity.this.mHandler.removeMessages(MSG_CONNECT_CTP);
                                MainActivity.this.m_ssid.setText(R.string.disconnect_wifi);
                                MainApplication.getApplication().setConncetion(false);
                                MainActivity.this.mApplication.connectedWifi = false;
                            } else {
                                Dbug.i(TAG, "NETWORK_test Disconnection-STATE_CHANGED: 其他 ");
                            }

                        }
                    }
                    break;
                case "com.jieli.dvflying_dev_access":
                    // The access result comes from the device after tryToAccessDevice; a missing
                    // extra counts as refused.
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    Dbug.w(TAG, "isAllow : " + isAllow);
                    if (isAllow) {
                        ToastUtils.show(R.string.connectsucces);
                    } else {
                        ToastUtils.show(R.string.dev_refused_access);
                    }
                    break;
                case "com.jieli.dv.running2_5g_state":
                    break;

                case "reconnect_ctp":
                    // Rescans without reconnect=true, so an open client connection is kept.
                    Dbug.e(TAG, "connect-msg reconnect_ctp:" );
                    MainActivity.this.wifi_scan(false);
                    break;
            }
        }


    }


    public void startService() {
    }

    private boolean initOpencv = false;

    /**
     * Runs the native face and palm detector init once, only when PathUtil.DETE_PATH exists and
     * has at least one entry. An exception from the native call is swallowed, and the method still
     * marks itself done.
     */
    private void initOpencv() {
        if (initOpencv) {
            return;
        }

        boolean mediaMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File deteDir = new File(PathUtil.DETE_PATH);
        if (!deteDir.exists()) {
            return;
        }
        File[] children = deteDir.listFiles();
        if (children.length < 1)
            return;
        try {
            openCVJni.DeteFaceAndPlamInit(PathUtil.DETE_PATH);
        } catch (Exception e) {
        }

        initOpencv = true;
    }

    int REQUEST_CODE_FOR_DIR = 1001011;

    /**
     * Logs the external storage state and opens the system folder picker with
     * REQUEST_CODE_FOR_DIR. When treeUri is given, it also takes a persistable permission for it.
     * A SecurityException ends the method.
     */
    private void selectDir(String treeUri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Dbug.i("environment-state", "外部存储可用");
        } else {
            Dbug.i("environment-state", "外部存储不可用");
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_CODE_FOR_DIR);
        if (null == treeUri)
            return;
        Uri uri = Uri.parse(treeUri);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);

        try {
            uri = Uri.parse(treeUri);
            // Only the read and write grant bits of this activity's launch intent are kept for
            // takePersistableUriPermission.
            int takeFlags = getIntent().getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            pickedDir = DocumentFile.fromTreeUri(this, uri);
        } catch (SecurityException e) {
            return;
        }

    }

    /***
     * 连接wifi
     ***/
    public boolean addNetWorkAndConnectOnAndroidM(WifiManager mWifiManager, List<WifiConfiguration> configurationList, String wifiSSID, String pwd) {
        if (TextUtils.isEmpty(wifiSSID) || TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            WifiConfiguration config = isWifiConfigurationSaved(configurationList, wifiSSID);
            if (config != null) {
                //The device has already saved the configuration,  connect directly
                return mWifiManager.enableNetwork(config.networkId, true);
            } else {
                //Setting wifi parameters
                WifiConfiguration configuration = setWifiParams(mWifiManager, configurationList, wifiSSID);
                //Generate connections
                int netID = mWifiManager.addNetwork(configuration);
                return mWifiManager.enableNetwork(netID, true);

            }

        }
    }

    /**
     * Falls back to WifiManager's saved list when null is passed. Returns the first entry whose
     * SSID equals the quoted name, skipping empty SSIDs, or null. For example, wifiSSID MyCam
     * matches a stored SSID of "MyCam" with quotes.
     */
    @SuppressLint("MissingPermission")
    private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> configurationsList, String wifiSSID) {
        if (null == configurationsList)
            configurationsList = wifiMgr.getConfiguredNetworks();

        for (WifiConfiguration configuration : configurationsList) {
            if (!TextUtils.isEmpty(configuration.SSID)) {
                if (configuration.SSID.equals("\"" + wifiSSID + "\""))// It is necessary to add "\" to wifiSSID
                {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Removes every saved entry with the same quoted SSID, then returns a new open configuration
     * with key management NONE and a visible SSID. Removing first keeps two entries for one
     * network from existing after addNetwork.
     */
    public WifiConfiguration setWifiParams(WifiManager wifiManager, List<WifiConfiguration> configurationList, String wifiSSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        for (WifiConfiguration con : configurationList) {
            if (!TextUtils.isEmpty(con.SSID)) {
                if (con.SSID.equals("\"" + wifiSSID + "\""))// It is necessary
                    // to add "\" to wifiSSID
                {
                    wifiManager.removeNetwork(con.networkId);
                }
            }
        }
        config.SSID = "\"" + wifiSSID + "\"";
        config.hiddenSSID = false;

        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * Same quoted-SSID lookup as isWifiConfigurationSaved, but it always reads the live saved
     * list.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Builds an open configuration for a visible network; nothing is added to WifiManager here.
     */
    private WifiConfiguration createWifiInfo(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        return config;
    }

    /**
     * Static variant for an open network. hiddenSSID=true makes the system probe for the name
     * directly, so a network that does not broadcast its SSID can still be found.
     */
    public static WifiConfiguration createWifiConfiguration(String SSID) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.hiddenSSID = true;
        // 名字一定要使用 双引号括起来
        wifiConfig.SSID = "\"" + SSID + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiConfig;
    }

    /**
     * Shows the SSID label, the Wi-Fi block and the open-Wi-Fi text, and hides the main help. It
     * runs from onCreate and on every ishd call.
     */
    private void showUI() {
        m_ssid.setVisibility(View.VISIBLE);
        btnRL_hrwifi.setVisibility(View.VISIBLE);
        openwifi.setVisibility(View.VISIBLE);
        main_help.setVisibility(View.GONE);
    }
}

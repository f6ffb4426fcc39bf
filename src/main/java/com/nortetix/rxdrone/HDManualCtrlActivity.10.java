package com.nortetix.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.nortetix.dialog.MasterHelpDialog;
import com.nortetix.service.hdservice.CommunicationService;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MicroTrimView;
import com.nortetix.widget.RectView;
import com.opencv.openCVJni;
import com.task.UDPClientGPS;
import com.videooperate.utils.VideoManager;

/**
 * Control screen for the drone: reads touch input into stick channels, forwards it to the aircraft
 * through three protocol encoders (protocol1, protocolHuiYuan, protocolGPS), and switches between
 * flight mode and master mode, which runs on-device face and palm detection.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    private String news;
    private UDPClientGPS clientGPS;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;
    /**
     * Set true on takeoff and false on land, so it tracks which of the two buttons the user
     * pressed last.
     */
    boolean canLand;
    private boolean chooseFix;
    public IjkVideoView mStreamView1;
    private AvcDecoder mAvcDecoder;
    private String colorG;
    private boolean drawline;
    private boolean online;
    private boolean decodecRunning;
    private boolean followPalm;
    private boolean palmVideo;
    private boolean isMotion;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer resultCode) {
        }
    };
    private boolean rightmode;
    private boolean isHold;

    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    @Bind(R.id.con_land)
    ImageView con_land;
    @Bind(R.id.text_on)
    TextView onText;
    Runnable holdRunnable;
    private boolean menuShow;

    private Handler sendHandler;
    private Runnable rcRunnable;
    private Handler workHandler;

    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.con_calibration)
    ImageView calibration;
    @Bind(R.id.con_menu)
    ImageView con_menu;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_fly)
    TextView flyText;
    @Bind(R.id.con_music)
    ImageView con_music;

    @Bind(R.id.con_return_control)
    ImageView return_control;
    private boolean isRecordPrepared;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.waitting)
    TextView waitting;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private final Handler mHandler;
    private boolean isRoker;
    private boolean isTakeOnMediaPhoto;
    private RectView mRectView;
    private int i;
    private int timeR;
    private boolean isVr;
    private boolean followFaceMode;
    private boolean isFilter;
    private boolean flyMode;
    private int isSpeed;
    private int speed;
    private boolean isRokerSend;

    private boolean isShowPtz;
    private int channel;
    private int channel2;
    private int channel1;
    private boolean isFrontCamera;
    private boolean isFix;
    public static MainApplication mApplication;
    private int operationgMode;

    /**
     * One-key takeoff. It does nothing while offline. The same command goes to every encoder,
     * because the code does not know in advance which one the device understands.
     */
    @OnClick(R.id.con_takeoff)
    void takeoff(View view) {
        if (!online) {
            return;
        }
        canLand = true;
        protocol1.setOneKeyFly(true);
        protocolHuiYuan.setOneKeyFly(true);
        // For the GPS protocol the motors are unlocked first. The takeoff command follows 500 ms
        // later on the main handler, so unlock and takeoff reach the device as two separate
        // commands.
        protocolGPS.setGpsUnlock();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                protocolGPS.setGpsTakeoff();
            }
        }, 500);
        con_takeoff.setVisibility(View.GONE);
        con_land.setVisibility(View.VISIBLE);
        flyText.setText(R.string.con_land);
        // The pending holdRunnable is removed before it is reposted. Otherwise repeated taps would
        // queue several copies, and each copy would fire 1000 ms after its own tap.
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * One-key landing. It mirrors takeoff: the land button hides and the takeoff button shows
     * again.
     */
    @OnClick(R.id.con_land)
    void land(View view) {
        if (!online) {
            return;
        }
        canLand = false;
        protocol1.setOneKeyDown(true);
        protocolHuiYuan.setOneKeyDown(true);
        protocolGPS.setGpsLand();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * Toggles between flight mode and master mode (face or palm detection). The guards run in
     * order. A 1920-wide stream, the fixed-camera view, VR, the rear camera, and line drawing each
     * block the switch with a toast, before any state changes.
     */
    @OnClick(R.id.mode_layout)
    void setMode(View view) {
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }

        Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());

        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        // The OpenCV files are initialised and any palm modes are cancelled before the
        // double-click check. So a tap rejected as a fast double click still clears palm follow
        // and palm video.
        if (requestPermissions2()) {
            openCVJni.initOpencvFile();
            if (followPalm) {
                setPalmFollow(null);
            }
            if (palmVideo) {
                openPalmVideo(null);
            }
            if (AppUtils.isFastDoubleClick(1000))
                return;

            // flyMode flips before the branch. Leaving flight mode needs confirmation in a dialog,
            // so the else branch sets it back to true when the user cancels.
            flyMode = !flyMode;
            colorG = "R";

            if (flyMode) {
                mRectView.setVisibility(View.GONE);
                btn_speed.setVisibility(View.VISIBLE);
                con_stop.setVisibility(View.VISIBLE);
                con_music.setVisibility(View.VISIBLE);
                protocol1.setFollow(false);
                protocolHuiYuan.setFollow(false);
                mDetectionFace = false;
                // Decoding stops when flight mode starts, and message 24 is removed, so detection
                // frames are no longer produced or scheduled while flying manually.
                decodecRunning = false;
                mAvcDecoder.stopDecode();
                mDetectionHand = false;
                followPalm = false;
                palmVideo = false;
                showFlyMode();
                initOpencvMode(2);
                mode_layout.setImageResource(R.mipmap.btn_flight_mode);
                mHandler.removeMessages(24);
                modeText.setText(R.string.flight_mode);
            } else {
                new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener() {
                    @Override
                    public void on_delete_dialog_listener(boolean isConfirmed) {
                        if (isConfirmed) {
                            if (isShowPtz) {
                                showPtz();
                            }
                            btn_speed.setVisibility(View.INVISIBLE);
                            mRectView.setLines(false);
                            con_music.setVisibility(View.GONE);
                            btn_speed.setVisibility(View.INVISIBLE);
                            hideFlyMode();
                            // The value is captured before hideMenu and is not read afterwards.
                            boolean rocker = isRoker;
                            hideMenu();
                            menuShow = false;
                            decodecRunning = false;
                            mDetectionHand = false;
                            followFaceMode = false;
                            palmVideo = false;
                            mode_layout.setImageResource(R.mipmap.btn_master_mode);
                            con_menu.setVisibility(View.INVISIBLE);
                            return_control.setVisibility(View.VISIBLE);
                            con_music.setVisibility(View.GONE);
                            initOpencvMode(1);
                            startDecode();
                            startDetectionFace();
                            // Message 24 is sent 1200 ms after decoding and face detection start.
                            // Flight mode removes it again in the branch above.
                            mHandler.sendEmptyMessageDelayed(24, 1200);
                            modeText.setText(R.string.master_mode);
                            resetRS();
                        } else {
                            flyMode = true;
                        }
                    }
                }
                ).show();

            }
        }
    }


    /**
     * Calibration acts only while online and with a connected client. The toast shows only when
     * the rocker is off, so the hint is not repeated while the sticks are in use.
     */
    @OnClick(R.id.con_calibration)
    void calibration(View view) {
        if (!online) {
            return;
        }
        if (ClientManager.getClient().isConnected()) {
            if (!isRoker)
                ToastUtils.show(R.string.cali_msg);
            calibration.setImageResource(R.mipmap.calibra_nomall_pre);
            protocol1.calibration();
            protocolHuiYuan.calibration();
            protocolGPS.calibrateAccelerometer();
            // holdRunnable runs 940 ms later, slightly earlier than the 1000 ms that takeoff, land
            // and stop use.
            mHandler.postDelayed(holdRunnable, 940);
        }
    }

    /**
     * Only acts in the fixed-camera view. Each tap asks the device for a 1280x720 stream again,
     * then records the chosen camera as type 0 (front) or type 1.
     */
    @OnClick(R.id.con_switch_front)
    void changeFix(View view) {
        if (isFix) {
            isFrontCamera = !isFrontCamera;
            DeviceClientCmd.getInstance().changeFixRTS(getRtsFormat(), 1280, 720, getVideoRate(0), getSampleRate(0));
            if (isFrontCamera) {
                mApplication.getDeviceSettingInfo().setCameraType(0);
            } else {
                mApplication.getDeviceSettingInfo().setCameraType(1);
            }
        }
    }

    /**
     * Enters or leaves the fixed-camera view. Palm modes are cancelled before the flight-mode
     * check, so they end even when the switch is refused.
     */
    @OnClick(R.id.con_change_front)
    void openFix(View view) {
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        if (palmVideo) {
            openPalmVideo(null);
        }
        if (followPalm) {
            setPalmFollow(null);
        }
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        // The current stream closes first. Message 26 then runs 100 ms later, after removing any
        // pending 26, so quick repeats cause only one reopen.
        closeRTS(6);
        timeR = 0;
        chooseFix = chooseFix ? false : true;
        isFrontCamera = true;
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 100);
    }

    /**
     * Turns the on-screen rocker on or off. Face detection in master mode and palm follow are
     * cancelled first, because rocker input and tracking both drive the same channels.
     */
    @OnClick(R.id.con_rockercon)
    void rockercon(View view) {
        if (drawline) {
            ToastUtils.show(R.string.lineMode);
            return;
        }
        if (mDetectionFace && !flyMode) {
            setMode(null);
            return_control.setVisibility(View.GONE);
            con_menu.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
        }

        if (followPalm) {
            setPalmFollow(null);
            return_control.setVisibility(View.GONE);
            con_menu.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
        }
        isRoker = !isRoker;
        if (isRoker) {
            // Periodic sending starts 200 ms after the rocker turns on, by posting rcRunnable on
            // sendHandler.
            sendHandler.postDelayed(rcRunnable, 200);
            rokerOn();
        } else {
            if (clientGPS != null) {
                // When the rocker turns off, a neutral packet (packageOf0) goes to the GPS client,
                // so the aircraft does not keep the last stick values.
                clientGPS.setRockerData(protocol1.packageOf0());
            }
            rokerOff();
        }
    }

    /**
     * Shows the rocker controls and marks stick data for sending. The trim bars appear only when
     * online and when no rear view exists.
     */
    public void rokerOn() {
        onText.setText(R.string.off);
        isRokerSend = true;
        con_stop.setVisibility(View.VISIBLE);
        if (!mApplication.getDeviceSettingInfo().isExistRearView() && online) {
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);
        }
        if (isMotion) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            manualView.setRight(rightmode);
            manualView.setMotion(true);
            con_stop.setVisibility(View.VISIBLE);
        } else {
            showFlyMode();
        }
        con_rockercon.setImageResource(R.mipmap.off);
        manualView.setHold(isHold);
        // Channel 3 is 0 in hold mode and 128 otherwise. The 128 is the middle of a 0 to 255
        // range, the range the speed presets below use.
        if (isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    public void rokerOff() {
        onText.setText(R.string.on);
        isRokerSend = false;
        con_stop.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        hideFlyMode();
        con_rockercon.setImageResource(R.mipmap.on);
    }

    /**
     * Switches trajectory drawing. It is refused while face or hand detection runs, because
     * drawing also moves the aircraft through the same stick data.
     */
    @OnClick(R.id.con_drawline)
    void drawline(View view) {
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        if (drawline) {
            // Drawing turns the rocker on and starts sending after 50 ms, even if the rocker was
            // off before.
            if (!isRoker) {
                isRoker = true;

            }
            if (isMotion) {
                manualView.setMotionPress(false);
            }
            sendHandler.postDelayed(rcRunnable, 50);
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            if (operationgMode == 1)
                topRudder.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.bg_trail_pre);
            manualView.setPosi();
            isRokerSend = true;
        } else {
            // When drawing ends with the rocker still on, rokerOn restores the normal stick layout
            // before flight mode shows again.
            if (isRoker) {
                hideFlyMode();
                rokerOn();
            }
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.bg_trail);
            workHandler.sendEmptyMessage(1);
        }
    }

    /**
     * While a recording is prepared, leaving first stops the recording and closes the stream.
     * Message 11 is sent 1000 ms later, giving those steps time to finish.
     */
    @OnClick(R.id.con_return)
    void back(View view) {
        if (isRecordPrepared) {
            takeVideo(takevideo);
            closeRTS(7);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(11).sendToTarget();
                }
            }, 1000);
        } else {
            // Leaving is blocked while the waiting label is visible.
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }


    @OnClick(R.id.con_rl_stop)
    void stop(View view) {
        if (!online) {
            return;
        }
        protocol1.stop();
        protocolHuiYuan.stop();
        protocolGPS.setGpsStop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * Sends one control packet to the device as hex under FLIGHT_CONTROL/DRONE_DATA. When
     * MainApplication.isQuanzhi is set, protocolHuiYuan builds the packet; otherwise protocol1
     * does.
     */
    private void sendControlCmd() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_CONTROL");
        settingCmd.setOperation("PUT");
        if (MainApplication.isQuanzhi)
            settingCmd.setParams("DRONE_DATA",
                    BufChangeHex.toHex(protocolHuiYuan.packaging()));
        else
            settingCmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }


    @OnClick(R.id.con_video)
    void takeVideo(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }

        // The pending message 2560 is removed before sending, so a record request is handled only
        // once.
        if (mHandler != null) {
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);
        }
    }

    private void palm_takePhoto() {
        Intent intent = new Intent();
        intent.setAction("gesture_take");
        sendBroadcast(intent);
    }

    @OnClick(R.id.con_home)
    void takePhoto(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        // A filtered stream, or a rotated rear camera, is captured from the rendered view instead
        // of by a device snapshot, and only when MainApplication.hasReadPixel allows it.
        if ((isFilter || (mApplication.getDeviceDesc().getRear_rotation() != 0 && mApplication.getDeviceSettingInfo().getCameraType() == 1)) && MainApplication.hasReadPixel) {
            ToastUtils.show("Taking...");
            initVideoViewRecord();
            isTakeOnMediaPhoto = true;
            mStreamView1.take();
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2561);
            mHandler.sendEmptyMessage(2561);
        }
    }


    /**
     * Cycles through three speed presets: 0, then 1, then 2, then back to 0. Each preset sets the
     * upper and lower stick limits (channel1 and channel2) and the step (channel). For example,
     * the preset at index 1 uses 192 and 64 with a step of 32. Any speed value outside 0 to 2
     * leaves everything unchanged.
     */
    @OnClick(R.id.con_speed)
    void speed(View view) {
        if (speed == 0) {
            btn_speed.setImageResource(R.mipmap.btn_speed_60);
            setSpeed(1);
            channel1 = 192;
            channel2 = 64;
            channel = 32;
            speed = speed + 1;
        } else if (speed == 1) {
            btn_speed.setImageResource(R.mipmap.btn_speed_100);
            setSpeed(2);
            channel1 = 255;
            channel2 = 0;
            channel = 64;
            speed = speed + 1;
        } else if (speed == 2) {
            btn_speed.setImageResource(R.mipmap.btn_speed_30);
            setSpeed(0);
            channel1 = 165;
            channel2 = 85;
            channel = 20;
            speed = 0;
        }
    }


    /**
     * The same speed index is pushed to the view and to all three encoders, so they stay in step.
     */
    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setLocalSpeed(speed);
        protocolHuiYuan.setLocalSpeed(speed);
        protocolGPS.setSpeed(speed);
        isSpeed = speed;
    }


    String KEY_SERVICE_CMD;

    /**
     * Handles a lost link. Master mode is switched to flight mode so detection stops, the stream
     * closes, and periodic sending and holdRunnable are cancelled. The GPS UDP link is dropped
     * last.
     */
    public void net_lost() {
        online = false;
        hd_ac.setBackgroundResource(R.mipmap.background_ctrl);

        if (!flyMode) {
            setMode(null);
        }
        closeRTS(8);
        mStreamView1.setVisibility(View.GONE);
        if (sendHandler != null) {
            sendHandler.removeCallbacks(rcRunnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(holdRunnable);
        }
        Dbug.i("123456", "net_lost_st");
        if (clientGPS != null) {
            clientGPS.disconnectGpsUdp();
        }
    }

    /**
     * Reads the current Wi-Fi. The device counts as online only when ishd accepts the value from
     * getConnectedWifiMacAddress. In that case it connects, initialises, and shows the views on
     * the main handler.
     */
    public void wifi_scan() {
        Dbug.i("123456", "HD wifi_scan");
        news = "unknow";
        WifiManager wfm = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wfInfo = wfm
                .getConnectionInfo();
        if (wfInfo != null) {
            // The SSID is stored without the quotes that WifiManager puts around it.
            news = wfInfo.getSSID().replace("\"", "");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (news.contains("unknow")) {
                boolean isGps = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
                online = true;
                connectDevice(null);
                init(online);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        visibleView(true);
                    }
                });
            } else {
                online = false;
            }
        } else {
            this.online = false;
        }
    }

    /**
     * This version uses KEY_SERVICE_CMD as the extra key. The overload below uses the literal
     * "service_command".
     */
    public void sendCommandToService(int command) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra(KEY_SERVICE_CMD, command);
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    public void sendCommandToService(int command, String ip) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", command);
        // connect_ip is added only when the value is not null and not empty.
        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("connect_ip", ip);
        }
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    private boolean ishd(String connectWifi) {
        if (connectWifi.equals("192.168.80.1")) {
            if (connectWifi.contains("wifi_720") || connectWifi.contains("WIFI_720")
                    || connectWifi.contains("Wifi_camera")) {
                MainApplication.WIFI_Name = 1;
            } else if (connectWifi.contains("WIFI_1080") || connectWifi.contains("wifi_1080")) {
                MainApplication.WIFI_Name = 1;
            } else {
                if (connectWifi.contains("M8_")) {

                } else {
                    MainApplication.WIFI_Name = 0;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}

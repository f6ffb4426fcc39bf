package com.nortetix.rxdrone;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;

import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.udp.IActionListener;
import com.nortetix.bean.FileInfo;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.MicroTrimView;
import com.nortetix.widget.MyCountTimer;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.RectView;
import com.nortetix.widget.media.IMediaController;
import com.nortetix.widget.media.component.CameraRecordEncoder2;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.videooperate.bean.Song;
import com.videooperate.utils.VideoManager;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private boolean Recording1;
    private AvcEncoder avcCodec;
    private Bitmap bmp;
    @Bind(R.id.con_calibration)
    ImageView calibration;
    @Bind(R.id.change_fix)
    Button change_fix;
    private UDPClientGPS clientGPS;
    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_return)
    ImageView con_return;
    @Bind(R.id.con_tips)
    RelativeLayout con_tips;
    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;
    private int degreeSelf;
    private MyProgressBar download_progress;
    private SharedPreferences.Editor editor;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    private Handler hRecFlag;
    private Handler hRecTime;
    @Bind(R.id.img_baterry)
    ImageView img_baterry;
    private boolean isFlagShow;
    private boolean isHold;
    private boolean isProjection;
    boolean isRearCamrea;
    private boolean isSwitchCamera;
    private boolean issave;
    @Bind(R.id.linear_bat)
    LinearLayout linear_bat;
    private AvcDecoder mAvcDecoder;
    private float mBat;
    private Bitmap mBitmap;
    private float mHeight;
    private float mHeightRatio;
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    private Mat mMat;
    private Mat mMatGray;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private RealtimeStream mRealtimeStream;
    private CameraRecordEncoder2 mRecordEncoder;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private float mWidthRatio;
    @Bind(R.id.text_mode)
    TextView modeText;
    String oldVideoUrl;
    @Bind(R.id.text_on)
    TextView onText;
    private boolean online;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private int recordStatus;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    private boolean recording;
    private int revstate;
    private boolean rightmode;
    @Bind(R.id.con_roll)
    ImageView rollView;
    private double rotationSpeed;
    private float scaleSelf;
    private Handler sendHandler;
    Song song;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.con_takephoto)
    ImageView takephoto;
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.tip_bizhang)
    ImageView tip_bizhang;
    @Bind(R.id.tip_text3)
    TextView tip_text3;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.tv_height)
    TextView tv_height;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    private int videoFPS;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;
    private boolean canRecord = true;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer errorId) {

        }
    };
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";
    /**
     * 生成图片宽度
     */
    private int pictureWidth;
    /**
     * 生成图片高度
     */
    private int pictureHeight;
    /**
     * 视频保存宽度
     */
    private int videoWidth;
    /**
     * 视频保存高度
     */
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private boolean aWait;
    public int MAX_VID_DURATION;
    boolean selectedMusic;
    private boolean isKKDete;
    private int mCount;
    private int secondCount;
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private boolean hasFix;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;
    private boolean isManual;
    private int languageMode;
    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isCapturePrepared;
    float scaleWidth;
    float scaleWidthOld;
    private int filterNumber;
    private int splitNumber;
    private float videoScale;
    private float videoAngle;
    private int spotNumber;
    final long awaitTime;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private boolean rotationSense;
    private boolean scaleSense;
    private Runnable xuanRunnable;
    boolean isRegistered;
    private Handler.Callback handlerCallback;
    private boolean clickButton;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mBiZhang;
    private boolean mIsBiZhang;
    private boolean bFirstFrame_video;
    private boolean mRefreshData;
    int[] m_handleVideoCodec;

    public HDManualCtrlActivity() {
        pictureWidth = MainApplication.PICTURE_WIDTH;
        pictureHeight = MainApplication.PICTURE_HEIGHT;
        videoWidth = 1280;
        videoHeight = 720;
        dataWidth = 1280;
        dataHeight = 720;
        aWait = false;
        MAX_VID_DURATION = 0;
        selectedMusic = false;
        isKKDete = true;
        mCount = 0;
        secondCount = 0;
        face_model = 1;
        body_model = 2;
        plam_model = 4;
        hasFix = false;
        protocol1 = new Protocol1();
        protocolHuiYuan = new ProtocolOfQuanzhi();
        protocolGPS = new ProtocolOfGPS();
        isManual = true;
        languageMode = 1;
        isIJKPlayerOpen = false;
        mCameraType = 0;
        isRecordPrepared = false;
        recordSrcData = false;
        isCapturePrepared = false;
        scaleWidth = 1.0F;
        scaleWidthOld = 1.0F;
        filterNumber = 0;
        splitNumber = 0;
        videoScale = 1.0F;
        videoAngle = 0.0F;
        spotNumber = 0;
        awaitTime = 500L;
        // Sends the rocker data every 40 ms
        rcRunnable = new Runnable() {
            @Override
            public void run() {
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FLIGHT_CONTROL");
                cmd.setOperation("PUT");
                // Until rocker sending is enabled, only the neutral packet from packageOf0 goes
                // out, and the loop re-arms itself every 40 ms.
                if (!isRokerSend) {
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf0());
                    }
                    sendHandler.postDelayed(rcRunnable, 40L);
                    return;
                }
                // The GPS UDP link is started on every tick once sending is enabled.
                startGpsUdp();
                // && binds tighter than ||, so protocol version "2" takes this branch even when
                // isQuanzhi is false, while "-1" takes it only when isQuanzhi is true.
                if (MainApplication.isQuanzhi
                        && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1")
                        || MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    // The result of this call is dropped; the packet that is sent comes from the
                    // second packaging() call below.
                    protocolHuiYuan.packaging();
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packageOf8()));
                    // The JSON copy of the packet goes out only when the device has control type B
                    // and the TCP client is connected; the UDP rocker packet is set either way.
                    if (mApplication.getDeviceDesc().getCtl_typeB()
                            && ClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packageOf8());
                } else {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
                    if (mApplication.getDeviceDesc().getCtl_typeB()
                            && ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packaging());
                }
                // A roll fires only after it has been armed and stick 1 or 2 moves far enough from
                // its centre of 128. The distance comes from getSubtract and must exceed channel,
                // which is 20; for example, channel1 = 150 and channel2 = 128 trigger a roll if
                // getSubtract returns the gap of 22.
                if (isRoll
                        && (AppUtils.getSubtract(protocol1.getChannel1() & 0xff, 128) > channel
                        || AppUtils.getSubtract(protocol1.getChannel2() & 0xff, 128) > channel)) {
                    // The flag is cleared before the roll is sent, so one stick push produces one
                    // roll command.
                    isRoll = false;
                    protocol1.roll();
                    protocolHuiYuan.roll();
                    mHandler.removeCallbacks(holdRunnable);
                    // The roll flags stay raised for 300 ms and are then cleared by holdRunnable.
                    mHandler.postDelayed(holdRunnable, 300L);
                }
                // The pending post is removed before re-posting so that only one 40 ms send loop
                // runs.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 40L);
            }
        };
        // This clears the one-shot roll, calibration and return flags on every protocol and resets
        // their buttons to the normal images.
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                isRoll = false;
                protocol1.clearFlag1();
                protocol1.clearFlag2();
                protocolGPS.needNormalCmd = false;
                protocolHuiYuan.clearFlag1();
                calibration.setImageResource(R.mipmap.calibra_nomall);
                rollView.setImageResource(R.mipmap.bg_roll_nomall);
                con_return.setImageResource(R.mipmap.btn_return_nomall);
            }
        };
        // This hides the gesture thumbnail and recycles its bitmap. The recycled bitmap is set to
        // null so later checks of bmp skip it.
        thumRunnable = new Runnable() {
            @Override
            public void run() {
                gesture_thum.setImageBitmap(null);
                gesture_thum.setVisibility(View.GONE);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                    System.gc();
                }
            }
        };
        rotationSense = true;
        scaleSense = false;
        // Each 40 ms tick turns the picture by 2 + 2 * rotationSpeed degrees in the current
        // direction. With rotationSpeed = 1 that is 4 degrees per tick, so two full turns (720
        // degrees) take 180 ticks, or about 7.2 s.
        xuanRunnable = new Runnable() {
            @Override
            public void run() {
                if (rotationSense) {
                    degreeSelf = (int) (degreeSelf + 2 + (rotationSpeed * 2));
                } else {
                    degreeSelf = (int) (degreeSelf - 2 - (rotationSpeed * 2));
                }
                // While the angle is inside (-720, 720), the scale swings between about 0.1 and
                // 1.3 in steps of 0.05.
                if (-720 < degreeSelf && degreeSelf < 720) {
                    if (scaleSelf < 0.1) {
                        scaleSense = true;
                    } else if (scaleSelf > 1.3) {
                        scaleSense = false;
                    }
                    if (scaleSense) {
                        scaleSelf = (float) (scaleSelf + 0.05);
                    } else {
                        scaleSelf = (float) (scaleSelf - 0.05);
                    }
                    setScaleOfIjk(scaleSelf);
                    mStreamView1.setRotation(degreeSelf);
                    videoAngle = degreeSelf;
                    mHandler.postDelayed(xuanRunnable, 40);
                } else {
                    // Once two full turns are reached in either direction, the loop stops and the
                    // angle and scale reset to 0 and 1.
                    if (degreeSelf >= 720) {
                        mHandler.removeCallbacks(xuanRunnable);
                        degreeSelf = 0;
                        videoAngle = degreeSelf;
                        mStreamView1.setRotation(degreeSelf);
                        setScaleOfIjk(1);
                    } else if (degreeSelf <= -720) {
                        mHandler.removeCallbacks(xuanRunnable);
                        degreeSelf = 0;
                        videoAngle = degreeSelf;
                        mStreamView1.setRotation(degreeSelf);
                        setScaleOfIjk(1);
                    }
                }
            }
        };
        isRegistered = false;
        // This handles messages on workHandler. Several cases set sticks back to 128, the centre
        // value, unless the hold mode is on.
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return false;
                }
                switch (msg.what) {
                    case 2:
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 20:
                        if (!isHold) {
                            protocol1.setChannel1(128);
                        }
                        break;
                    case 21:
                        // Unlike 36, this case recentres channel 2 even while hold mode is on.
                        protocol1.setChannel2(128);
                        break;
                    case 22:
                        if (!isHold) {
                            protocol1.setChannel3(128);
                        }
                        break;
                    case 23:
                        if (!isHold) {
                            protocol1.setChannel4(128);
                        }
                        break;
                    case 36:
                        if (!isHold) {
                            protocol1.setChannel2(128);
                        }
                        break;
                    case 1:
                        if (!isHold) {
                            protocol1.setChannel1(128);
                            protocol1.setChannel2(128);
                            protocol1.setChannel3(128);
                            protocol1.setChannel4(128);
                        }
                        break;
                    case 11:
                        finish();
                        break;
                    case 9:
                        ClientManager.getClient().isConnected();
                        break;
                    // This is the reconnect message (MSG_NET_RECONNECT). While Wi-Fi is connected
                    // it rescans and retries every 1.5 s until the client connects, then runs
                    // initComm once after 100 ms.
                    case 241:
                        if (mApplication.connectedWifi) {
                            wifi_scan();
                            if (!ClientManager.getClient().isConnected()) {
                                Dbug.i("123456", "RE-MSG_NET_RECONNECT");
                                // Removing pending 241 messages before re-sending keeps a single
                                // retry chain.
                                workHandler.removeMessages(241);
                                workHandler.sendEmptyMessageDelayed(241, 1500);
                            } else {
                                workHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initComm();
                                    }
                                }, 100);
                            }
                        }
                        break;
                    case 25:
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    // This ends screen projection, and only if it is currently on.
                    case 2562:
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            isPlaying();
                        }
                        break;
                    // A cyclic-video save is only requested while the device reports that it is
                    // recording (recordStatus 1).
                    case 2564:
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(sendResponse);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        clickButton = false;
        mDetectionHand = false;
        mDetectionFace = false;
        mBiZhang = false;
        mIsBiZhang = false;
        bFirstFrame_video = true;
        mRefreshData = false;
        m_handleVideoCodec = new int[1];
        out_yuv420Size = new int[1];
        out_width = new int[1];
        out_heigh = new int[1];
        out_yuv420 = new byte[1280 * 720 * 3 / 2];
        temp_yuv420 = new byte[1280 * 720 * 3 / 2];
        onRectTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rectTouch(view, event);
                return true;
            }
        };
        onRudderLTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rudderLTouch(view, event);
                return true;
            }
        };
        onRudderRTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rudderRTouch(view, event);
                return true;
            }
        };
        viewTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                HDManualCtrlActivity.this.viewTouch(view, event);
                return true;
            }
        };
        downX = 0.0F;
        downY = 0.0F;
        resetRotaton = false;
        isCanTouch = false;
        point_num = 0;
        pivotX = 0.0F;
        pivotY = 0.0F;
        pivotoldX = 0.0F;
        pivotoldY = 0.0F;
        color = "";
        colorG = "R";
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<>();
        mRects = new ArrayList<>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        mH264List = new LinkedBlockingQueue<>(25);
        decodecRunning = false;
        stopParam = 0.0F;
        screenMianji = 1497600;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        first_init = true;
        // Device notifications: keep-alives and empty topics are ignored, error replies are
        // handled first, and each topic is then mapped to an internal notifyType.
        onNotifyListener = new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo info) {
                String topic = info.getTopic();
                if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                    return;
                }
                int notifyType = 6;
                int rtsHeight = 0;
                if (info.getErrorType() != 0) {
                    Dbug.e("HDManualCtrlActivityTAG",
                            "NotifyInfo:" + info + ", error:" + Code.getCodeDescription(info.getErrorType()));
                    // Any error moves recordStatus from unknown (0) to stopped (2).
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i("123456", "onNotify-OnNotifyListener: " + info.toString());
                    int errorType = info.getErrorType();
                    // Error type 6 does not go through this switch. It falls through to the
                    // CLOSE_FIX_RT_STREAM check below, which hides the fix button.
                    if (errorType != 6) {
                        switch (errorType) {
                            case 15:
                                if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                    syncRearCamera();
                                }
                                return;
                            case 16:
                                if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                    ToastUtils.show(R.string.no_rearCamera);
                                    syncRearCamera();
                                }
                                Dbug.w("HDManualCtrlActivityTAG", "The device does not support rear camera");
                                return;
                            case 17:
                                closeRTS(10);
                                return;
                            default:
                                Dbug.w("HDManualCtrlActivityTAG",
                                        "topic=" + info.getTopic() + ", reason : "
                                        + Code.getCodeDescription(info.getErrorType()));
                                return;
                        }
                    }
                    if (info.getTopic().equals("CLOSE_FIX_RT_STREAM")) {
                        con_fix.setVisibility(View.GONE);
                        hasFix = false;
                    }
                    return;
                }
                Dbug.e("HDManualCtrlActivityTAG", "topic=" + info);
                // A flip reply is only applied after a button press, and clickButton is cleared so
                // a repeat notification is ignored. The value "fsd" must be a decimal integer, or
                // Integer.valueOf throws.
                if (clickButton && "FLIGHT_FLIP".equals(info.getTopic())) {
                    clickButton = false;
                    String fsd = info.getParams() != null ? (String) info.getParams().get("fsd") : null;
                    if (fsd != null) {
                        revstate = Integer.valueOf(fsd);
                        DeviceClientCmd.getInstance().exchangeRev(revstate);
                    }
                }
                Dbug.e("HDManualCtrlActivityTAG",
                        "value=" + (info.getParams() != null ? (String) info.getParams().get("fsd") : null));
                int format = -1;
                switch (topic) {
                    case "THUMBNAILS":
                        notifyType = 13;
                        break;
                    case "VIDEO_CTRL":
                        notifyType = 8;
                        break;
                    case "VIDEO_CYC_SAVEFILE":
                        notifyType = 14;
                        break;
                    case "BEHIND_MEDIA_FILES_LIST":
                        notifyType = 12;
                        break;
                    case "OPEN_FIX_RT_STREAM":
                        notifyType = 3;
                        break;
                    case "PHOTO_CTRL":
                        notifyType = 10;
                        break;
                    case "FORWARD_MEDIA_FILES_LIST":
                        notifyType = 11;
                        break;
                    case "VIDEO_FINISH":
                        notifyType = 9;
                        break;
                    case "OPEN_RT_STREAM":
                        notifyType = 4;
                        break;
                    case "PULL_APP_PHOTO":
                        notifyType = 0;
                        break;
                    case "PULL_APP_VIDEO":
                        notifyType = 1;
                        break;
                    case "CLOSE_RT_STREAM":
                        notifyType = 7;
                        break;
                    case "CLOSE_FIX_RT_STREAM":
                        notifyType = 5;
                        break;
                    case "CLOSE_PULL_RT_STREAM":
                        break;
                    case "OPEN_PULL_RT_STREAM":
                        notifyType = 2;
                        break;
                    case "PULL_VIDEO_STATUS":
                        notifyType = 15;
                        break;
                    default:
                        notifyType = -1;
                        break;
                }
                // Only cases 2, 3 and 4 (the stream-open topics) break out of this switch to the
                // stream setup code below; every other case returns.
                int streamType;
                switch (notifyType) {
                    case 0:
                        takePhoto(takephoto);
                        return;
                    case 1:
                        takeVideo(takevideo);
                        return;
                    case 2:
                        streamType = 2225;
                        Dbug.i("123456", "onNotify-OPEN_REAR_RTS: ");
                        Dbug.i("123456", "onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    case 3:
                        streamType = 2224;
                        Dbug.i("123456", "onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    case 4:
                        streamType = 2224;
                        break;
                    case 5:
                        Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
                        // Cases 5, 6 and 7 share the close handling. A close that succeeds during
                        // a resolution change or a camera switch reopens the stream at once.
                        hasFix = true;
                        // fall through
                    case 6:
                        Dbug.i("123456", "onNotify-CLOSE_PULL_RT_STREAM: ");
                        // fall through
                    case 7:
                        Dbug.i("123456", "onNotify-CLOSE_RT_STREAM: " + info.toString());
                        if (info.getParams() != null) {
                            boolean closed = "1".equals(info.getParams().get("status"));
                            Dbug.i("HDManualCtrlActivityTAG",
                                    "close rt stream result : " + closed + ", isRTPlaying : " + isPlaying());
                            if (closed && (isAdjustResolution || isSwitchCamera)) {
                                if (isAdjustResolution) {
                                    isAdjustResolution = false;
                                }
                                if (isSwitchCamera) {
                                    isSwitchCamera = false;
                                }
                                Dbug.e("HDManualCtrlActivityTAG", "openrts====");
                                openRTS(2);
                                return;
                            }
                        }
                        return;
                    case 8: {
                        if (info.getParams() == null) {
                            return;
                        }
                        String status = (String) info.getParams().get("status");
                        if (!TextUtils.isEmpty(status)) {
                            if ("1".equals(status)) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "state=" + status + ", dir=" + (String) info.getParams().get("path"));
                        }
                        return;
                    }
                    case 9: {
                        if (info.getParams() == null) {
                            return;
                        }
                        if ("1".equals((String) info.getParams().get("status"))) {
                            recordStatus = 1;
                        } else {
                            recordStatus = 2;
                        }
                        String desc = (String) info.getParams().get("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + desc.replaceAll("\\\\", ""));
                        }
                        return;
                    }
                    case 10: {
                        if (info.getParams() == null) {
                            return;
                        }
                        VideoCapture.downloadSuccess = true;
                        Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + info.toString());
                        String desc = (String) info.getParams().get("desc");
                        // The download only starts when takePho is set. Case 2561 clears takePho,
                        // so photos from that path are not downloaded here.
                        if (!TextUtils.isEmpty(desc) && takePho) {
                            String photoDesc = desc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
                            FileInfo fileInfo = JSonManager.parseFileInfo(photoDesc);
                            ToastUtils.show(R.string.wait);
                            download(fileInfo);
                            showDownload(10);
                            Dbug.i("123456", "PHOTO_CTRL: " + fileInfo.toString());
                        }
                        return;
                    }
                    case 11:
                    case 12: {
                        if (info.getParams() == null) {
                            Dbug.e("HDManualCtrlActivityTAG", "Param is null");
                            return;
                        }
                        // A type of "0" is ignored. Otherwise the path is only logged when it
                        // matches the current camera type.
                        if ("0".equals((String) info.getParams().get("type"))) {
                            return;
                        }
                        String path = (String) info.getParams().get("path");
                        if (!TextUtils.isEmpty(path) && AppUtils.getCameraType(path)
                                == mApplication.getDeviceSettingInfo().getCameraType()) {
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "url=" + AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, path));
                        }
                        return;
                    }
                    case 13:
                        Dbug.e("HDManualCtrlActivityTAG", "topic->VIDEO_CONTENT_THUMBNAILS->create");
                        return;
                    case 14:
                        if (info.getParams() != null) {
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "cyc save video : " + "1".equals(info.getParams().get("status")));
                        }
                        return;
                    case 15:
                        // After 100 ms, if the device has no rear view while the rear stream
                        // (camera type 1) is playing, the stream is closed and reopened 500 ms
                        // later.
                        if (info.getParams() != null && workHandler != null) {
                            workHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                                        Dbug.w("HDManualCtrlActivityTAG",
                                                "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                        if (isPlaying() && mCameraType == 1) {
                                            closeRTS(11);
                                            mHandler.removeMessages(26);
                                            mHandler.sendEmptyMessageDelayed(26, 500L);
                                        }
                                    }
                                    syncRearCamera();
                                }
                            }, 100L);
                        }
                        return;
                    default:
                        return;
                }
                Dbug.i("123456", "onNotify-OPEN_FRONT_RTS: " + info.toString());
                if (!isSentOpenRtsCmd) {
                    Dbug.w("123456", "Please don't do it again.");
                }
                // The flag is cleared on every open reply, so the "don't do it again" warning
                // marks a reply that arrived without a fresh request.
                isSentOpenRtsCmd = false;
                openAgain = true;
                Dbug.i("HDManualCtrlActivityTAG", "Open result:" + info);
                if (info.getParams() != null) {
                    viewInit();
                    ProgressBar loadingView = mLoadingView;
                    boolean isFront;
                    // Stream type 2224 is treated as the front camera and anything else as the
                    // rear camera.
                    if (streamType == 2224) {
                        isFront = true;
                    } else {
                        isFront = false;
                    }
                    String width = (String) info.getParams().get("w");
                    String height = (String) info.getParams().get("h");
                    String formatValue = (String) info.getParams().get("format");
                    int rtsWidth;
                    // A missing or non-numeric width leaves rtsWidth at 0 and keeps the previous
                    // dataWidth. The height works the same way.
                    if (!TextUtils.isEmpty(width) && TextUtils.isDigitsOnly(width)) {
                        rtsWidth = Integer.valueOf(width);
                        dataWidth = rtsWidth;
                        Dbug.i("123456", "onNotify-rtsWidth: " + rtsWidth);
                    } else {
                        rtsWidth = 0;
                    }
                    if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height)) {
                        rtsHeight = Integer.valueOf(height);
                        dataHeight = rtsHeight;
                        Dbug.i("123456", "onNotify-rtsHeight: " + rtsHeight);
                    }
                    // These ratios map frame coordinates to screen coordinates. For example, a
                    // 1920-pixel-wide screen and a 1280-wide frame give 1.5.
                    mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0F);
                    mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0F);
                    // The grey Mat is rebuilt at the stream size on every open.
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                    if (!TextUtils.isEmpty(formatValue) && TextUtils.isDigitsOnly(formatValue)) {
                        format = Integer.valueOf(formatValue);
                    }
                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    // A new stream is only created in net mode 1 or when none exists yet. Net mode
                    // 1 also switches to UDP mode.
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i("123456", "createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        createStream(1, streamType);
                        Dbug.i("123456", "createStream UDP_MODE - notify 00: ");
                    }
                    // The resolution is only pushed to the stream when the device reports format
                    // 0.
                    if (format == 0) {
                        mRealtimeStream.setResolution(rtsWidth, rtsHeight);
                    }
                    if (isFront) {
                        Dbug.i("HDManualCtrlActivityTAG",
                                "\u524d\u89c6 \u5e27\u7387\uff1a" + mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                    } else {
                        Dbug.i("HDManualCtrlActivityTAG",
                                "\u540e\u89c6 \u5e27\u7387\uff1a" + mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "isFront" + isFront);
                    isRearCamrea = !isFront;
                    // Both players read the stream from local TCP ports, 6789 and 6880.
                    initPlayer1("tcp://127.0.0.1:6789");
                    initPlayer("tcp://127.0.0.1:6880");
                    checkCameraType();
                }
            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (context == null || TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.jieli.dv.running2_projection_status": {
                        boolean projectionStatus = intent.getBooleanExtra("projection_status", false);
                        if (projectionStatus != isProjection) {
                            isProjection = projectionStatus;
                        }
                        break;
                    }
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int videoState = intent.getIntExtra("video_state", -1);
                        // Without an error code, state 1 closes a playing stream and state 3
                        // reopens it after 500 ms. Any error code also schedules the reopen.
                        if (intent.getIntExtra("error_code", -1) == -1) {
                            if (videoState != 1) {
                                if (videoState != 3 || mHandler == null) {
                                    break;
                                }
                                Dbug.i("123456", "STATE_END OPENRTS1");
                                mHandler.removeMessages(26);
                                mHandler.sendEmptyMessageDelayed(26, 500L);
                                break;
                            }
                            if (isPlaying()) {
                                Dbug.i("HDManualCtrlActivityTAG", "close...");
                                closeRTS(12);
                            }
                            break;
                        }
                        if (mHandler != null) {
                            Dbug.i("123456", "STATE_END - OPENRTS1");
                            mHandler.removeMessages(26);
                            mHandler.sendEmptyMessageDelayed(26, 500L);
                        }
                        break;
                    }
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        // Taps closer together than 800 ms are ignored. The 3050 ms countdown with
                        // 1000 ms ticks gives three visible ticks, and the extra 50 ms lets the
                        // last tick land before it finishes.
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            new MyCountTimer(HDManualCtrlActivity.this.getApplicationContext(), 3050L, 1000L,
                                    tv_time, "", true).start();
                        }
                        break;
                    case "gesture_takevideo":
                        // A gesture video is only started while canRecord is true.
                        if (!canRecord || AppUtils.isFastDoubleClick(800)) {
                            break;
                        }
                        mRectView.clean();
                        candete = false;
                        new MyCountTimer(HDManualCtrlActivity.this.getApplicationContext(), 3050L, 1000L,
                                tv_time, "", false).start();
                        break;
                    case "time_finish_video":
                        candete = true;
                        Dbug.i("123456", "time_finish_video - candete = " + candete);
                        takeVideo(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        break;
                    case "net_lost": {
                        timeR = 0;
                        boolean heartbeat = intent.getBooleanExtra("Heartbeat", false);
                        Dbug.i("123456", "net_lost:" + heartbeat);
                        net_lost();
                        // A heartbeat loss schedules a reconnect attempt in 1.5 s. Any other loss
                        // closes the socket and cancels pending reconnects.
                        if (heartbeat) {
                            workHandler.sendEmptyMessageDelayed(241, 1500L);
                            break;
                        }
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        workHandler.removeMessages(241);
                        break;
                    }
                    case "net_connect":
                        Dbug.i("123456", "net_connect: ");
                        workHandler.sendEmptyMessage(241);
                        break;
                    case "openrts":
                        Dbug.i("123456", "openrts from service");
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        online = true;
                        // The stream is closed first and reopened 1 s later through message 26.
                        closeRTS(20);
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case "stop_record":
                        // Both the device recording and the local recording are stopped, and only
                        // if a local recording is running.
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            stopLocalRecording();
                        }
                        break;
                    case "com.jieli.dv.running2_format_sdcard":
                    default:
                        break;
                }
            }
        };
        isAdjustResolution = false;
        MSG_NET_RECONNECT = 241;
        rtsSuccess = false;
        // This handler runs on the main thread and serves UI and stream control. Message 26
        // reopens the stream, and only while online.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) {
                    return false;
                }
                switch (message.what) {
                    case 7:
                        init(true);
                        break;
                    case 8:
                        fun_switchCamera();
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 14:
                        // Resolution change: the flag is raised before closing so the close reply
                        // reopens the stream. Message 26 is also queued 1 s later as a fallback.
                        isAdjustResolution = true;
                        closeRTS(9);
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 18:
                        waitting.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        colorG = "R";
                        initOpencvMode(2);
                        if (online) {
                            mRectView.setVisibility(View.VISIBLE);
                        }
                        con_face.setVisibility(View.VISIBLE);
                        break;
                    case 26:
                        // A queued resolution-change message (14) is cancelled so it cannot close
                        // the stream again right after it is opened.
                        mHandler.removeMessages(14);
                        if (online) {
                            openRTS(5);
                        }
                        break;
                    case 27: {
                        int arg1 = message.arg1;
                        if (message.arg1 == 0) {
                            change_fix.setVisibility(View.GONE);
                            break;
                        }
                        change_fix.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case 29:
                        con_tips.setVisibility(View.GONE);
                        con_tips1.setVisibility(View.GONE);
                        tip_text3.setVisibility(View.GONE);
                        break;
                    case 30:
                        if (!isPlaying()) {
                            closeRTS(13);
                            releasePlayer();
                            openRTS(13);
                        }
                        break;
                    case 35:
                        protocol1.setChannel4(128);
                        // Once channel 4 stops, the next panorama shot is armed after 300 ms, and
                        // onVideo captures it.
                        mHandler.removeMessages(35);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPanoramaA = true;
                            }
                        }, 300L);
                        break;
                    case 37:
                        linear_bat.setVisibility(View.VISIBLE);
                        // Battery icon steps: 75 and above, 50 to 75, 25 to 50, and 0 to 25. A
                        // negative value shows the empty icon.
                        if (mBat >= 75.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_4);
                        } else if (mBat >= 50.0F && mBat < 75.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_3);
                        } else if (mBat >= 25.0F && mBat < 50.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_green_2);
                        } else if (mBat >= 0.0F && mBat < 25.0F) {
                            img_baterry.setImageResource(R.mipmap.bat_red_1);
                        } else {
                            img_baterry.setImageResource(R.mipmap.bat_green_0);
                        }
                        tv_height.setText("H: " + decimalFormat.format(mHeight) + "m");
                        break;
                    case 38:
                        ToastUtils.show(R.string.take_photo_success);
                        if (bmp != null && !bmp.isRecycled()) {
                            gesture_thum.setVisibility(View.VISIBLE);
                            gesture_thum.setImageBitmap(bmp);
                            mHandler.removeCallbacks(thumRunnable);
                            mHandler.postDelayed(thumRunnable, 2000L);
                        }
                        break;
                    case 40:
                        mIsBiZhang = false;
                        tip_bizhang.setVisibility(View.GONE);
                        break;
                    // arg1 == 1 means the download succeeded and obj holds the downloaded file
                    // path. The photo is cropped, rotated and scaled to match the on-screen view,
                    // then written at quality 88.
                    case 83:
                        if (message.arg1 == 1) {
                            String downloadPath = (String) message.obj;
                            VideoCapture.downloadSuccess = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // spotNumber counts the photo saves in progress; it is
                                    // incremented here and decremented at the end of this thread.
                                    spotNumber++;
                                    String localPhotoName = AppUtils.getLocalPhotoName("dl");
                                    String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
                                    Bitmap source = BitmapFactory.decodeFile(downloadPath);
                                    Bitmap adjusted;
                                    // The front camera is saved at the picture size and the rear
                                    // camera at 1280x720, using the current pan offset, angle and
                                    // zoom.
                                    if (isFrontCamera) {
                                        adjusted = BitmapUtil.adjustBitmapSizeByC(source, pictureWidth, pictureHeight,
                                                -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                    } else {
                                        adjusted = BitmapUtil.adjustBitmapSizeByC(source, 1280, 720,
                                                -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                    }
                                    if (AppUtils.bitmapToFile(getApplicationContext(), adjusted, photoPath,
                                            localPhotoName, 88)) {
                                        // Three seconds after a photo is saved, any leftover
                                        // temporary video files are deleted from disk and from the
                                        // album.
                                        workHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (savePathOfmpeg != null && !savePathOfmpeg.isEmpty()
                                                        && !savePathOfmpeg.equals("")
                                                        && new File(savePathOfmpeg).exists()) {
                                                    FileUtil.deleteFileWithPath(savePathOfmpeg);
                                                    FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this,
                                                            savePathOfmpeg, false);
                                                    savePathOfmpeg = "";
                                                }
                                                if (savePathOfMedia != null && !savePathOfMedia.isEmpty()
                                                        && !savePathOfMedia.equals("")
                                                        && new File(savePathOfMedia).exists()) {
                                                    FileUtil.deleteFileWithPath(savePathOfMedia);
                                                    FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this,
                                                            savePathOfMedia, false);
                                                    savePathOfMedia = "";
                                                }
                                            }
                                        }, 3000L);
                                    }
                                    spotNumber--;
                                    // Later progress animations run at 200 ms per step instead of
                                    // 750 ms.
                                    downloadSpeed = 200;
                                    File file = new File(photoPath);
                                    FileUtil.notifyUpdate(HDManualCtrlActivity.this, file, "image/jpeg");
                                    // The raw downloaded file is deleted once the adjusted copy
                                    // has been written.
                                    FileUtil.deleteFileWithPath(downloadPath);
                                    if (source != null && !source.isRecycled()) {
                                        source.recycle();
                                    }
                                    if (adjusted != null && !adjusted.isRecycled()) {
                                        adjusted.recycle();
                                    }
                                }
                            }).start();
                        }
                        break;
                    case 2560:
                        // Recording on the device toggles from the reported status: 1 stops it and
                        // 2 starts it. Status 0 sends nothing.
                        if (MainApplication.getApplication().isSdcardExist()) {
                            switch (recordStatus) {
                                case 1:
                                    ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                                    break;
                                case 2:
                                    ClientManager.getClient().tryToRecordVideo(true, sendResponse);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Local recording toggles only when permissions are granted and the stream
                        // is playing.
                        if (!requestPermissions2() || !isPlaying()) {
                            break;
                        }
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            stopLocalRecording();
                        } else {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo start");
                            startLocalRecordingGL();
                        }
                        break;
                    case 2561:
                        takePho = false;
                        ToastUtils.show("Taking...");
                        if (isPlaying()) {
                            ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer errorId) {
                                    if (errorId != 1) {
                                        Dbug.i("123456", "tryToTakePhoto - failed");
                                    } else {
                                        Dbug.i("123456", "tryToTakePhoto - success :" + ClientManager.getClient().isConnected());
                                    }
                                }
                            });
                            Dbug.i("123456", "handleMessage: tryToTakePhoto");
                            // isCapturePrepared makes the next suitable frame in onVideo be saved
                            // as a local photo.
                            isCapturePrepared = true;
                            initVideoC();
                        } else if (!isAdjustResolution) {
                            Dbug.i("HDManualCtrlActivityTAG", "error");
                            ToastUtils.show(R.string.take_photo_failed);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        chooseFix = false;
        i = 0;
        j = 0;
        isSentOpenRtsCmd = true;
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSeocket = false;
        // The queue holds at most 400 frames. LinkedBlockingQueue.add throws IllegalStateException
        // when it is full.
        mBufList = new LinkedBlockingQueue<>(400);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writer loop. While recording, frames are written in batches of 30. After recording
        // stops, the backlog is drained, the loop ends and message 25 closes the file.
        runnable_save_video = new Runnable() {

            @Override
            public void run() {
                Recording = true;
                while (Recording) {
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            // If the recorder disappears while draining, the remaining frames are
                            // dropped and the loop ends.
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            // When only two frames are left, a 150 ms pause lets late frames
                            // arrive before the drain finishes.
                            if (mBufList.size() == 2) {
                                SystemClock.sleep(150);
                            }
                            if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i("123456", "save_: ");
                        if (!mBufList.isEmpty()) {
                            // Frames are only written once 30 are queued. A shorter queue waits
                            // for the 450 ms sleep below.
                            if (mBufList.size() >= 30) {
                                for (int count = 0; count < 30; count++) {
                                    if (mRecordVideo != null) {
                                        Dbug.i("123456", "save_video: " + mBufList.size());
                                        if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                            Dbug.e("HDManualCtrlActivityTAG", "Write video failed33");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (mBufList.size() < 30) {
                        try {
                            SystemClock.sleep(450);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        // Scaling loop. Each queued JPEG frame is decoded, fitted to videoWidth x videoHeight,
        // converted to a Mat and passed to the encoder queue. Once recording stops, the queue is
        // drained and the encoder thread is stopped once.
        runnable_scale_video = new Runnable() {
            @Override
            public void run() {
                Recording1 = true;
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                while (Recording1) {
                    if (isRecordPrepared) {
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "runnable_scale_video-mBufList0:" + mBufList.size());

                            Mat dst = new Mat();
                            byte[] videoOriginData = (byte[]) mBufList.poll();

                            // decodeByteArray returns null for data it cannot decode.
                            Bitmap src1 = BitmapUtil.adjustPhotoRotationByC(
                                    BitmapFactory.decodeByteArray(
                                            videoOriginData, 0, videoOriginData.length, bitmapOptions),
                                    videoWidth, videoHeight, 0.0F, 0.0F,
                                    -1.0F, -1.0F, 0, 1.0F, mPaint2, false);

                            Utils.bitmapToMat(src1, dst);
                            avcCodec.MATQueue.add(dst);
                            src1.recycle();
                            System.gc();
                        }
                    } else {
                        while (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                            Mat dst = new Mat();

                            byte[] videoOriginData = (byte[]) mBufList.poll();

                            Bitmap src1 = BitmapUtil.adjustPhotoRotationByC(
                                    BitmapFactory.decodeByteArray(
                                            videoOriginData, 0, videoOriginData.length, bitmapOptions),
                                    videoWidth, videoHeight, 0.0F, 0.0F,
                                    -1.0F, -1.0F, 0, 1.0F, mPaint2, false);

                            Utils.bitmapToMat(src1, dst);
                            avcCodec.MATQueue.add(dst);
                            src1.recycle();
                            System.gc();
                        }
                        Recording1 = false;
                        // canStopAvcCodec is cleared first so the encoder thread is stopped only
                        // once.
                        if (canStopAvcCodec) {
                            canStopAvcCodec = false;
                            avcCodec.StopThread();
                        }
                    }
                }
            }
        };
        mIActionListener = new IActionListener<StreamInfo>() {
            @Override
            public void onSuccess(StreamInfo info) {
                // Frames are only queued while a recorder exists.
                if (info != null && mRecordVideo != null) {
                    mBufList.add(info.getData());
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        mFirst = true;
        timeR = 0;
        udpMode = false;
        openAgain = true;
        stt = 0L;
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int flag, byte[] data, long seq, long timestamp) {
                // An armed panorama step captures the first keyframe, or any frame in JPEG mode.
                // It then turns channel 4 at panoSpeed and stops it 800 ms later through message
                // 35.
                if (isPanoramaA
                        && (AppUtils.checkFrameType(data) == 41377 || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800L);
                    // The frame is copied so the capture thread works on its own array rather than
                    // the callback's buffer.
                    byte[] frame = new byte[data.length];
                    System.arraycopy(data, 0, frame, 0, data.length);
                    protocol1.setChannel4(panoSpeed, 9.0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoCapture != null) {
                                mVideoCapture.capture(frame, true);
                            } else {
                                ToastUtils.show(R.string.error);
                            }
                        }
                    }).start();
                }
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0.0F, 0.0F);
                } else {
                    // Without rotation, the view is panned by two thirds of the stored pivot
                    // offset, and the angle is 0.
                    mStreamView1.setRS(0.0F, videoScale, -pivotoldX * 2.0F / 3.0F, -pivotoldY * 2.0F / 3.0F);
                }
                // The first JPEG frame sets the screen ratios and the Mat sizes from the real
                // picture size. A frame that fails to decode returns here and is retried on the
                // next frame, because mFirst is already false only after a success... mFirst is
                // cleared before the decode, so a failed first decode is not retried.
                if (mFirst && MainApplication.getApplication().getJPEG()) {
                    mFirst = false;
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    if (mBitmap == null) {
                        return;
                    }
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    mWidthRatio = MainApplication.screenWidth / (width + 0.0F);
                    mHeightRatio = MainApplication.screenHeight / (height + 0.0F);
                    mMat = new Mat(height, width, CvType.CV_8UC4);
                    mMatGray = new Mat(height, width, CvType.CV_8UC1);
                }
                // Any tracking mode (hand, face or obstacle) turns on rocker sending so the
                // tracking can steer.
                if (mDetectionHand || mDetectionFace || mBiZhang) {
                    isRokerSend = true;
                    if (MainApplication.getApplication().getJPEG()) {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                byte[] jpeg = new byte[data.length];
                                System.arraycopy(data, 0, jpeg, 0, data.length);
                                mBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, mOptions);
                            }
                        });
                    } else {
                        byte[] h264Frame = new byte[data.length];
                        System.arraycopy(data, 0, h264Frame, 0, data.length);
                        // A keyframe drops the H.264 backlog. With MediaCodec, the first keyframe
                        // starts the decoder, and later keyframes flush its pending input before
                        // being added.
                        if (AppUtils.checkFrameType(h264Frame) == 41377) {
                            mH264List.clear();
                            if (MainApplication.useMediacodec) {
                                if (bFirstFrame_video) {
                                    bFirstFrame_video = false;
                                    try {
                                        mAvcDecoder.addFrame(h264Frame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mAvcDecoder.startMediaCodec();
                                } else {
                                    mAvcDecoder.clearFrameList();
                                    try {
                                        mAvcDecoder.addFrame(h264Frame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // The software queue holds 25 frames and is cleared above 20, so add
                            // never hits the limit.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
                            // With MediaCodec, non-key frames are dropped until the first keyframe
                            // has started the decoder.
                            if (MainApplication.useMediacodec && !bFirstFrame_video) {
                                try {
                                    mAvcDecoder.addFrame(h264Frame);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!MainApplication.useMediacodec) {
                            mH264List.add(h264Frame);
                        }
                    }
                }
                if (isCapturePrepared) {
                    byte[] frame = new byte[data.length];
                    System.arraycopy(data, 0, frame, 0, data.length);
                    // In JPEG mode any frame can be saved. In H.264 mode only a keyframe is used,
                    // since it decodes on its own.
                    if (mApplication.getJPEG()) {
                        isCapturePrepared = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                savePictureJPEG(frame);
                            }
                        }).start();
                    } else if (AppUtils.checkFrameType(data) == 41377) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoCapture != null) {
                                    isCapturePrepared = false;
                                    mVideoCapture.capture(frame, true);
                                }
                            }
                        }).start();
                    }
                }
                if (isRecordPrepared) {
                    if (recordSrcData) {
                        if (mApplication.getJPEG()) {
                            if (!recording) {
                                // The first JPEG frame of a recording starts the encoder with a
                                // timestamped MP4 path.
                                String path = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                                oldVideoUrl = path;
                                mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(path,
                                        dataWidth, dataHeight, videoWidth, videoHeight,
                                        12441600, true, null, HDManualCtrlActivity.this));
                                mRecordEncoder.setTextureId(0);
                                recording = mRecordEncoder.isRecording();
                            }
                            int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                            // frameInterval is the frame spacing in ms; for example, rate 25 gives
                            // 40 ms.
                            int frameInterval = 1000 / rate;
                            mRecordEncoder.frameAvailable(frameInterval, videoFPS, data);
                            Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onVideo videoFPS= " + videoFPS);
                            videoFPS++;
                            // If fewer frames have been written than the elapsed seconds times the
                            // rate, the same frame is written twice to keep the video length in
                            // step with real time.
                            if (videoFPS < secondCount * rate) {
                                mRecordEncoder.frameAvailable(frameInterval, videoFPS, data);
                                videoFPS++;
                            }
                        } else {
                            Dbug.i("VideoRecord", "onVideo: mRecordVideo.write");
                            if (!mRecordVideo.write(type, data)) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed");
                            }
                        }
                    }
                } else if (recordSrcData && recording) {
                    mRecordEncoder.stopRecording();
                    recording = false;
                    if (selectedMusic && song != null && song.getPath() != null) {
                        mHandler.removeMessages(28);
                        mHandler.sendEmptyMessageDelayed(28, 1000L);
                    } else {
                        pushData(true, oldVideoUrl);
                    }
                }
            }

            @Override
            public void onAudio(int type, int flag, byte[] audioData, long seq, long timestamp) {
                if (mRecordVideo != null && isRecordPrepared && !mRecordVideo.write(type, audioData)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                }
            }

            @Override
            public void onStateChanged(int state) {
                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);
                // State 5 stops any local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i("123456", "Player has a error, message : " + message + " - " + code);
                boolean paused = isOnPause;
            }
        };
        // 1280 * 720 = 921600 luma bytes. Each chroma plane is a quarter of that, 230400 bytes, as
        // in YUV 4:2:0.
        w_h = 1280 * 720;
        pY = new byte[w_h];
        pU = new byte[w_h / 4];
        pV = new byte[w_h / 4];
        canStopAvcCodec = false;
        frameRateTime = 40;
        frameTotalEnd = 0;
        frameTotalSave = 0;
        downTIme = 0;
        totalTimeD = 10;
        downloadSpeed = 750;
        // Fake progress: 10 ticks of downloadSpeed ms each, for example 10 * 750 = 7.5 s. In
        // panorama mode the bar is not advanced by the timer.
        downloadRunnable = new Runnable() {
            @Override
            public void run() {
                downTIme++;
                if (downTIme >= totalTimeD) {
                    mHandler.removeCallbacks(downloadRunnable);
                    download_progress.setVisibility(View.GONE);
                    if (!isPanorama) {
                        ToastUtils.show(R.string.savesuccess);
                    }
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.post(thumRunnable);
                } else {
                    download_progress.setProgress(downTIme);
                    if (!isPanorama) {
                        mHandler.postDelayed(downloadRunnable, downloadSpeed);
                    }
                }
            }
        };
        iMediaController = new IMediaController() {
            @Override
            public void setEnabled(boolean enable) {
                Dbug.i("HDManualCtrlActivityTAG", "setEnabled : " + enable);
                if (enable) {
                    if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isVr) {
                                mStreamView.setVisibility(View.GONE);
                                mStreamView.getRenderView().getView().setVisibility(View.GONE);
                            } else {
                                mStreamView.setVisibility(View.VISIBLE);
                                mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                            }
                            mStreamView.setAspectRatio(0);
                            mStreamView1.invalidate();
                            mStreamView.invalidate();
                        }
                    }, 100);
                }
            }

            @Override
            public void hide() {
            }

            @Override
            public boolean isShowing() {
                return true;
            }

            @Override
            public void setAnchorView(View view) {
            }

            @Override
            public void setMediaPlayer(MediaController.MediaPlayerControl player) {
            }

            @Override
            public void show() {
            }

            @Override
            public void show(int timeout) {

            }

            @Override
            public void showOnce(View view) {
            }
        };
        rudderLessX = 0.0F;
        rudderLessY = 0.0F;
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                String time = Common.intToTime(secondCount++);
                // frameTotalEnd is the expected frame count at 40 ms per frame; for example, 10 s
                // gives 250 frames.
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(time);
                hRecTime.postDelayed(recTimeThread, 1000L);
            }
        };
        // The record indicator blinks every 300 ms.
        recFlagThread = new Runnable() {
            @Override
            public void run() {
                if (isFlagShow) {
                    record_flag.setBackgroundResource(0);
                } else {
                    record_flag.setBackgroundResource(R.mipmap.time_stamp);
                }
                isFlagShow = !isFlagShow;
                hRecFlag.postDelayed(recFlagThread, 300);
            }
        };
        isOnPause = false;
        isVr = false;
        isRoll = false;
        followFaceMode = false;
        palmVideo = false;
        followPalm = false;
        isVga = false;
        switchCameraRunnable = new Runnable() {
            @Override
            public void run() {
                Dbug.i("123456", "switchCameraRunnable run isSwitchCamera = " + isSwitchCamera);
                // The switch is ignored while another one is in progress. isSwitchCamera stays
                // true until the close reply reopens the stream.
                if (!isSwitchCamera) {

                    closeRTS(6);

                    isSwitchCamera = true;
                    int newIndex = 0;
                    if (mApplication.getDeviceSettingInfo().getCameraType() == 0) {
                        newIndex = 1;
                    }
                    // When a fix camera was chosen, the choice follows isFrontCamera. Otherwise
                    // the type toggles between 0 and 1.
                    if (chooseFix) {
                        if (isFrontCamera) {
                            mApplication.getDeviceSettingInfo().setCameraType(0);
                        } else {
                            mApplication.getDeviceSettingInfo().setCameraType(1);
                        }
                    } else {
                        mApplication.getDeviceSettingInfo().setCameraType(newIndex);
                    }
                    chooseFix = false;
                    timeR = 0;

                    palm_follow.setImageResource(R.mipmap.bg_palm);
                    followPalm = false;
                    // Hand tracking and decoding stop because the stream source changes.
                    decodecRunning = false;
                    mAvcDecoder.stopDecode();
                    mDetectionHand = false;

                    modeText.setText(R.string.flight_mode);
                    onText.setText(R.string.off);
                } else {
                    Dbug.w("HDManualCtrlActivityTAG", "switchCameraRunnable: isSwitchCamera is true");
                }
            }
        };
        isRev = true;
        menuShow = false;
        canLand = false;
        flyMode = true;
        isFrontCamera = true;
        isFix = false;
        isRoker = false;
        isRokerSend = false;
        isRecording = false;
        speed = 0;
        isSpeed = 1;
        trim1CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
                // Left-hand and right-hand modes swap which saved key ("trim1" or "trim2") and
                // which channel a trim button controls.
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim2", position);
                    } else {
                        editor.putInt("trim1", position);
                    }
                    editor.commit();
                }
                Dbug.i("trimT", "trim1CB == " + issave + ", pos = " + position + " ,mode=" + rightmode);
                if (rightmode) {
                    protocol1.setTrim1(position);
                    protocolGPS.setTrim1(position);
                } else {
                    protocol1.setTrim4(position);
                    protocolGPS.setTrim4(position);
                }
            }
        };
        trim2CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim1", position);
                    } else {
                        editor.putInt("trim2", position);
                    }
                    editor.commit();
                }
                Dbug.i("trimT", "trim2CB == " + issave + ", pos = " + position);
                if (rightmode) {
                    protocol1.setTrim4(position);
                    protocolHuiYuan.setTrim4(position);
                    protocolGPS.setTrim4(position);
                } else {
                    protocol1.setTrim1(position);
                    protocolHuiYuan.setTrim1(position);
                    protocolGPS.setTrim1(position);
                }
            }
        };
        trim3CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
                // trim3CB and trim4CB both save under "trim4" and both set trim 2.
                if (issave) {
                    editor.putInt("trim4", position);
                    editor.commit();
                }
                Dbug.i("trimT", "trim3CB == " + issave + ", pos = " + position);
                protocol1.setTrim2(position);
                protocolGPS.setTrim2(position);
            }
        };
        trim4CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
                if (issave) {
                    editor.putInt("trim4", position);
                    editor.commit();
                }
                protocol1.setTrim2(position);
                protocolHuiYuan.setTrim2(position);
                protocolGPS.setTrim2(position);
            }
        };
        KEY_SERVICE_CMD = "service_command";
        booleanConnect = false;
        longPress = false;
        channel1 = 192;
        channel2 = 64;
        channel = 20;
        classicalSend = true;
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        panoSpeed = 255;
        isRotate = false;
        isHided = false;
        isMVMode = false;
        isShowPtz = false;
        firstRotate = true;
        takePho = false;
        decimalFormat = new DecimalFormat("0.0");
        iGpsListener = new IGpsListener() {
            @Override
            public void onGpsResult(byte[] bytes) {
                Dbug.i("遥控信号", BufChangeHex.toHex(bytes));
                // Frames that start with these two bytes switch the plane protocol to 1 before
                // they are unpacked.
                if (bytes[0] == 70 && bytes[1] == 72) {
                    Dbug.i("ReceiveDataGps0", "onGpsResult:unpackRXData");
                    if (MainApplication.PROTOCOL_PLANE != 1) {
                        MainApplication.PROTOCOL_PLANE = 1;
                    }
                    unpackRXData(bytes);
                } else if (bytes.length > 4 && bytes[0] == 90) {
                    if (bytes[4] == 1) {
                        takePhoto(null);
                    } else if (bytes[4] == 2) {
                        if (!isRecordPrepared) {
                            takeVideo(null);
                        }
                    } else if (bytes[4] == 4) {
                        if (isRecordPrepared) {
                            takeVideo(null);
                        }
                    }
                } else if (bytes[0] == 0x66) {
                    MainApplication.getApplication();
                    // Each 0x66 frame is recognised by its length byte, bytes[1], together with
                    // the 0x99 at its end index. The length check comes first so those reads stay
                    // in bounds.
                    if (bytes.length > 14 && (bytes[1] & 0xFF) == 0x0F && (bytes[14] & 0xFF) == 0x99) {

                        // The battery value is byte 3 divided by 10; for example, 75 gives 7.5.
                        // The height is the value built from bytes 11 and 12 divided by 100; for
                        // example, 1234 gives 12.34 m.
                        mBat = ((bytes[3] & 0xFF) / 10f);
                        mHeight = (BufChangeHex.byteToInt(bytes[11], bytes[12]) / 100f);

                        BufChangeHex.getBooleanArray(bytes[2]);
                        byte[] temp3 = BufChangeHex.getBooleanArray(bytes[4]);

                        // Flag bits in byte 4: bit 6 takes a photo and bit 5 toggles video.
                        if (temp3[6] == 1) {
                            takePhoto(null);
                        }
                        if (temp3[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (bytes.length > 6 && (bytes[1] & 0xFF) == 0x07 && (bytes[6] & 0xFF) == 0x99) {
                        mBat = (bytes[3] & 0xFF) / 10f;

                        BufChangeHex.getBooleanArray(bytes[2]);
                        byte[] temp3 = BufChangeHex.getBooleanArray(bytes[4]);
                        if (temp3[6] == 1) {
                            takePhoto(null);
                        }
                        if (temp3[5] == 1) {
                            takeVideo(null);
                        }

                    } else if (bytes.length > 7 && (bytes[1] & 0xFF) == 0x3E && (bytes[7] & 0xFF) == 0x99) {
                        byte b00 = bytes[2];
                        byte b00_Switch = bytes[3];

                        byte[] temp3 = BufChangeHex.getBooleanArray(bytes[5]);

                        if (temp3[7] == 1) {
                            takePhoto(null);
                        }
                        // Bit 6 holds the wanted recording state, so recording only starts or
                        // stops when it differs from the current state.
                        if (temp3[6] == 1) {
                            if (!isRecordPrepared) {
                                takeVideo(null);
                            }
                        } else {
                            if (isRecordPrepared) {
                                takeVideo(null);
                            }
                        }

                    } else if (bytes[2] == 1) {
                        takePhoto(null);
                    } else if (bytes[2] == 2) {
                        takeVideo(null);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
    }
}

package com.nortetix.rxdrone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.Util.FileUtil;
import com.Util.PreferencesHelper;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.libyuv.util.YuvUtil;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.bean.DeviceSettingInfo;
import com.nortetix.bean.FileInfo;
import com.nortetix.bean.MediaTaskInfo;
import com.nortetix.dialog.EditDialog;
import com.nortetix.dialog.MasterHelpDialog;
import com.nortetix.dialog.RenderDialog;
import com.nortetix.dialog.WaitingDialog;
import com.nortetix.service.hdservice.CommunicationService;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MicroTrimView;
import com.nortetix.widget.MotionView;
import com.nortetix.widget.MyCountTimer;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.PathView;
import com.nortetix.widget.RectView;
import com.nortetix.widget.RenderImageThread;
import com.nortetix.widget.RockerBgView;
import com.nortetix.widget.TranRockerBgView;
import com.nortetix.widget.media.IMediaController;
import com.nortetix.widget.media.RecordOpenGLCallback;
import com.nortetix.widget.media.VideoTextureRenderer;
import com.nortetix.widget.media.component.CameraRecordEncoder2;
import com.opencv.openCVJni;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.OnRecordStateListener;
import com.task.OnVideoCaptureListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import com.videooperate.activity.AlbumListActivity;
import com.videooperate.activity.MusicLibraryActivity;
import com.videooperate.bean.Song;
import com.videooperate.utils.DateUtil;
import com.videooperate.utils.MusicControlUtils;
import com.videooperate.utils.VideoManager;
import io.microshow.rxffmpeg.VideoUitls;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 手动控制页面
 *
 */
@SuppressLint("NewApi")
public class HDManualCtrlActivity extends AppCompatActivity
        implements IConstant, IActions, VideoManager.Callback {
    /**
     * Flipped by the choose_hd button in onClick, which also swaps that button's icon between the
     * 1080p pressed image and the 720p image to match the new value.
     */
    private boolean to1080P = false;

    @Bind(R.id.video_layout)
    LinearLayout video_layout;//IJK控件
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;

    byte[] texts = new byte[4];
    /**
     * Cleared while a music merge or resolution conversion runs, and set again by the VideoManager
     * onSuccess/onFailure callbacks and by the encoder's success callback. While it is false, the
     * gesture_takevideo broadcast is ignored and the music delete button does nothing.
     */
    private boolean canRecord = true;//是否可以录视频

    /**
     * One shared callback for fire-and-forget device commands. Its body is empty, so the result
     * code of every command sent with it is dropped and the caller learns nothing about success or
     * failure.
     */
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };
    /**
     * Path of the latest locally made photo, set by savePicture, savePictureJPEG, the
     * filtered-photo branch of initVideoViewRecord and the capture helper's onCompleted. After a
     * downloaded photo has been written (message 83), this file is deleted from disk and album
     * three seconds later and the field is reset to empty.
     */
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";

    /**
     * 摇杆布局
     */
    @Bind(R.id.manualView)
    ManualView manualView;
    /**
     * 手机陀螺仪
     */
    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.left_layout_hide)
    View left_layout_hide;
    /**
     * Floating left stick for operating mode 3, looked up in initView rather than bound.
     * rudderLTouch lays it out under the finger on touch-down and hides it again on release.
     */
    RockerBgView leftRudder_hide;

    @Bind(R.id.right_layout_hide)
    View right_layout_hide;
    /**
     * Floating right stick for operating mode 3, looked up in initView; rudderRTouch places it
     * under the finger and hides it on release.
     */
    RockerBgView rightRudder_hide;

    /**
     * Top stick shown in operating modes 0 and 1; topRudderInit sends only its x position, to
     * channel 4, and only while it is visible.
     */
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;

    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;

    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;

    @Bind(R.id.choose_hd)
    ImageView choose_hd;

    /**
     * Right-hand layout copies of the classic buttons. initClassicalBtn gives them the same
     * command codes 0 to 5 as the left-hand set, so each pair drives the same channel with the
     * same values.
     */
    @Bind(R.id.left_up_imgr)
    ImageView rightUp;

    @Bind(R.id.left_down_imgr)
    ImageView rightDown;

    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;

    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;

    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;

    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;

    /*经典遥控*/
    @Bind(R.id.left_up_img)
    ImageView leftUp;

    @Bind(R.id.left_down_img)
    ImageView leftDown;

    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;

    @Bind(R.id.roll_right_img)
    ImageView leftRRight;

    @Bind(R.id.pitch_up_img)
    ImageView leftRUp;

    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;

    @Bind(R.id.hd_con_rev) ImageView hd_con_rev;
    /**
     * 无头
     */
    @Bind(R.id.con_nohead)
    ImageView onhead;

    //视频返回界面
    @Bind(R.id.con_return)
    ImageView con_return;

    @Bind(R.id.mode_layout)
    ImageView mode_layout;

    @Bind(R.id.img_baterry)
    ImageView img_baterry;

    @Bind(R.id.linear_bat)
    LinearLayout linear_bat;

    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    /**
     * 拍视频按钮
     */
    @Bind(R.id.con_video)
    ImageView takevideo;
    /**
     * 拍照按钮
     */
    @Bind(R.id.con_takephoto)
    ImageView takephoto;

    @Bind(R.id.record_flag)
    ImageView record_flag;

    @Bind(R.id.con_return_control)
    ImageView return_control;

    @Bind(R.id.con_file)
    ImageView con_file;

    @Bind(R.id.con_file1)
    ImageView con_file1;
    /**
     * 起飞
     */
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;

    @Bind(R.id.hd_con_time) ImageView tv_time;

    @Bind(R.id.scale_num)
    TextView scale_num;

    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;

    /**
     * 降落
     */
    @Bind(R.id.con_land)
    ImageView con_land;


    //模式界面
    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_body)
    ImageView con_body;
    @Bind(R.id.con_bizhang)
    ImageView con_bizhang;

    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;
    @Bind(R.id.classic_right_layout)
    RelativeLayout classicRight;
    @Bind(R.id.righthand_classic_left_layout)
    RelativeLayout rightClassicLeft;
    @Bind(R.id.righthand_classic_right_layout)
    RelativeLayout rightClassicRight;

    /**
     * Progress bar looked up in initView. downloadRunnable moves it one step per tick and hides it
     * once downTIme reaches totalTimeD; saveMergePicture also hides it when stitching fails.
     */
    private MyProgressBar download_progress;

    @Bind(R.id.tip_text1)
    TextView tip_text1;
    @Bind(R.id.tip_text2)
    TextView tip_text2;
    @Bind(R.id.tip_text3)
    TextView tip_text3;
    @Bind(R.id.tip_image1)
    ImageView tip_image1;
    @Bind(R.id.tip_image2)
    ImageView tip_image2;
    @Bind(R.id.tip_bizhang)
    ImageView tip_bizhang;

    @Bind(R.id.current_time) TextView current_time;
    @Bind(R.id.total_time) TextView total_time;

    @Bind(R.id.con_tips)
    RelativeLayout con_tips;
    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;
    /**
     * 重力感应按钮
     */
    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;

    @Bind(R.id.con_calibration)
    ImageView calibration;

    //图片手势、MV界面视图
    @Bind(R.id.gesture_thum) ImageView gesture_thum;

    @Bind(R.id.tv_height)
    TextView tv_height;

    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;

    @Bind(R.id.con_hide)
    ImageView con_hide;//隐藏控制文件布局

    @Bind(R.id.text_file)
    TextView fileText;

    @Bind(R.id.text_mode)
    TextView modeText;

    @Bind(R.id.text_fly)
    TextView flyText;

    @Bind(R.id.text_on)
    TextView onText;

    @Bind(R.id.con_filter)
    ImageView con_filter;//滤镜
    @Bind(R.id.con_rotate)
    ImageView con_rotate;//校准
    @Bind(R.id.con_fix)
    Button con_fix;//拍摄模式下固定位置
    @Bind(R.id.change_fix)
    Button change_fix;//固定位置更换图

    @Bind(R.id.con_backc)
    ImageView con_backc;

    @Bind(R.id.con_roll)
    ImageView rollView;


    //------------绘图模块------------------
    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    //------------更多菜单------------------
    @Bind(R.id.con_menu)
    ImageView con_menu;//菜单按钮
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;//录制的时间
    //------------更多菜单-------------
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;

    @Bind(R.id.waitting)
    TextView waitting;

    /*经典遥控和手控的切换*/
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    //全景拍摄按钮
    @Bind(R.id.con_panorama)
    ImageView con_panorama;

    //ptz背景布局
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    //ptz图片
    @Bind(R.id.ptz_picture)
    ImageView ptz_picture;

    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_music_select)
    ImageView con_music_select;

    //VR模式
    @Bind(R.id.con_vr)
    ImageView vr;

    @Bind(R.id.con_pathview)
    PathView pathview;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;

    @Bind(R.id.con_speed)
    ImageView btn_speed;

    //平台校准
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;

    /**
     * Trim button callbacks. Each one passes the new trim position into the protocol objects and,
     * when the saveparam preference is on, stores it in SharedPreferences under a trim key so
     * setTrim can restore it.
     */
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;

    private static final String TAG = "HDManualCtrlActivityTAG";
    public IjkVideoView mStreamView;//使用ijkplayer java
    //扫描添加
    private MediaScannerConnection mMediaScannerConnection;

    private DisplayMetrics dm;//屏幕宽高分辨率

    /**
     * Angle in degrees and scale of the spin animation run by xuanRunnable after a fast swipe in
     * rotate mode. The angle starts from the swipe end's angle and returns to 0 once it passes
     * ±720.
     */
    private int degreeSelf;
    private float scaleSelf;

    /**
     * Right-hand layout flag from the right preference. It swaps which on-screen stick drives
     * channels 1–2 and which drives 3–4, swaps the trim1/trim2 storage keys, and chooses which
     * drawn stick is re-centred.
     */
    private boolean rightmode;//布局左右手模式
    /**
     * Message codes; MSG_TAKE_VIDEO is 2560 and the others count up from it, 2561 to 2564.
     * MSG_TAKE_VIDEO and MSG_TAKE_PHOTO are handled by mHandler, MSG_PROJECTION_CONTROL and
     * MSG_CYC_SAVE_VIDEO by handlerCallback on workHandler.
     */
    private static final int MSG_TAKE_VIDEO = 2560;
    private static final int MSG_TAKE_PHOTO = MSG_TAKE_VIDEO + 1;
    private static final int MSG_PROJECTION_CONTROL = MSG_TAKE_VIDEO + 2;
    private static final int MSG_RT_VOICE_CONTROL = MSG_TAKE_VIDEO + 3;
    private static final int MSG_CYC_SAVE_VIDEO = MSG_TAKE_VIDEO + 4;

    // -------------模块功能------------------
    private boolean isMusicShow;//music按钮是否点击
    private boolean isFlagShow;//模式选择按钮 开关按钮
    private boolean isRollShow;//翻滚模式按钮 开关按钮

    /**
     * Static, so every instance and every callback reads the application object stored by the
     * latest onCreate.
     */
    public static MainApplication mApplication;

    /**
     * setScaleOfIjk clamps every zoom to SCALE_MIN..SCALE_MAX, 0.2 to 4.0; the pinch readout in
     * viewTouch also caps its text at 4.0x.
     */
    public static final float SCALE_MAX = 4.0f;//数码变焦比4

    private static final float SCALE_MIN = 0.2f;//数码变焦比最小
    /**
     * Half of the screen width at first, later half of mStreamView1's width. sendFollowData treats
     * it as the horizontal centre and only steers when a box centre is more than 70 pixels from
     * it.
     */
    private float pScreenWidth;//屏幕宽度
    //录制显示控件
    public IjkVideoView mStreamView1;
    private boolean drawline;//绘图模式
    private boolean issave;
    private MediaTask photoTask;//音视频编辑处理器
    private VideoCapture mVideoCapture;//录制视频模块
    private OpencvStitcher opencvStitcher;//数码变焦缩放处理
    private boolean recording;//是否录像中
    private CameraRecordEncoder2 mRecordEncoder;//view录制处理器
    private VideoRecord mRecordVideo;//视频录制模块

    private float initWidth;//两点距离初始值
    /**
     * Half of the screen height, the vertical centre sendFollowData compares box centres with when
     * choosing climb or descent in flight mode.
     */
    private float initHeight;//两点距离初始值2
    /**
     * scaleWidth is the zoom at the start of a gesture, scaleWidthOld the last zoom applied by
     * setScaleOfIjk. ACTION_UP and pointer changes copy the latter into the former, so the next
     * gesture starts from what is on screen.
     */
    float scaleWidth;
    float scaleWidthOld;

    private Countdown mCountdown;
    /**
     * Layout chosen from the operateMode preference, default 2. showFlyMode maps 0 to the classic
     * buttons with the top stick, 1 to manualView in motion mode with the top stick, 2 to
     * manualView alone, and 3 to the floating sticks.
     */
    private int operationgMode;//0经典遥控 1手控器
    private int playbackMode;

    private WaitingDialog waitingDialog;

    /**
     * Operation code put into each MediaTaskInfo by handlerTaskList. download sets it to 163; when
     * it equals MediaTaskInfo.OP_DELETE, a finished item is passed to updateDeleteUI.
     */
    private int fileOp;

    private List<FileInfo> photoInfoList;
    /**
     * Queue of files for photoTask. The head is the item in progress; handlerTaskList removes it
     * on success or after its third failure, then starts the next head.
     */
    private List<FileInfo> selectedList;
    private List<FileInfo> dataList;
    private boolean isSelectAll;
    private int revstate;

    private int filterNumber;
    private int splitNumber;
    /**
     * Zoom and rotation currently applied to mStreamView1. Saved photos pass them to
     * adjustBitmapSizeByC with the pan offset, so the file matches the framing shown on screen.
     */
    private float videoScale;
    private float videoAngle;//画面旋转角度
    /**
     * Incremented before and decremented after a downloaded photo is processed in message 83's
     * worker thread.
     */
    private int spotNumber;
    private boolean isEditMode;//编辑模式


    /**
     * sendThread's looper serves workHandler (with handlerCallback, made in onCreate) and
     * sendHandler (no callback, made in onResume). The 40 ms rcRunnable and the channel-centring
     * messages therefore run on one thread, in posting order, never on the UI thread.
     */
    private HandlerThread sendThread;
    private Handler sendHandler;
    private Handler workHandler;
    private Handler rcHandler;//rc模拟线程
    /**
     * mUIHandler is only cleared in release. hRecFlag, hRecTime and rcHandler are main-thread
     * handlers created in onResume, for the blinking record dot, the record timer and delayed
     * colour-lock resets.
     */
    private Handler mUIHandler;
    private Handler hRecFlag;
    private Handler hRecTime;

    private boolean isLoading;
    private boolean nohead;//无头模式标志
    private boolean online;

    private boolean isFilter;

    /**
     * Frames handed to mRecordEncoder in the current recording. It is the encoder's frame index
     * and is compared with secondCount × rate to decide when a frame must be fed twice to keep up
     * with real time.
     */
    private int videoFPS;
    /**
     * playbackMode values for updateModeUI: preview reopens the stream after 500 ms through
     * message 26, browse closes a playing stream and hides mStreamView.
     */
    private static final int MODE_PREVIEW = 0x101;
    private static final int MODE_BROWSE = 0x102;
    /**
     * Battery percent read from byte 3 of a 0x66 remote packet; message 37 draws it as one of five
     * images in quarter bands.
     */
    private float mBat;//电池电量

    /**
     * Box width, in view pixels, that body follow tries to hold; sendFollowData uses it plus 25.
     * cPalmWidth below is the palm-follow width, used minus 4. Both are recomputed from
     * mStreamView1's width in initPlayer1.
     */
    private float cBodyWidth;//画面人体占比

    private float cPalmWidth;//画面手掌占比

    /**
     * MediaCodec-based decoder made in initDecoder at the stream size of that moment. onVideo
     * feeds it only when MainApplication.useMediacodec is set.
     */
    private AvcDecoder mAvcDecoder;

    /**
     * bmp is the small thumbnail shown in gesture_thum; mBitmap is the latest decoded JPEG frame,
     * which the detection threads consume and recycle. aData keeps the last NV21 frame given to
     * savePicture.
     */
    private Bitmap bmp;
    private Bitmap mBitmap;
    private byte[] aData;

    @Bind(R.id.con_palm)
    ImageView open_palmVideo;

    //双指手势
    private double twoPointDistance;
    private static final int MSG_START_TASK = 80;
    private static final int MSG_STOP_TASK = 81;
    private static final int MSG_ADD_TASK = 0x52;
    private ZoomImageThread mZoomImageThread;
    /**
     * 视频保存宽度
     */
    private int videoWidth;
    /**
     * 视频保存高度
     */
    private int videoHeight;
    /**
     * Stream frame size. openRTS sets it from the requested resolution and the open notification
     * overwrites it with the w and h the device reports. videoWidth/videoHeight above are the
     * saved video size, picked from MainApplication.VIDEO_SIZE, and can differ.
     */
    private int dataWidth;
    private int dataHeight;
    /**
     * Recording limit when a song is chosen: the song's duration in ms, shortened by 15 s when the
     * song is longer than 100 s. It is 0 without music.
     */
    public int MAX_VID_DURATION;

    boolean selectedMusic;
    private boolean isKKDete;
    private boolean firstChoose;
    private boolean firstFollow;
    private boolean isMotion;
    /**
     * Hold mode from the hold_mode preference. When set, onResume and rokerOn start throttle
     * channel 3 at 0, and the centring messages 1, 20, 22 and 23 leave the channels alone.
     */
    private boolean isHold;
    private long frameTime;
    private int mCount;
    /**
     * Seconds recorded so far; recTimeThread advances it each second and hideVideoUI resets it to
     * 0.
     */
    private int secondCount;

    private final int face_model;
    private final int body_model;
    private final int plam_model;
    /**
     * Box centre x when a detection run began; sendFollowData sends nothing until the centre has
     * moved at least 80 pixels away from this value.
     */
    private int firstCenterW;
    /**
     * Set when the device confirms a fixed stream closed and cleared when a CLOSE_FIX_RT_STREAM
     * error arrives; showMenu only shows con_fix while it is set.
     */
    private boolean hasFix;//是否为维修模式
    /**
     * Toggled by openFix. While set, openRTS asks for a fixed stream with OPEN_FIX_RT_STREAM
     * instead of a normal one, and switchCameraRunnable takes the new camera type from
     * isFrontCamera.
     */
    private boolean chooseFix;

    /**
     * Main channel store: sticks, buttons and follow code write channels 1–4 (128 is centre) and
     * flags here, and rcRunnable packages it every 40 ms. protocolHuiYuan receives copies of the
     * four channels for the Quanzhi path; protocolGPS carries GPS-style commands, trims and speed.
     */
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;//GPS协议
    /**
     * Flipped by setZhongli, which passes the value before the flip to motionView.setGrayFlagr;
     * onDestroy stops the tilt sensor only when it is false.
     */
    private boolean isManual;//手控器中力作用状态
    private int languageMode;//语言模式

    /**
     * Keeps IjkMediaPlayer.native_profileBegin and native_profileEnd paired: initPlayer,
     * initPlayer1 and loadIJK begin only while it is false, and deinitPlayer and endIJK end only
     * while it is true.
     */
    private boolean isIJKPlayerOpen;
    private int mCameraType;//摄像头模式

    /**
     * True when recording takes the stream data itself (VideoRecord, or mRecordEncoder fed with
     * JPEG frames); false when it records frames rendered by mStreamView1.
     */
    private boolean recordSrcData;
    /**
     * Set by MSG_TAKE_PHOTO. onVideo then saves the next JPEG frame, or hands the next key frame
     * to VideoCapture, and the flag is cleared.
     */
    private boolean isCapturePrepared;

    /**
     * 获取帧数的跟新UI
     */
    private TextView tvFPS;
    /**
     * Output buffer size given to WFVC_Decode in takePicture; 1382400 equals 1280 × 720 × 3 / 2,
     * one 720p frame in 4:2:0.
     */
    private static final int MAX_FRAMEBUF = 1382400;//s360x2 * 640 * 3
    /**
     * Luma size of a 1280×720 frame, 921600, and scratch planes for yuv420_nv21: pU and pV hold a
     * quarter of it each.
     */
    int w_h;
    byte[] pY;
    byte[] pU;
    byte[] pV;
    /**
     * Asks runnable_scale_video to stop the encoder thread once it has drained mBufList after
     * recording ends.
     */
    boolean canStopAvcCodec;

    /**
     * Controller handed to both players. Only setEnabled(true) does work: it hides the loading
     * view and, 100 ms later, shows or hides mStreamView according to VR mode.
     */
    private IMediaController iMediaController;

    /**
     * 暂停标志位
     */
    private boolean isOnPause;

    private boolean isHided;
    private boolean isVr;//是否进入VR模式
    /**
     * Set by the roll button. rcRunnable fires protocol1.roll once a stick leaves the band set by
     * channel, and holdRunnable clears the flag.
     */
    private boolean isRoll;

    private boolean followFaceMode;//标签，是否进入跟随模式
    private boolean palmVideo;//手掌视频
    private boolean followPalm;//手掌跟随
    /**
     * While true, h264ToYUV skips every frame until a key frame, and onVideo starts MediaCodec on
     * the first key frame. Each detection start sets it again.
     */
    private boolean bFirstFrame_video;

    boolean first_init;
    /**
     * 生成图片宽度
     */
    private int pictureWidth;
    /**
     * 生成图片高度
     */
    private int pictureHeight;

    /**
     * Set by message 14. When the device confirms CLOSE_RT_STREAM with status 1, the stream is
     * reopened at the new level and the flag is cleared; an error notification also clears it.
     */
    private boolean isAdjustResolution;
    /**
     * True while a camera type other than 0 is streaming. It blocks flip and panorama, and makes
     * savePicture always tell the media scanner about the new file.
     */
    private boolean isVga;
    private boolean isRev;
    boolean rtsSuccess;

    /**
     * True while local recording runs. onVideo and onAudio write only while it is set, and
     * clearing it makes the writer loops drain what is queued and close.
     */
    private boolean isRecordPrepared;
    private AvcEncoder avcCodec;
    /**
     * Loop flag of runnable_scale_video; saveSVideo starts a new thread only while it is false.
     */
    private boolean Recording1;//保存视频标志

    boolean canLand;
    /**
     * i is reused as the loop index of yuv420_nv21 and is reset by closeRTS and onPause.
     */
    private int i, j;
    private boolean aWait;

    /**
     * speed cycles 0, 1, 2 on each speed click; speedLevel keeps the value last passed to
     * setSpeed.
     */
    private int speedLevel;
    private int speed;

    @Bind(R.id.con_palm_follow) ImageView palm_follow;

    /**
     * Video and audio port pairs passed to mRealtimeStream.configure on every createStream call.
     */
    int[] vPort;
    int[] aPort;
    int mStep;


    /**
     * Reconnect message code, set to 241 in the constructor; case 241 in handlerCallback handles
     * it.
     */
    private final int MSG_NET_RECONNECT;

    private final Handler mHandler;
    private boolean menuShow;

    /**
     * Set while switchCameraRunnable has closed the stream for a camera change. The close
     * notification with status 1 clears it and reopens the stream for the new camera.
     */
    private boolean isSwitchCamera;

    /**
     * GPS and remote UDP client; startGpsUdp creates it once and closeGpsUdp releases it and sets
     * it to null.
     */
    private UDPClientGPS clientGPS;

    /**
     * Handle of the native software decoder; onCreate sets -1 and WFVC_Create fills it in
     * initDecoder.
     */
    int[] m_handleVideoCodec; //视频解码器句柄
    //解码分辨率等信息
    int[] out_yuv420Size;//调试，解码后YUV420数据期望大小，以视频宽度x视频高度x3计算, 用于确定外部分配的内存大小
    int[] out_width;
    int[] out_heigh;
    /**
     * Latest decoded frame in NV21, shared between the decoders and the detection threads. Writers
     * and readers take the HDManualCtrlActivity.class lock, and readers copy it into temp_yuv420
     * before use. Both buffers start at 1280 × 720 × 3 / 2 = 1382400 bytes.
     */
    byte[] out_yuv420;//调试，存储解码后的YUV420数据
    byte[] temp_yuv420;//调试，存储解码后的YUV420数据

    private Paint mPaint2;
    /**
     * face人脸识别
     */
    private RectView mRectView;//显示手势识别结果

    private EditText editText;
    private String msgContent;
    boolean isRegistered;//是否注册 true 注册
    /**
     * Screen size divided by frame size. Detection boxes arrive in frame pixels and are multiplied
     * by these ratios; a 1920-wide screen and a 1280-wide stream give a width ratio of 1.5.
     */
    private float mWidthRatio;//图像宽度缩放比
    private float mHeightRatio;//图像高度缩放比

    private boolean clickButton;

    private float mHeight;
    private Handler.Callback handlerCallback;


    /**
     * Loop flags for the hand, face and obstacle threads; clearing one ends that thread's loop on
     * its next pass.
     */
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mBiZhang;
    /**
     * mBiZhang runs the obstacle loop. mIsBiZhang is set after three obstacle results in a row;
     * while it is set, every stick path drops channel 2 values above 128.
     */
    private boolean mIsBiZhang;
    /**
     * Set by a decoder when out_yuv420 holds a new frame and cleared by the detection loop that
     * used it.
     */
    private boolean mRefreshData; // 是否有新的解码帧数据
    /**
     * Half the floating stick's width, measured in onWindowFocusChanged; it sizes the stick's box
     * and the edge margins for placing it.
     */
    private int mWheelRadius;

    /**
     * Failures of the current download; handlerTaskList drops the item when the count passes 2.
     */
    private int retryNum;//rts重连次数
    /**
     * Swipe speed in pixels per ms, from viewTouch; xuanRunnable turns 2 + 2 × speed degrees per
     * 40 ms tick.
     */
    private double rotationSpeed;
    //左键手势
    private double down2CenterDistance;  // 用于计算第一个点距离中心点距离
    private double move2CenterDistance;  //每一次手移动距中心点的距离
    /**
     * PTZ pan position built from tranRudder steps and kept inside the screen; showPtz resets it
     * to 0.
     */
    private float rudderLessX;
    private float rudderLessY;

    /**
     * Listener given to ZoomImageThread; it queues each result's data in mBufList while a
     * VideoRecord exists.
     */
    private IActionListener<StreamInfo> mIActionListener;


    /**
     * Two-thread pool so the face loop and the obstacle loop can run at once; onDestroy shuts it
     * down and forces it after 500 ms.
     */
    private ExecutorService faceBodyThreadExecutor;// 人脸 体态（避障）
    boolean firstRotate;


    /**
     * pivotX/pivotY hold the pan offset when a drag began; pivotoldX/pivotoldY hold the offset
     * last applied by setSelfPivot, which onVideo and the photo savers use.
     */
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;
    /**
     * Fingers currently down on mStreamView1: 1 pans, or rotates in rotate mode; 2 pinches.
     */
    private int point_num;

    /**
     * Extra key for commands sent by sendCommandToService(int).
     */
    String KEY_SERVICE_CMD;
    private String outputFilePath;
    /**
     * Consecutive obstacle results (state 1) and clear results (state 0) from biZhangStabMat; any
     * other state resets both.
     */
    int biZhangTime;
    int biZhangTimeFalse;

    /**
     * Type passed to mRecordVideo.write for frames drained by runnable_save_video.
     */
    int type_video;

    /**
     * Loop flag of runnable_save_video; saveVideo starts a new thread only while it is false.
     */
    boolean Recording;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private BitmapFactory.Options bitmapOptions;
    private Runnable runnable_scale_video;

    /**
     * True until the first JPEG frame decodes; that frame sets the ratios and both Mat sizes.
     */
    private boolean mFirst;//第一次播放
    private int timeR;
    /**
     * Set when an open notification arrives in net mode 1; closeRTS then also calls closeFixRTS
     * before sending the normal close.
     */
    private boolean udpMode;
    private boolean openAgain;
    long stt;

    Song song;

    private OnRealTimeListener realtimePlayerListener;
    private RealtimeStream mRealtimeStream;

    private DecimalFormat decimalFormat;
    private IGpsListener iGpsListener;

    private SharedPreferences.Editor editor;
    private String downloadDir;
    private LinearLayout hide_layout;
    private SeekBar musicProgress;
    private String ssid;
    String oldVideoUrl;
    /**
     * Device recording state: 1 recording, 2 not recording, 0 before any report; a device error
     * turns 0 into 2. MSG_TAKE_VIDEO sends stop on 1 and start on 2.
     */
    private int recordStatus;

    /**
     * Saved flight preference, read once by getEditor; showMode uses it to choose flight or master
     * mode on every resume.
     */
    private boolean flightMode;
    /**
     * Projection state copied from the projection_status broadcast; MSG_PROJECTION_CONTROL stops a
     * running projection.
     */
    private boolean isProjection;
    boolean isRearCamrea;
    private boolean isTakeOnMediaPhoto;

    /**
     * Times of the last two touch-downs on the video; two within 300 ms reset pan, zoom and
     * rotation.
     */
    private long mCurTime;
    /**
     * Time of the first back press; a second press within 2000 ms closes the stream and leaves the
     * screen.
     */
    private long mExitTime;
    private long mLastTime;

    private ZHThinkjoyGesture mGesture;
    /**
     * mMat is the RGBA frame for JPEG streams; mMatGray is the frame the detectors read, recreated
     * whenever the frame size changes.
     */
    private Mat mMat; //视频原始帧bitmap转mat
    private Mat mMatGray; // 图像逻辑处理图
    private BitmapFactory.Options mOptions;

    /**
     * Offset between the touch point and the floating stick's top-left corner, so moves are
     * reported relative to the stick rather than the layout.
     */
    private float xLeftEvent;
    private float xRightEvent;
    private float yLeftEvent;
    private float yRightEvent;

    /**
     * Constant of 500 ms set in the constructor.
     */
    final long awaitTime;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    /**
     * Spin direction of xuanRunnable: true adds degrees, false subtracts them. scaleSense tells
     * whether the spin's scale is currently rising.
     */
    private boolean rotationSense;//旋转方向顺时针认为正向
    private boolean scaleSense;
    private Runnable xuanRunnable;

    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    View.OnTouchListener viewTouch;
    private float downX;
    private float downY;
    /**
     * Set by resetRS. On the next ACTION_UP in rotate mode without a fast swipe, the view snaps to
     * 0 or 180 degrees by the half of the screen where the touch started.
     */
    private boolean resetRotaton;//是否需要复位旋转状态
    private boolean isCanTouch;

    /**
     * Colour tag of the latest face box. colorG becomes G once a box tagged G is seen and stays so
     * until a mode change resets it to R.
     */
    private String color;
    private String colorG;
    private String lastData;
    private List<GestureInfo> mGestureInfos;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    /**
     * False while a gesture countdown runs; gesture triggers then only clear the box instead of
     * starting another countdown.
     */
    private boolean candete;
    /**
     * Holds at most 25 H.264 frames for the software decoder; onVideo empties it on each key frame
     * and when it holds more than 20.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    //视频解码是否运行
    private boolean decodecRunning;
    /**
     * Pitch direction chosen by the last master-mode follow step: 1 move closer, 2 back off, 0
     * neither.
     */
    private float stopParam;
    /**
     * Largest box area sendFollowData acts on. The start value 1497600 equals 13/18 of 1920 ×
     * 1080, and initPlayer1 recomputes it as 13/18 of mStreamView1's area.
     */
    private int screenMianji;

    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;

    /**
     * Set when an open request is sent and cleared when the open notification arrives; a
     * notification while it is false is only logged as a repeat.
     */
    private boolean isSentOpenRtsCmd;
    /**
     * Returned by createStream as it stands.
     */
    boolean b_createSeocket;
    /**
     * Holds at most 400 encoded frames waiting for a writer thread.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;

    /**
     * frameRateTime is ms per frame (1000 / rate, 40 at 25 fps); frameTotalEnd the frames elapsed
     * time calls for; frameTotalSave the frames the encoder has reported through onRate.
     */
    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    /**
     * downTIme is the progress bar's current step and totalTimeD its last step; downloadSpeed is
     * the delay in ms between steps.
     */
    int downTIme;
    int totalTimeD;
    private int downloadSpeed;
    Runnable downloadRunnable;

    private Runnable recTimeThread;
    Runnable recFlagThread;
    private Runnable switchCameraRunnable;

    /**
     * True in flight mode; false in master mode, where face detection drives the channels through
     * sendFollowData.
     */
    private boolean flyMode;
    /**
     * Camera shown by a fixed stream, flipped by changeFix. Photo savers crop to the full picture
     * size only while it is true, otherwise to 1280×720.
     */
    private boolean isFrontCamera;
    private boolean isFix;
    /**
     * isRoker means the sticks are shown; isRokerSend tells rcRunnable to send live channels
     * instead of the neutral packet.
     */
    private boolean isRoker;
    private boolean isRokerSend;
    private boolean isRecording;

    private boolean booleanConnect;
    /**
     * True while a classic button is held; its worker thread writes the channel only while this is
     * set.
     */
    private boolean longPress;
    /** the thread of the classic button that is held now */
    private Thread longTouchThread;
    /**
     * Values the classic buttons write: channel1 for one direction, channel2 for the opposite;
     * channel is the roll trigger band. speed() sets 192/64/32, 255/0/64 or 165/85/20 in turn.
     */
    private int channel1;//协议的横滚
    private int channel2;//协议的俯仰
    private int channel;
    private boolean classicalSend;

    /**
     * isPanorama marks a panorama run; isPanoramaA arms onVideo to capture the next suitable
     * frame.
     */
    private boolean isPanorama;
    private boolean isPanoramaA;
    /**
     * Images captured in the current panorama; saveMergePicture stitches when the count reaches 15
     * and resets it afterwards.
     */
    int panoN;
    /**
     * Channel 4 value while the panorama turns: the dialog's 0–50 plus 150, so the default 25
     * gives 175. The field starts at 255.
     */
    private int panoSpeed;
    /**
     * Rotate mode: a one-finger drag rotates and zooms the view around the screen centre instead
     * of panning it.
     */
    private boolean isRotate;
    private boolean isMVMode;
    private boolean isShowPtz;
    boolean takePho;

    /**
     * Sets defaults and builds every runnable, handler and listener the screen uses. Views are not
     * bound yet, so these objects only touch views when they run later, after onCreate has bound
     * them.
     */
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
                // A fresh command each tick; it only goes out on the UDP client in the protocol-5
                // and default branches below.
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FLIGHT_CONTROL");
                cmd.setOperation("PUT");
                // With live sending off, the GPS client gets the neutral packet from packageOf0
                // and the loop reschedules itself, skipping the GPS start and the roll check
                // below.
                if (!isRokerSend) {
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf0());
                    }
                    sendHandler.postDelayed(rcRunnable, 40L);
                    return;
                }
                // Creates the GPS client on first use and, while a link is up, starts it and posts
                // another rcRunnable in 200 ms; the removeCallbacks at the end of this run drops
                // that extra copy.
                startGpsUdp();
                // Because && binds tighter than ||, this branch runs for the Quanzhi flag with
                // protocol version -1, or for version 2 with or without the flag. protocol1's four
                // channels are copied into protocolHuiYuan and its package goes only to the GPS
                // client.
                if (MainApplication.isQuanzhi
                        && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1")
                        || MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    protocolHuiYuan.packaging();
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packageOf8()));
                    if (mApplication.getDeviceDesc().getCtl_typeB()
                            && ClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packageOf8());
                } else {
                    // Default path: protocol1's standard package, sent over UDP only when
                    // ctl_typeB is set and both the device client and the UDP client are
                    // connected.
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
                    if (mApplication.getDeviceDesc().getCtl_typeB()
                            && ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(cmd, sendResponse);
                    }
                    clientGPS.setRockerData(protocol1.packaging());
                }
                // A pending roll fires once getSubtract of channel 1 or 2 against centre 128 is
                // larger than channel; with channel 20, a result of 22 fires. holdRunnable then
                // clears the roll state 300 ms later.
                if (isRoll
                        && (AppUtils.getSubtract(protocol1.getChannel1() & 0xff, 128) > channel
                        || AppUtils.getSubtract(protocol1.getChannel2() & 0xff, 128) > channel)) {
                    isRoll = false;
                    protocol1.roll();
                    protocolHuiYuan.roll();
                    mHandler.removeCallbacks(holdRunnable);
                    mHandler.postDelayed(holdRunnable, 300L);
                }
                // Removing before posting keeps one pending run of this runnable on sendHandler
                // from this chain.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 40L);
            }
        };
        // Posted after a one-shot command such as roll, return, takeoff, land, stop or
        // calibration. It ends roll mode, calls the protocols' flag-clearing methods, stops GPS
        // normal commands and puts the three button icons back.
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
        // Hides the thumbnail and recycles bmp; posted two seconds after a thumbnail is shown, and
        // at once by onPause and by the last step of downloadRunnable.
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
        // One 40 ms frame of the spin: the angle moves by 2 + 2 × rotationSpeed degrees, truncated
        // to int. At speed 1.5 that is 5 degrees, so 720 is reached after 144 ticks, about 5.8 s.
        // Scale bounces between 0.1 and 1.3 in 0.05 steps.
        xuanRunnable = new Runnable() {
            @Override
            public void run() {
                if (rotationSense) {
                    degreeSelf = (int) (degreeSelf + 2 + (rotationSpeed * 2));
                } else {
                    degreeSelf = (int) (degreeSelf - 2 - (rotationSpeed * 2));
                }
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
                    // Past ±720 degrees the spin stops and rotation, angle and zoom return to 0
                    // and 1.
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
        // Runs on sendThread through workHandler. Codes 1 and 20–23 put channels back to centre
        // 128 and act as follow timeouts: sendFollowData removes and reposts them after each box,
        // so the drone stops moving when boxes stop arriving.
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return false;
                }
                switch (msg.what) {
                    // Code 2 closes the application socket.
                    case 2:
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 10:
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 20:
                        // In hold mode channels 1, 3 and 4 keep their values; code 21 centres
                        // channel 2 even then, code 36 only outside hold.
                        if (!isHold) {
                            protocol1.setChannel1(128);
                        }
                        break;
                    case 21:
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
                    // Code 9 queries the connection state and discards the answer.
                    case 9:
                        ClientManager.getClient().isConnected();
                        break;
                    // Reconnect loop. While the application reports a Wi-Fi connection, wifi_scan
                    // may reconnect; if the client is still down the message is posted again after
                    // 1500 ms, otherwise initComm runs 100 ms later.
                    case 241:
                        if (mApplication.connectedWifi) {
                            wifi_scan();
                            if (!ClientManager.getClient().isConnected()) {
                                Dbug.i("123456", "RE-MSG_NET_RECONNECT");
                                // Removing pending MSG_NET_RECONNECT messages before re-sending
                                // keeps a single retry chain.
                                workHandler.removeMessages(MSG_NET_RECONNECT);
                                workHandler.sendEmptyMessageDelayed(MSG_NET_RECONNECT, 1500);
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
                        // Posted once a recording has drained; closes and drops the VideoRecord.
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    case MSG_PROJECTION_CONTROL:
                        // Stops a running projection with a zero-sized screenshot task and clears
                        // the flag.
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            isPlaying();
                        }
                        break;
                    case MSG_CYC_SAVE_VIDEO:
                        // Saves the device's cyclic video only while the device reports recording.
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
        // One-element holders for the native decoder: its handle, the expected output size, and
        // the decoded width and height.
        m_handleVideoCodec = new int[1];
        out_yuv420Size = new int[1];
        out_width = new int[1];
        out_heigh = new int[1];
        // Each buffer holds 1280 × 720 × 3 / 2 = 1382400 bytes, one 720p frame in 4:2:0.
        out_yuv420 = new byte[1280 * 720 * 3 / 2];
        temp_yuv420 = new byte[1280 * 720 * 3 / 2];
        // Wrappers that consume every event they receive and pass it to the matching private
        // handler.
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
        // Device notifications. Keep-alives and empty topics are dropped, error notifications are
        // handled first and return, and other topics map to a local code and then an action. The
        // three open-stream topics break out of the second switch into the stream set-up at the
        // end.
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
                    // After a device error an unknown recording state becomes not recording, and a
                    // resolution change in progress is given up.
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i("123456", "onNotify-OnNotifyListener: " + info.toString());
                    int errorType = info.getErrorType();
                    // Error 6 falls to the CLOSE_FIX check below; 15 and 16 refresh the
                    // rear-camera button (16 also warns), 17 closes the stream, and any other code
                    // is only logged.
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
                // Only a flip the user asked for through hdRev applies the reported fsd state;
                // clickButton is cleared so later replies are ignored.
                if (clickButton && "FLIGHT_FLIP".equals(info.getTopic())) {
                    clickButton = false;
                    String fsd = info.getParams() != null ? info.getParams().get("fsd") : null;
                    if (fsd != null) {
                        revstate = Integer.valueOf(fsd);
                        DeviceClientCmd.getInstance().exchangeRev(revstate);
                    }
                }
                Dbug.e("HDManualCtrlActivityTAG",
                        "value=" + (info.getParams() != null ? info.getParams().get("fsd") : null));
                int format = -1;
                // Topic to local code; the codes only select the case in the next switch.
                // CLOSE_PULL_RT_STREAM keeps the starting value 6.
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
                int streamType;
                switch (notifyType) {
                    case 0:
                        takePhoto(takephoto);
                        return;
                    case 1:
                        takeVideo(takevideo);
                        return;
                    case 2:
                        // 2 is the rear pull stream, 3 and 4 the fixed and normal front streams;
                        // all three break out to the open handling below with the stream's port.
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
                    // Fixed stream closed: hasFix is set, then this falls through to the generic
                    // close handling.
                    case 5:
                        Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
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
                            // A confirmed close during a resolution change or camera switch
                            // reopens the stream at once with the new settings.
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
                    // VIDEO_CTRL: status 1 means recording, any other non-empty value not
                    // recording.
                    case 8: {
                        if (info.getParams() == null) {
                            return;
                        }
                        String status = info.getParams().get("status");
                        if (!TextUtils.isEmpty(status)) {
                            if ("1".equals(status)) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            Dbug.w("HDManualCtrlActivityTAG",
                                    "state=" + status + ", dir=" + info.getParams().get("path"));
                        }
                        return;
                    }
                    case 9: {
                        if (info.getParams() == null) {
                            return;
                        }
                        if ("1".equals(info.getParams().get("status"))) {
                            recordStatus = 1;
                        } else {
                            recordStatus = 2;
                        }
                        String desc = info.getParams().get("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + desc.replaceAll("\\\\", ""));
                        }
                        return;
                    }
                    // PHOTO_CTRL marks the capture download as succeeded even when nothing is
                    // downloaded here.
                    case 10: {
                        if (info.getParams() == null) {
                            return;
                        }
                        VideoCapture.downloadSuccess = true;
                        Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + info.toString());
                        String desc = info.getParams().get("desc");
                        // The download only starts when takePho is set. MSG_TAKE_PHOTO clears takePho,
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
                    // Media lists: type 0 lists are skipped, others only log the address of a file
                    // that matches the current camera type.
                    case 12: {
                        if (info.getParams() == null) {
                            Dbug.e("HDManualCtrlActivityTAG", "Param is null");
                            return;
                        }
                        if ("0".equals(info.getParams().get("type"))) {
                            return;
                        }
                        String path = info.getParams().get("path");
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
                        // PULL_VIDEO_STATUS: 100 ms later, if the device has no rear view but
                        // camera type 1 is playing, the stream is closed and reopened 500 ms later
                        // through message 26; the rear button is then refreshed.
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
                // Open confirmation: the players are set up for the new stream, the frame size and
                // ratios come from the reported w and h, the stream object is built if needed, and
                // its rates follow the front or rear settings.
                Dbug.i("123456", "onNotify-OPEN_FRONT_RTS: " + info.toString());
                if (!isSentOpenRtsCmd) {
                    Dbug.w("123456", "Please don't do it again.");
                }
                isSentOpenRtsCmd = false;
                openAgain = true;
                Dbug.i("HDManualCtrlActivityTAG", "Open result:" + info);
                if (info.getParams() != null) {
                    viewInit();
                    boolean isFront;
                    if (streamType == 2224) {
                        isFront = true;
                    } else {
                        isFront = false;
                    }
                    String width = info.getParams().get("w");
                    String height = info.getParams().get("h");
                    String formatValue = info.getParams().get("format");
                    int rtsWidth;
                    // A missing or non-numeric w leaves rtsWidth at 0 and dataWidth at its old
                    // value; h is handled the same way.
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
                    // The ratios use dataWidth/dataHeight, which keep old values when w or h is
                    // missing; a 1920×1080 screen and a 1280×720 stream give 1.5 and 1.5.
                    mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0F);
                    mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0F);
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                    if (!TextUtils.isEmpty(formatValue) && TextUtils.isDigitsOnly(formatValue)) {
                        format = Integer.valueOf(formatValue);
                    }
                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    // Outside net mode 1 with a stream already built (openRTS's response builds
                    // one in TCP mode), nothing is created; otherwise createStream builds it here
                    // on the port chosen above.
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i("123456", "createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        createStream(1, streamType);
                        Dbug.i("123456", "createStream UDP_MODE - notify 00: ");
                    }
                    // Format 0 passes the size on to the stream; rtsWidth is 0 here when w was
                    // missing.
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
                    // The main player reads local port 6789 and the VR player 6880; both are
                    // started on every open, after isRearCamrea records which camera this stream
                    // is.
                    initPlayer1("tcp://127.0.0.1:6789");
                    initPlayer("tcp://127.0.0.1:6880");
                    checkCameraType();
                }
            }
        };
        // Local broadcasts from the service, the gesture thread and the countdown timers;
        // registered not exported in registerBroadcast and unregistered in onPause.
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
                        // With no error code, state 1 closes a playing stream and state 3 reopens
                        // it 500 ms later through message 26; with any error code the stream is
                        // reopened the same way.
                        int videoState = intent.getIntExtra("video_state", -1);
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
                    // Countdown finished: take the photo, hide the counter and allow gestures
                    // again.
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        // A 3050 ms countdown ticking every second, about three seconds, leads to
                        // the photo; candete stays false until it ends. The 800 ms double-click
                        // guard drops repeats.
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            new MyCountTimer(HDManualCtrlActivity.this.getApplicationContext(), 3050L, 1000L,
                                    tv_time, "", true).start();
                        }
                        break;
                    case "gesture_takevideo":
                        // The same countdown for video, ignored while canRecord is false.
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
                        // A heartbeat loss schedules a reconnect in 1500 ms; any other loss closes
                        // the socket and cancels pending reconnects.
                        timeR = 0;
                        boolean heartbeat = intent.getBooleanExtra("Heartbeat", false);
                        Dbug.i("123456", "net_lost:" + heartbeat);
                        net_lost();
                        if (heartbeat) {
                            workHandler.sendEmptyMessageDelayed(MSG_NET_RECONNECT, 1500L);
                            break;
                        }
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        workHandler.removeMessages(MSG_NET_RECONNECT);
                        break;
                    }
                    case "net_connect":
                        Dbug.i("123456", "net_connect: ");
                        workHandler.sendEmptyMessage(MSG_NET_RECONNECT);
                        break;
                    case "openrts":
                        // The service asks for a fresh stream: mark online, close the stream and
                        // reopen it after one second through message 26.
                        Dbug.i("123456", "openrts from service");
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        online = true;
                        closeRTS(20);
                        mHandler.sendEmptyMessageDelayed(26, 1000L);
                        break;
                    case "stop_record":
                        // Stops device and local recording only while a local recording is
                        // running.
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
        // Main-thread handler: built in the constructor, which runs on the main thread, so it uses
        // that looper. It carries UI work, stream reopening (26), panorama steps (35), battery
        // (37), thumbnails (38), download results (83) and the photo and video commands.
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
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 11:
                        finish();
                        break;
                    case 14:
                        // Resolution change: close now and reopen after one second; the close
                        // notification may reopen it sooner.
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
                        // Entering master mode: colour lock reset, detector mode 2, and the box
                        // view shown while online.
                        colorG = "R";
                        initOpencvMode(2);
                        if (online) {
                            mRectView.setVisibility(View.VISIBLE);
                        }
                        con_face.setVisibility(View.VISIBLE);
                        break;
                    case 26:
                        // Reopen request: drops a pending resolution change and opens only while
                        // online; openRTS itself returns if a stream is already playing.
                        mHandler.removeMessages(14);
                        if (online) {
                            openRTS(5);
                        }
                        break;
                    case 27: {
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
                        // Panorama step end: channel 4 back to centre, and after 300 ms the next
                        // capture is armed. Since onVideo posts this 800 ms after each capture,
                        // each step turns for 0.8 s and rests 0.3 s before the next frame is
                        // taken.
                        protocol1.setChannel4(128);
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
                        // Quarter bands: 75 and up shows four bars, 50–74 three, 25–49 two, 0–24
                        // one red bar; for example 60 shows three.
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
                        // Height with one decimal through decimalFormat, so 12.34 reads H: 12.3m.
                        tv_height.setText("H: " + decimalFormat.format(mHeight) + "m");
                        break;
                    case 38:
                        ToastUtils.show(R.string.take_photo_success);
                        if (bmp != null && !bmp.isRecycled()) {
                            gesture_thum.setVisibility(View.VISIBLE);
                            gesture_thum.setImageBitmap(bmp);
                            mHandler.removeCallbacks(thumRunnable);
                            mHandler.postDelayed(thumRunnable, 2000L);
                            // The thumbnail it replaced is recycled here, on the UI thread.
                            if (message.obj != null && message.obj != bmp) {
                                ((Bitmap) message.obj).recycle();
                            }
                        }
                        break;
                    case 40:
                        mIsBiZhang = false;
                        tip_bizhang.setVisibility(View.GONE);
                        break;
                    case 83:
                        // Download result from photoTask; the queue moves on first. On success
                        // (arg1 1) a worker decodes the file at obj, applies the on-screen pan,
                        // rotation and zoom at the picture size (1280×720 for the other camera),
                        // writes it and deletes the download.
                        handlerTaskList(message.arg1 == 1);
                        if (message.arg1 == 1) {
                            String downloadPath = (String) message.obj;
                            VideoCapture.downloadSuccess = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    spotNumber++;
                                    String localPhotoName = AppUtils.getLocalPhotoName("dl");
                                    String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
                                    Bitmap source = BitmapFactory.decodeFile(downloadPath);
                                    Bitmap adjusted;
                                    if (isFrontCamera) {
                                        adjusted = BitmapUtil.adjustBitmapSizeByC(source, pictureWidth, pictureHeight,
                                                -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                    } else {
                                        adjusted = BitmapUtil.adjustBitmapSizeByC(source, 1280, 720,
                                                -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                    }
                                    if (AppUtils.bitmapToFile(getApplicationContext(), adjusted, photoPath,
                                            localPhotoName, 88)) {
                                        workHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Three seconds after the downloaded photo is saved,
                                                // the locally captured copy is removed from disk and
                                                // album, so only the device's picture remains.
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
                                    downloadSpeed = 200;
                                    File file = new File(photoPath);
                                    FileUtil.notifyUpdate(HDManualCtrlActivity.this, file, "image/jpeg");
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
                    case MSG_TAKE_VIDEO:
                        // With an SD card, the device is told to stop when it reports recording
                        // (1) and to start when it reports not recording (2); an unknown state (0)
                        // sends nothing.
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
                        // Local recording needs storage permission and a playing stream; it then
                        // toggles between start and stop.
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
                    case MSG_TAKE_PHOTO:
                        // takePho is cleared so the device's PHOTO_CTRL reply downloads nothing;
                        // the still comes from the stream instead, because isCapturePrepared makes
                        // onVideo grab the next usable frame.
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
        mBufList = new LinkedBlockingQueue<>(400);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writer for VideoRecord fed through mBufList. While recording it writes 30 frames at a
        // time once 30 are queued, and sleeps 450 ms whenever fewer than 30 remain. After
        // recording stops it drains the rest, ends its loop and posts message 25 to close the
        // recorder.
        runnable_save_video = new Runnable() {

            @Override
            public void run() {
                Recording = true;
                while (Recording) {
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            // A recorder closed meanwhile ends the loop and drops the queued
                            // frames.
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            if (mBufList.size() == 2) {
                                // With two frames left, a 150 ms pause before writing.
                                SystemClock.sleep(150);
                            }
                            if (!mRecordVideo.write(type_video, mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i("123456", "save_: ");
                        if (!mBufList.isEmpty()) {
                            if (mBufList.size() >= 30) {
                                for (int count = 0; count < 30; count++) {
                                    if (mRecordVideo != null) {
                                        Dbug.i("123456", "save_video: " + mBufList.size());
                                        if (!mRecordVideo.write(type_video, mBufList.poll())) {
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
        // JPEG recording path: each queued frame is decoded, scaled to videoWidth × videoHeight,
        // turned into a Mat and queued for avcCodec. After recording stops, the rest is converted,
        // the loop ends, and the encoder thread is stopped if canStopAvcCodec asks for it.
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
                            byte[] videoOriginData = mBufList.poll();

                            Bitmap frameBitmap = BitmapUtil.adjustPhotoRotationByC(
                                    BitmapFactory.decodeByteArray(
                                            videoOriginData, 0, videoOriginData.length, bitmapOptions),
                                    videoWidth, videoHeight, 0.0F, 0.0F,
                                    -1.0F, -1.0F, 0, 1.0F, mPaint2, false);

                            Utils.bitmapToMat(frameBitmap, dst);
                            avcCodec.MATQueue.add(dst);
                            frameBitmap.recycle();
                            System.gc();
                        }
                    } else {
                        while (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                            Mat dst = new Mat();

                            byte[] videoOriginData = mBufList.poll();

                            Bitmap frameBitmap = BitmapUtil.adjustPhotoRotationByC(
                                    BitmapFactory.decodeByteArray(
                                            videoOriginData, 0, videoOriginData.length, bitmapOptions),
                                    videoWidth, videoHeight, 0.0F, 0.0F,
                                    -1.0F, -1.0F, 0, 1.0F, mPaint2, false);

                            Utils.bitmapToMat(frameBitmap, dst);
                            avcCodec.MATQueue.add(dst);
                            frameBitmap.recycle();
                            System.gc();
                        }
                        Recording1 = false;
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
        // Per-frame callback of the real-time stream. In order it serves panorama capture, the
        // view's pan, rotation and zoom, first-frame sizing, feeding the detectors, still capture
        // and local recording; frames handed to another thread are copied first.
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int flag, byte[] data, long seq, long timestamp) {
                // An armed panorama takes the next key frame, or any frame for JPEG streams,
                // starts the turn on channel 4 at panoSpeed and posts the stop 800 ms later.
                if (isPanoramaA
                        && (AppUtils.checkFrameType(data) == AppUtils.FRAME_KEY || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800L);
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
                // Rotate mode applies angle and zoom with no shift; otherwise zoom with the pan
                // offset at two thirds, so pivotoldX of 30 shifts the picture by -20.
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0.0F, 0.0F);
                } else {
                    mStreamView1.setRS(0.0F, videoScale, -pivotoldX * 2.0F / 3.0F, -pivotoldY * 2.0F / 3.0F);
                }
                // The first JPEG frame sets the screen ratios and the Mat sizes from the real
                // picture size. A frame that fails to decode returns here and is retried on the
                // next frame, because mFirst is cleared only after a success.
                if (mFirst && MainApplication.getApplication().getJPEG()) {
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    if (mBitmap == null) {
                        return;
                    }
                    mFirst = false;
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    mWidthRatio = MainApplication.screenWidth / (width + 0.0F);
                    mHeightRatio = MainApplication.screenHeight / (height + 0.0F);
                    mMat = new Mat(height, width, CvType.CV_8UC4);
                    mMatGray = new Mat(height, width, CvType.CV_8UC1);
                }
                // Any running detector turns on live channel sending. JPEG frames are decoded into
                // mBitmap on workHandler; H.264 frames go to MediaCodec or, without it, to
                // mH264List for the software decoder.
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
                        // A key frame flushes stale input: with MediaCodec the first key frame
                        // starts decoding and later ones clear its queue before being added.
                        if (AppUtils.checkFrameType(h264Frame) == AppUtils.FRAME_KEY) {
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
                            // A backlog above 20 frames is discarded so detection stays near the
                            // live picture; MediaCodec receives non-key frames only after its
                            // first key frame.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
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
                // JPEG streams save any frame at once on a new thread; H.264 streams wait for a
                // key frame, and the capture thread clears the flag.
                if (isCapturePrepared) {
                    byte[] frame = new byte[data.length];
                    System.arraycopy(data, 0, frame, 0, data.length);
                    if (mApplication.getJPEG()) {
                        isCapturePrepared = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                savePictureJPEG(frame);
                            }
                        }).start();
                    } else if (AppUtils.checkFrameType(data) == AppUtils.FRAME_KEY) {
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
                    // Recording straight from the stream: JPEG frames go to mRecordEncoder, which
                    // starts a new REC_ file in DCIM on the first frame; H.264 frames are written
                    // to VideoRecord.
                    if (recordSrcData) {
                        if (mApplication.getJPEG()) {
                            if (!recording) {
                                String path = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                                oldVideoUrl = path;
                                mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(path,
                                        dataWidth, dataHeight, videoWidth, videoHeight,
                                        12441600, true, null, HDManualCtrlActivity.this));
                                mRecordEncoder.setTextureId(0);
                                recording = mRecordEncoder.isRecording();
                            }
                            int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                            // Integer division: 30 fps gives 33 ms per frame, 25 gives 40.
                            int frameInterval = 1000 / rate;
                            mRecordEncoder.frameAvailable(frameInterval, videoFPS, data);
                            Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onVideo videoFPS= " + videoFPS);
                            videoFPS++;
                            // Catch-up for slow streams: at 25 fps after 4 s the target is 100
                            // frames, so while videoFPS is below that the same frame is fed twice.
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
                // Stream state 5 stops local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i("123456", "Player has a error, message : " + message + " - " + code);
            }
        };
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
        // Progress steps for downloads and panoramas: one step per downloadSpeed ms until
        // totalTimeD, so showDownload(10) at 750 ms takes about 7.5 s. During a panorama it does
        // not reschedule; each captured image posts one step instead.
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
        // Record clock: each second the shown time advances and frameTotalEnd becomes seconds ×
        // 1000 / frameRateTime; at 40 ms per frame, 10 s gives 250 expected frames.
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                String time = Common.intToTime(secondCount++);
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(time);
                hRecTime.postDelayed(recTimeThread, 1000L);
            }
        };
        // Blinks the record dot every 300 ms by swapping its background.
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
        // Camera switch, posted 500 ms after the last tap. It closes the stream, marks the switch,
        // sets the new camera type and stops hand detection and palm follow; the reopen comes from
        // the close notification.
        switchCameraRunnable = new Runnable() {
            @Override
            public void run() {
                Dbug.i("123456", "switchCameraRunnable run isSwitchCamera = " + isSwitchCamera);
                if (!isSwitchCamera) {

                    closeRTS(6);

                    isSwitchCamera = true;
                    // Type 0 becomes 1 and any other type becomes 0.
                    int newIndex = 0;
                    if (mApplication.getDeviceSettingInfo().getCameraType() == 0) {
                        newIndex = 1;
                    }
                    // After a fixed-stream toggle the type follows isFrontCamera instead of
                    // flipping.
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
        speedLevel = 1;
        // In right-hand mode trim1 is stored as trim2 and sets trim 1; otherwise it is stored as
        // trim1 and sets trim 4. trim2CB mirrors this, so setTrim's swapped keys restore the same
        // buttons.
        trim1CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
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
        // trim3 and trim4 both store under trim4 and both set trim 2.
        trim3CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int position) {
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
        // Remote and GPS packets. Bytes 70, 72 at the start, the same pair unpackRXData looks for
        // before a joined packet, send it to unpackRXData; a leading 90 carries a photo or video
        // key in byte 4; a leading 0x66 is checked for three forms ending in 0x99.
        iGpsListener = new IGpsListener() {
            @Override
            public void onGpsResult(byte[] bytes) {
                Dbug.i("遥控信号", BufChangeHex.toHex(bytes));
                // This packet family also switches the plane protocol to 1.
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
                    if (bytes.length > 14 && (bytes[1] & 0xFF) == 0x0F && (bytes[14] & 0xFF) == 0x99) {

                        // The battery value is byte 3, in percent (message 37 shows quarters).
                        // The height is the value built from bytes 11 and 12 divided by 100; for
                        // example, 1234 gives 12.34 m.
                        mBat = (bytes[3] & 0xFF);
                        mHeight = (BufChangeHex.byteToInt(bytes[11], bytes[12]) / 100f);
                        mHandler.sendEmptyMessage(37);

                        BufChangeHex.getBooleanArray(bytes[2]);
                        byte[] flagBits = BufChangeHex.getBooleanArray(bytes[4]);

                        // Flag bit 6 takes a photo and bit 5 toggles recording.
                        if (flagBits[6] == 1) {
                            takePhoto(null);
                        }
                        if (flagBits[5] == 1) {
                            takeVideo(null);
                        }
                    } else if (bytes.length > 6 && (bytes[1] & 0xFF) == 0x07 && (bytes[6] & 0xFF) == 0x99) {
                        mBat = (bytes[3] & 0xFF);
                        mHandler.sendEmptyMessage(37);

                        BufChangeHex.getBooleanArray(bytes[2]);
                        byte[] flagBits = BufChangeHex.getBooleanArray(bytes[4]);
                        if (flagBits[6] == 1) {
                            takePhoto(null);
                        }
                        if (flagBits[5] == 1) {
                            takeVideo(null);
                        }

                    } else if (bytes.length > 7 && (bytes[1] & 0xFF) == 0x08 && (bytes[7] & 0xFF) == 0x99) {
                        // In the eight-byte form bit 7 takes a photo and bit 6 is the wanted
                        // recording state: set starts recording when idle, clear stops it when
                        // running.
                        byte[] flagBits = BufChangeHex.getBooleanArray(bytes[5]);

                        if (flagBits[7] == 1) {
                            takePhoto(null);
                        }
                        if (flagBits[6] == 1) {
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

    /**
     * Sets up the full-screen window, restores preferences, binds views and listeners, then starts
     * the send thread and workHandler. getEditor runs before initView, visibleView and setTrim,
     * which read rightmode, issave and the mode flags it loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getSupportActionBar().hide();
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//状态栏的隐藏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mApplication = (MainApplication) getApplication();
        getEditor();
        setContentView(R.layout.activity_hdmanual_ctrl);
        getWindow().setBackgroundDrawable(null);
        ButterKnife.bind(this);
        // Whether the device link was up when the screen opened; many buttons return at once while
        // it is false.
        online = getIntent().getBooleanExtra("online", false);
        Dbug.i("123456", "online == " + online);
        initView();
        visibleView(true);
        setTrim();
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();

        m_handleVideoCodec[0] = -1;

        // Ratios start from the default 1280×720 stream size and are updated once the real size is
        // known.
        mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
        mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);

        if (MainApplication.isGuangJiao) {
            // Follow widths: on a 1920-wide screen without the wide-angle flag, body is 640 - 120
            // = 520 and palm 192; with the flag, 512 and 142.
            cBodyWidth = MainApplication.screenWidth / 3.0f - MainApplication.screenWidth / 15f;
            cPalmWidth = MainApplication.screenWidth / 10.0f - 50;
        } else {
            cBodyWidth = MainApplication.screenWidth / 3.0f - MainApplication.screenWidth / 16f;
            cPalmWidth = MainApplication.screenWidth / 10.0f;
        }

        Dbug.i("123456", "isGuangJiao == " + MainApplication.isGuangJiao);
        pScreenWidth = MainApplication.screenWidth / 2f;
        initHeight = MainApplication.screenHeight / 2f;
        Dbug.i("HDManualCtrlActivityTAG", cBodyWidth + "=" + MainApplication.screenHeight + "--" + MainApplication.screenWidth + "=" + cPalmWidth);
        // workHandler uses sendThread's looper, so follow timeouts and reconnects run off the main
        // thread; sendHandler joins that looper in onResume.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);
        visibleTip();
        setSpeed(0);
        btn_speed.setImageResource(R.mipmap.btn_speed_30);
        channel1 = 192;
        channel2 = 64;
        tranRudderInit();
        // Saved video size: 2048 gives 2048×1080 and clears RenderImageThread.isRev, 3840 gives
        // 3840×2160, 1080 gives 1920×1080, anything else 1280×720.
        if (MainApplication.VIDEO_SIZE == 2048) {
            RenderImageThread.isRev = false;
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 3840) {
            videoWidth = 3840;
            videoHeight = 2160;
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        // Grey frame for the detectors, at the default stream size until an open notification
        // resizes it.
        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        initDecoder();
        initFlyMode();
    }

    /**
     * 权限申请结果回调，读存储权限获准后初始化OpenCV文件
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 111 is the storage request from requestPermissions2; a granted read permission
        // sets up the OpenCV files.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openCVJni.initOpencvFile();
                    }
                }
            }
        }
    }

    /**
     * 请求权限 已同意的不会再次去申请
     */
    public boolean requestPermissions2() {
        // True only when the agreement was accepted and write storage is granted. Otherwise it
        // shows a hint, requests both storage permissions with code 111 and returns false, so the
        // caller's action is skipped and must be repeated later.
        boolean canRun;
        boolean hasAgreedWithAgreement = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("has_agreed_with_agreement", false);
        if (!hasAgreedWithAgreement) {
            ToastUtils.show(R.string.read_policy);
            return false;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            canRun = false;
            // 存储权限没有授权，开始申请授权
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
            ToastUtils.show(R.string.request_sdcard_permission);
        } else {
            canRun = true;
        }
        return canRun;
    }

    /**
     * Resets target choice, so the next box becomes the new follow reference, then sets the native
     * detector mode; chooseMode uses 1 with the face icon and 2 with the body icon.
     */
    public void initOpencvMode(int OpenCVMode) {
        firstChoose = true;
        openCVJni.SetModel(OpenCVMode);
    }

    private boolean rectTouch(View v, MotionEvent event) {
        // In master mode a tap gives the native tracker its start point in frame pixels: screen x
        // 960 with ratio 1.5 becomes 640.
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    openCVJni.SetInixy((int) (1.0 * event.getX() / mWidthRatio), (int) (1.0 * event.getY() / mHeightRatio));
                }
                break;
        }
        return true;
    }

    private boolean rudderLTouch(View v, MotionEvent event) {
        // Floating left stick in mode 3: a touch at least half a radius from the top, bottom and
        // left edges places the stick there. Moves are passed relative to its corner, and release
        // centres the channel pair this stick drives.
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                if (flyMode && operationgMode == 3) {
                    if (event.getY() > 1 * mWheelRadius / 2 && event.getY() < MainApplication.screenHeight - 1 * mWheelRadius / 2 && event.getX() > 1 * mWheelRadius / 2) {
                        setLeftWheelPosition(event.getX(), event.getY());
                        xLeftEvent = event.getX() - mWheelRadius;
                        yLeftEvent = event.getY() - mWheelRadius;
                    }
                }
                break;
            //最后一根手指离开屏幕时会触发此事件
            case MotionEvent.ACTION_UP:
                // Right-hand mode: this stick drives channels 1 and 2; otherwise 3 and 4.
                if (rightmode) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                } else {
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
                leftRudder_hide.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
                break;
        }
        return true;
    }

    private boolean rudderRTouch(View v, MotionEvent event) {
        // Right floating stick, as rudderLTouch but with a two-thirds-radius margin on every edge
        // and the x shifted by half the screen width when the stick is laid out.
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                Dbug.i("HDManualCtrlActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode && operationgMode == 3) {
                    if (event.getY() > 2 * mWheelRadius / 3 && event.getY() < MainApplication.screenHeight - 2 * mWheelRadius / 3 && event.getX() < MainApplication.screenWidth - 2 * mWheelRadius / 3 && event.getX() > 2 * mWheelRadius / 3) {
                        xRightEvent = event.getX() - mWheelRadius;
                        yRightEvent = event.getY() - mWheelRadius;
                        setRightWheelPosition(event.getX() + MainApplication.screenWidth / 2.0f, event.getY());
                    }
                }
                break;
            //最后一根手指离开屏幕时会触发此事件
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
                if (rightmode) {
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                } else {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                }
                rightRudder_hide.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置R：(" + event.getX() + "," + event.getY());
                rightRudder_hide.onTouchHide(event.getX() - xRightEvent, event.getY() - yRightEvent);
                break;
        }
        return true;
    }

    private boolean viewTouch(View v, MotionEvent event) {
        // Gestures on the video. A double tap within 300 ms resets the view. One finger pans, or
        // in rotate mode rotates and zooms around the screen centre; two fingers pinch-zoom. A
        // fast swipe in rotate mode starts the spin animation.
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // 300ms内再次按下视为双击，复位画面
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    mHandler.removeCallbacks(xuanRunnable);
                    resetRS();
                    return true;
                }

                Dbug.i("HDManualCtrlActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;
            //最后一根手指离开屏幕时会触发此事件
            case MotionEvent.ACTION_UP: {
                long moveTime = System.currentTimeMillis() - mCurTime;
                double moveDistance = AppUtils.getDistance(event.getY(), downY);
                if (isRotate) {
                    // A swipe shorter than 200 ms covering more than a third of the screen height
                    // spins. Starting on the right half, a downward swipe spins positive; on the
                    // left half, downward spins negative.
                    if (moveTime < 200 && moveDistance > MainApplication.screenHeight / 3.0f) {
                        // 快速滑动：按起点所在半屏决定旋转方向
                        if (downX > MainApplication.screenWidth / 2f) {
                            if (event.getY() > downY) {
                                rotationSense = true;
                            } else {
                                rotationSense = false;
                            }
                        } else if (event.getY() > downY) {
                            rotationSense = false;
                        } else {
                            rotationSense = true;
                        }
                        // Pixels per ms: 600 px in 150 ms gives 4, so each tick turns 10 degrees.
                        rotationSpeed = moveDistance / moveTime;
                        Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                        degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2f, MainApplication.screenHeight / 2f);
                        mHandler.removeCallbacks(xuanRunnable);
                        mHandler.post(xuanRunnable);
                    } else if (resetRotaton) {
                        if (downX >= MainApplication.screenWidth / 2f) {
                            mStreamView1.setRotation(0);
                            videoAngle = 0;
                        } else {
                            mStreamView1.setRotation(180);
                            videoAngle = 180;
                        }
                        mStreamView1.setSize(1f, 1f);
                        scaleWidth = 1f;
                        videoScale = scaleWidth;
                        mHandler.removeCallbacks(xuanRunnable);
                    }
                }
                point_num = 0;
                downX = 0;
                downY = 0;
                // Zoom and pan are committed: the values last applied become the start of the next
                // gesture.
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                pivotX = pivotoldX;
                pivotY = pivotoldY;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());
                if (point_num == 1) {
                    if (isRotate) {
                        move2CenterDistance = AppUtils.spacingCenter(event);
                        // Moving 300 px further from the centre on a 1920-wide screen adds 300 /
                        // 1920 × 6 ≈ 0.94 to the zoom.
                        double scaleDistance = (move2CenterDistance - down2CenterDistance) / MainApplication.screenWidth;
                        videoScale = (float) (scaleWidth + scaleDistance * 6.0);
                        setScaleOfIjk(videoScale);
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2f, MainApplication.screenHeight / 2f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);
                    } else {
                        float moveX = downX - event.getX();
                        float moveY = downY - event.getY();
                        Dbug.i("lawwingLog", "viewTouch-lessX: " + moveX + " y:" + moveY);
                        setSelfPivot(moveX, moveY);
                    }
                } else if (point_num == 2) {
                    if (isVr) {
                        return false;
                    }
                    // Pinch zoom is off in rotate mode and while sticks are shown; in VR mode the
                    // event is not consumed.
                    if (isRotate || isRoker) {
                        return true;
                    }
                    scale_num.setVisibility(View.VISIBLE);
                    // Zoom grows by three times the change in spacing over the view width:
                    // spreading 640 px more on a 1920-wide view adds 1.0. Only results of at least
                    // 1 are applied; the label shows tenths, capped at 4.0x.
                    float scaleCanve = (float) (scaleWidth + 3.0 * (AppUtils.spacing(event) - twoPointDistance) / (mStreamView1.getWidth()));

                    if (scaleCanve >= 1f) {
                        int showNum = (int) (scaleCanve * 10);
                        if (showNum > 40) {
                            showNum = 40;
                        }
                        scale_num.setText(showNum / 10.0f + "x");
                        setScaleOfIjk(scaleCanve);
                    }
                }
                break;
            //有非主要的手指按下时（即用户多点触摸时）
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting a pinch: spacing recorded and zoom taken from the last applied value.
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                point_num++;
                break;
            //有非主要的手指松开时（即用户多点触摸时，某个手指离开屏幕时会触发）
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Returns the video to no rotation, no pan and zoom 1, and sets resetRotaton for the next
     * release in rotate mode.
     */
    private void resetRS() {
        mStreamView1.setRotation(0);
        mStreamView1.setRS(0, 1.0f, 0f, 0f);
        mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());

        pivotX = 0;
        pivotY = 0;
        pivotoldX = 0;
        pivotoldY = 0;

        resetRotaton = true;
        mStreamView1.setSize(1f, 1f);
        scaleWidth = 1f;
        scaleWidthOld = 1f;
        videoScale = scaleWidth;
    }

    private void setLeftWheelPosition(float x, float y) {
        // Lays the stick out as a square of side 2 × radius centred on the point.
        int l = (int) x - mWheelRadius;
        int t = (int) y - mWheelRadius;
        int r = (int) x + mWheelRadius;
        int b = (int) y + mWheelRadius;
        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: " + leftRudder_hide.isShown());
        leftRudder_hide.layout(l, t, r, b);
        rocker_hide.invalidate();
    }

    /**
     * Sets the left and top margins to x and y and the right and bottom margins to x and y plus
     * the view's layout width and height.
     */
    public static void setLayout(View view, int x, int y, int lastX, int lastY, int Limit) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        layoutParams.setMargins(x, y, x + layoutParams.width, y
                + layoutParams.height);
        view.setLayoutParams(layoutParams);
    }

    private void setRightWheelPosition(float x, float y) {
        int l = (int) x - mWheelRadius;
        int t = (int) y - mWheelRadius;
        int r = (int) x + mWheelRadius;
        int b = (int) y + mWheelRadius;
        rightRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("隐藏 ", "setRightWheelPosition: " + rightRudder_hide.isShown() + " ,x = " + x + " ,y = " + y);
        rightRudder_hide.layout(l, t, r, b);
        rocker_hide.invalidate();
        rightRudder_hide.invalidate();
    }

    /**
     * Clamps to 0.2..4.0 before resizing, so 5.0 becomes 4.0 and 0.1 becomes 0.2; the clamped
     * value is kept as the base for the next gesture and for saved photos.
     */
    private void setScaleOfIjk(float scale) {
        if (scale >= SCALE_MIN && scale <= SCALE_MAX) {
            mStreamView1.setSize(scale, scale);
        } else if (scale < SCALE_MIN) {
            scale = SCALE_MIN;
            mStreamView1.setSize(scale, scale);
        } else if (scale > SCALE_MAX) {
            scale = SCALE_MAX;
            mStreamView1.setSize(scale, scale);
        } else {
            mStreamView1.setSize(1f, 1f);
        }
        scaleWidthOld = scale;
        videoScale = scaleWidthOld;
    }

    /**
     * Adds the drag to the pan at drag start, turns it into a point relative to the view's pivot,
     * keeps that point inside the screen and stores the resulting offset in pivotoldX/Y.
     */
    private void setSelfPivot(float offsetX, float offsetY) {
        float x = pivotX + offsetX;
        float y = pivotY + offsetY;

        float scaledX = mStreamView1.getPivotX() + x;
        float scaledY = mStreamView1.getPivotY() + y;

        // Negative coordinates are pulled to 0 and ones past the screen pulled to its edge.
        if (scaledX < 0 && scaledY < 0) {
            scaledX = 0;
            scaledY = 0;
        } else if (scaledX > 0 && scaledY < 0) {
            if (scaledX > MainApplication.screenWidth) {
                scaledX = MainApplication.screenWidth;
            }
            scaledY = 0;
        } else if (scaledX < 0 && scaledY > 0) {
            if (scaledY > MainApplication.screenHeight) {
                scaledY = MainApplication.screenHeight;
            }
            scaledX = 0;
        } else {
            if (scaledX > MainApplication.screenWidth) {
                scaledX = MainApplication.screenWidth;
            } else {
                pivotoldX = x;
            }
            if (scaledY > MainApplication.screenHeight) {
                scaledY = MainApplication.screenHeight;
            } else {
                pivotoldY = y;
            }

        }

        // The stored offset is recomputed from the clamped point, overriding the assignments
        // above.
        pivotoldX = scaledX - mStreamView1.getPivotX();
        pivotoldY = scaledY - mStreamView1.getPivotY();

        Dbug.i("lawwingLog", "setSelfPivot00: " + (scaledX - mStreamView1.getPivotX()) + "++" + (scaledY - mStreamView1.getPivotY()));
        Dbug.i("lawwingLog", "setSelfPivot11: " + scaledX + "--" + scaledY);

        mStreamView1.setXY(scaledX, scaledY);
    }

    /**
     * Starts the face/body loop once: follow flags on, live sending on, and a pool worker that
     * reads each new frame, runs the native detector, steers through sendFollowData and draws
     * boxes on the UI thread. Clearing mDetectionFace ends it and clears the box.
     */
    private void startDetectionFace() {
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            isRokerSend = true;
            sendHandler.postDelayed(rcRunnable, 40);

            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionFace) {
                        // The body only works when a decoder has flagged a new frame, or always
                        // for JPEG streams once a bitmap exists.
                        if(mRefreshData || (MainApplication.getApplication().getJPEG())) {
                            if (mBitmap == null && MainApplication.getApplication().getJPEG()) {
                                SystemClock.sleep(10);
                                continue;
                            }

                            // Detection only runs on camera type 0; other types sleep 3 s per
                            // pass.
                            if (mApplication.getDeviceSettingInfo().getCameraType() != 0) {
                                SystemClock.sleep(3000);
                                continue;
                            }

                            if (MainApplication.getApplication().getJPEG()) {
                                if (mMat == null) {
                                    continue;
                                }
                                // JPEG: the bitmap is converted, recycled and cleared so the next
                                // frame is awaited, then turned grey.
                                Utils.bitmapToMat(mBitmap, mMat);
                                if (mBitmap != null) {
                                    mBitmap.recycle();
                                    mBitmap = null;
                                }
                                Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                            }else {
                                // H.264: the shared frame is copied under the lock and the copy
                                // converted, so a decoder can replace out_yuv420 meanwhile.
                                synchronized (HDManualCtrlActivity.class) {
                                    System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                }
                                MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                            }

                            mRefreshData = false;

                            if (mMatGray == null) {
                                continue;
                            }

                            // The detector returns boxes joined by ---, each as x:y:w:h:colour in
                            // frame pixels. With ratios of 1.5, 100:50:40:40:G becomes the screen
                            // rectangle 150, 75, 210, 135.
                            String faceString = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);

                            if (faceString == null) {
                                continue;
                            }

                            mRects.clear();

                            if (!faceString.isEmpty()) {
                                String[] facesRect = faceString.split("---");

                                for (int i = 0; i < facesRect.length; i++) {
                                    String[] firstFaceRect = facesRect[i].split(":");
                                    Rect faceRect = new Rect();
                                    faceRect.set((int) (Integer.parseInt(firstFaceRect[0]) * mWidthRatio), (int) (Integer.parseInt(firstFaceRect[1]) * mHeightRatio), (int) ((Integer.parseInt(firstFaceRect[0]) + Integer.parseInt(firstFaceRect[2])) * mWidthRatio), (int) ((Integer.parseInt(firstFaceRect[1]) + Integer.parseInt(firstFaceRect[3])) * mHeightRatio));

                                    color = firstFaceRect[4];
                                    // A G box locks the target and is followed; once locked, boxes
                                    // of other colours are not drawn and the channels are centred
                                    // after 10 ms.
                                    if (color.equals("G")) {
                                        colorG = "G";
                                        mRects.add(faceRect);
                                        sendFollowData(faceRect);
                                    } else {
                                        if (!colorG.equals("G")) {
                                            mRects.add(faceRect);
                                        } else {
                                            workHandler.sendEmptyMessageDelayed(1, 10);
                                        }
                                    }
                                }

                            } else {
                                // No boxes: centre all channels after 180 ms and draw an empty
                                // box.
                                workHandler.sendEmptyMessageDelayed(1, 180);
                                mRects.add(new Rect(0, 0, 0, 0));
                            }

                            // The UI gets a copy of this frame's boxes, since the loop goes on with mRects.
                            final List<Rect> shownRects = new ArrayList<>(mRects);
                            final String shownColor = color;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(shownRects, shownColor);
                                }
                            });

                        }
                    }
               //@ 还原矩形框为（0，0，0，0）
                    mRect.set(0,0,0,0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }

            });
        }
    }

    /**
     * Starts the obstacle loop once, with native parameters for 640-wide streams or for others.
     * Each pass feeds the frame to biZhangStabMat and counts results; the native state is released
     * when mBiZhang is cleared.
     */
    private void startDetectionBiZhang() {
        if (!mBiZhang) {
            firstChoose = true;
            mBiZhang = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            if (dataWidth == 640) {
                openCVJni.biZhangInit(1.2, 1.2, 0.15, 0.6, false);
            }else{
                openCVJni.biZhangInit(2.0, 1.2, 0.15, 0.6, false);
            }

            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mBiZhang) {
                        if(mRefreshData || (MainApplication.getApplication().getJPEG())) {
                            if (mBitmap == null && MainApplication.getApplication().getJPEG()) {
                                SystemClock.sleep(10);
                                continue;
                            }

                            if (mApplication.getDeviceSettingInfo().getCameraType() != 0) {
                                SystemClock.sleep(3000);
                                continue;
                            }

                            if (MainApplication.getApplication().getJPEG()) {
                                if (mMat == null) {
                                    continue;
                                }
                                Utils.bitmapToMat(mBitmap, mMat);
                                // In JPEG mode mMatGray is replaced by the RGBA Mat itself.
                                mMatGray = mMat;
                                if(!mBitmap.isRecycled()) {
                                    mBitmap.recycle();
                                    mBitmap = null;
                                }
                            }else {
                                synchronized (HDManualCtrlActivity.class) {
                                    System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                }
                            MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                            }
                            mRefreshData = false;

                            if (mMatGray == null) {
                                continue;
                            }

                            long start = System.currentTimeMillis();

                            // An exception counts as state 2, which resets both counters.
                            int state = 2;
                            try {
                                state = openCVJni.biZhangStabMat(mMatGray.nativeObj);
                            }catch(Exception e){

                            }

                            long end = System.currentTimeMillis();
                            Dbug.i("ggppptime", "避障耗时: " + (end - start));

                            if (state == 1) {
                                biZhangTime ++;
                                biZhangTimeFalse=0;
                            }else if(state == 0){
                                biZhangTimeFalse++;
                                biZhangTime = 0;
                            }else {
                                biZhangTimeFalse = 0;
                                biZhangTime = 0;
                            }

                            // The third obstacle result in a row shows the banner and pulls
                            // forward pitch above 128 back to 128; mIsBiZhang also makes the stick
                            // handlers drop such values. Three clears in a row queue message 40,
                            // which hides the banner after 3 s.
                            if (biZhangTime > 2 && mBiZhang) {
                                mHandler.removeMessages(40);

                                mIsBiZhang = true;


                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tip_bizhang.getVisibility() != View.VISIBLE) {
                                            tip_bizhang.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                                int currentOriginalValue = protocol1.getChannel2() & 0xFF;

                                if (currentOriginalValue > 128) {
                                    protocol1.setChannel2(128);
                                }
                            } else {
                                if (biZhangTimeFalse > 2) {
                                    mHandler.sendEmptyMessageDelayed(40, 3000);
                                }
                            }
                        }
                    }

                    openCVJni.biZhangStabRelease();


                }

            });
        }
    }

    /**
     * Creates the MediaCodec wrapper once at the current stream size, then sets up the native
     * software decoder and stores its handle.
     */
    private void initDecoder() {
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }

        WF_VCodec.WFVC_Init();

        WF_VCodec.WFVC_Create(m_handleVideoCodec);

    }

    // 启动H264解码
    private void startDecode() {
            // Starts decoding for the detectors: nothing for JPEG streams; with MediaCodec, a
            // callback that publishes each frame into out_yuv420; otherwise one software thread
            // draining mH264List through h264ToYUV.
            if(MainApplication.getApplication().getJPEG()){

            }else if (MainApplication.useMediacodec) {
            if (!mAvcDecoder.checkCallback()) {
                mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onFrame(byte[] buf) {
                        synchronized (HDManualCtrlActivity.class) {
                            Dbug.i("MeidaDecodec", "yuvI420ToNV21");
                            // The shared field now points at the decoder's buffer instead of
                            // copying into it; readers copy it under the same lock.
                            out_yuv420 = buf;
                            mRefreshData=true;
                        }
                    }

                    @Override
                    public void onRate() {

                    }
                });
            }
            mAvcDecoder.initDecoder(dataWidth, dataHeight);
        } else {
            if (!decodecRunning) {
                // decodecRunning allows one software thread; clearing it ends the loop and empties
                // the queue.
                decodecRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime", "线程-Decode: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                        while (decodecRunning) {
                            if(!mH264List.isEmpty()) {
                                byte[] input = mH264List.poll();
                                h264ToYUV(input);
                            }else{
                                try {
                                    Thread.sleep(2);
                                }catch (InterruptedException e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        mH264List.clear();
                    }
                }).start();
            }
        }

    }

    /**
     * Starts the gesture loop once. Each new frame goes to the gesture library; a sign held over
     * consecutive frames triggers video or photo through the countdown broadcasts, and its box
     * steers when palm follow is on.
     */
    private void startDetectionHand() {
        if (mGesture == null) {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }
        sendHandler.postDelayed(rcRunnable, 40);
        if (!mDetectionHand) {
            mDetectionHand = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            new Thread(new Runnable() {
                // Consecutive frames per sign. The count > YEAH_MAX test runs before the
                // increment, so with YEAH_MAX 3 the fifth consecutive frame triggers.
                int yeahCount = 0, okCount = 0, palmCount = 0, YEAH_MAX = 3;

                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionHand: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionHand) {
                        if (!mRefreshData && !MainApplication.getApplication().getJPEG()) {
                            continue;
                        }
                        if (mBitmap == null && MainApplication.getApplication().getJPEG()) {
                            SystemClock.sleep(10);
                            continue;
                        }

                        // Front camera (type 0) only; other types sleep 4 s.
                        if (mApplication.getDeviceSettingInfo().getCameraType() == 0) {
                            mGestureInfos.clear();
                            try {
                                if (MainApplication.getApplication().getJPEG() && mBitmap != null) {
                                    mGesture.gestureDetect(mBitmap, mGestureInfos);
                                } else {
                                    synchronized (HDManualCtrlActivity.class) {
                                        System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                    }
                                    mGesture.gestureDetect(temp_yuv420, 1, dataWidth, dataHeight, mGestureInfos);
                                    Dbug.d("startDetectionHand", "###startDetectionHand###mGestureInfos =" + mGestureInfos.size());
                                }
                            } catch (Exception e) {
                                Dbug.i("ggppptime", "Exception: " + e.getMessage());
                                continue;
                            }
                            // The box starts empty each frame and is set only by a sign that draws
                            // one.
                            mRect.set(0, 0, 0, 0);
                            if (mGestureInfos.size() > 0) {
                                GestureInfo gestureInfo = mGestureInfos.get(0);
                                if (!candete) {
                                    mRect.set(0, 0, 0, 0);
                                }
                                switch (gestureInfo.type) {
                                    // Types 1 and 2 draw the box, steer in palm follow and, with
                                    // palmVideo on, start video; type 3 draws and starts a photo
                                    // only in flight mode with palmVideo on. Any other type resets
                                    // all counters.
                                    case 0:
                                        yeahCount = 0;
                                        palmCount = 0;
                                        okCount = 0;
                                        break;
                                    case 1:
                                        mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        Dbug.d("startDetectionHand", "###startDetectionHand###PALM =" + palmVideo);
                                        if (followPalm) {
                                            sendFollowData(mRect);
                                        }
                                        if (palmVideo && palmCount > YEAH_MAX) {
                                            if (candete) {
                                                Intent intentaddr = new Intent();
                                                intentaddr.setAction("gesture_takevideo");
                                                sendBroadcast(intentaddr);
                                                palmCount = 0;
                                                mRect.set(0, 0, 0, 0);
                                            } else {
                                                mRect.set(0, 0, 0, 0);
                                            }
                                        }
                                        palmCount++;
                                        okCount = 0;
                                        yeahCount = 0;
                                        break;
                                    case 2:
                                        mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        Dbug.d("startDetectionHand", "###startDetectionHand###OK =" + palmVideo);
                                        if (followPalm) {
                                            sendFollowData(mRect);
                                        }
                                        if (palmVideo && okCount > YEAH_MAX) {
                                            if (candete) {
                                                Intent intentaddr = new Intent();
                                                intentaddr.setAction("gesture_takevideo");
                                                sendBroadcast(intentaddr);
                                                okCount = 0;
                                                mRect.set(0, 0, 0, 0);
                                            } else {
                                                mRect.set(0, 0, 0, 0);
                                            }
                                        }
                                        okCount++;
                                        yeahCount = 0;
                                        palmCount = 0;
                                        break;
                                    case 3:
                                        if (followPalm) {
                                            mRect.set(0, 0, 0, 0);
                                        }
                                        if (flyMode && palmVideo) {
                                            mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                    (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                            if (yeahCount > YEAH_MAX) {
                                                if (candete) {
                                                    Intent intentaddr = new Intent();
                                                    intentaddr.setAction("gesture_take");
                                                    sendBroadcast(intentaddr);
                                                    yeahCount = 0;
                                                    mRect.set(0, 0, 0, 0);
                                                } else {
                                                    mRect.set(0, 0, 0, 0);
                                                }
                                            }
                                        }
                                        yeahCount++;
                                        palmCount = 0;
                                        okCount = 0;
                                        break;
                                    case 4:
                                        yeahCount = 0;
                                        palmCount = 0;
                                        okCount = 0;
                                        break;
                                    default:
                                        yeahCount = 0;
                                        palmCount = 0;
                                        okCount = 0;
                                        break;
                                }

                            } else {
                                // Nothing seen during palm follow: centre channels after 80 ms.
                                if (followPalm) {
                                    workHandler.sendEmptyMessageDelayed(1, 80);
                                }
                                mRect.set(0, 0, 0, 0);
                            }
                            // The UI gets a copy of this frame's box, since the loop goes on with mRect.
                            final Rect shownRect = new Rect(mRect);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(shownRect);

                                }
                            });
                            mRefreshData = false;
                        } else {
                            SystemClock.sleep(4000);
                        }

                    }
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 根据目标框发送跟随控制
     *
     * @param mRect
     */
    private void sendFollowData(Rect mRect) {
        // Turns a target box in screen pixels into channel values. Nothing is sent while the user
        // touches the sticks, for boxes larger than screenMianji, or for empty boxes. Flight mode
        // steers yaw and throttle; master mode steers yaw and pitch by box width; each channel
        // then gets a re-centring timeout.
        if (workHandler == null || manualView.isOnTouch()) {
            return;
        }
        int width = mRect.right - mRect.left;
        int height = mRect.bottom - mRect.top;
        int mianji = width * height;
        if (mianji > screenMianji) {
            return;
        }
        if (mRect.right == 0 && mRect.left == 0 || height == 0) {
            return;
        }
        int centerX = mRect.left + width / 2;
        int rudder = 0;
        // The first box of a run is only a reference; steering starts once the centre has moved 80
        // px from it.
        if (firstChoose) {
            firstCenterW = centerX;
            firstChoose = false;
            firstFollow = true;
        }

        if (firstFollow) {
            double distance = AppUtils.getDistance(centerX, firstCenterW);
            if (distance < 80) {
                return;
            }
            firstFollow = false;
        }
        int centerY = 0;
        float bodyWidth = 0;
        // Master-mode body follow aims 50 px above the box centre (unless that centre is under 50)
        // and holds the box near cBodyWidth + 25; other cases use the centre and cPalmWidth - 4.
        if (!flyMode && !followFaceMode) {
            centerY = mRect.top + height / 2;
            if (centerY < 50) {
                centerY = mRect.top + height / 2;
            } else {
                centerY = mRect.top + height / 2 - 50;
            }
            bodyWidth = cBodyWidth + 25;
        } else {
            centerY = mRect.top + height / 2;
            bodyWidth = cPalmWidth - 4;
        }

        // Pending centring timeouts are cancelled because a fresh box has arrived.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);

        if (flyMode) {
            float faceY = centerY;

            // Yaw dead band of ±70 px around the centre sends 128; outside it the value is x × 256
            // / screen width, so x 300 on a 1920 screen gives 40 and x 1700 gives 226.
            if (centerX < pScreenWidth - 70 && centerX > 0) {
                //左转 通道4
                rudder = (int) (centerX * 256 / mApplication.screenWidth);

            } else if (centerX > pScreenWidth + 70 && centerX < mApplication.screenWidth) {
                rudder = (int) (centerX * 256 / mApplication.screenWidth);
            } else {
                rudder = 128;
            }
            protocol1.setChannel4(rudder, 5.0);
            // All channels return to centre 120 ms after the last box.
            workHandler.sendEmptyMessageDelayed(1, 120);
            // Throttle with a 30 px band around the middle. Below it, descend: on a 1080 screen
            // (initHeight 540) y 800 gives 280 × 128 / 510 = 70. Above it, climb: y 200 gives 256
            // - 200 / 510 × 128 = 205.
            if (faceY > 30 + initHeight && faceY < mApplication.screenHeight) {
                //下降
                rudder = (int) ((mApplication.screenHeight - faceY) * 128 / (mApplication.screenHeight - initHeight - 30));
            } else if (faceY < initHeight - 30 && centerY > 0) {
                //上升
                rudder = (int) (256 - faceY / (initHeight - 30) * 128);
            } else {
                rudder = 128;
            }
            protocol1.setChannel3(rudder, 5.0);
        } else {
            if (centerX < pScreenWidth - 70 && centerX > 0) {
                //左转 通道4
                rudder = (int) (centerX * 256 / mApplication.screenWidth);

            } else if (centerX > pScreenWidth + 70 && centerX < mApplication.screenWidth) {

                rudder = (int) (centerX * 256 / mApplication.screenWidth);
            } else {
                rudder = 128;
            }
            protocol1.setChannel4(rudder, 5.0);
            stopParam = 0;
            rudder = 0;

            // Pitch from box width: narrower than target moves closer, wider backs off. With
            // bodyWidth 545, a 300 px box gives 128 × (545 - 12 - 300) / 515 + 128 = 185; a box at
            // least twice the target leaves 0, which the clamp lifts to 30.
            if (width < bodyWidth - 10 && width >= 20) {
                rudder = (int) (128 * (bodyWidth - 12 - width) / (bodyWidth - 30) + 128);
                stopParam = 1;
            } else if (width > bodyWidth + 12 && width < bodyWidth * 2) {
                rudder = (int) (128 * (bodyWidth + 12 - width) / (bodyWidth - 12) + 128);
                stopParam = 2;
            } else if (width <= 20) {
                rudder = 255;
                stopParam = 1;
            } else if (width >= bodyWidth * 2) {
                stopParam = 2;
            } else {
                rudder = 128;
            }
            // Results from 130 to 137 are raised to 138, and all are kept within 30..236; 255 from
            // a tiny box becomes 236.
            if (rudder < 126 && rudder >= 125) {
                rudder = 125;
            } else if (rudder > 129 && rudder < 138) {
                rudder = 138;
            } else if (rudder > 236) {
                rudder = 236;
            } else if (rudder < 30) {
                rudder = 30;
            }
            protocol1.setChannel2(rudder, 7.0);

            // 跟随时油门保持居中
            protocol1.setChannel3(128, 4.0);
            // Separate timeouts: channel 1 after 70 ms, pitch (2) after 260, throttle (3) after 80
            // and yaw (4) after 120.
            workHandler.sendEmptyMessageDelayed(20, 70);
            workHandler.sendEmptyMessageDelayed(21, 260);
            workHandler.sendEmptyMessageDelayed(22, 80);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
    }

    /**
     * Views not bound by ButterKnife, plus the touch listeners for the box view and the video.
     */
    private void initView() {
        mStreamView1 = findViewById(R.id.videoview1);
        mStreamView = findViewById(R.id.videoview);
        mRectView = findViewById(R.id.rect_view);
        hide_layout = findViewById(R.id.hide_layout);
        leftRudder_hide = findViewById(R.id.leftRudder_hide);
        rightRudder_hide = findViewById(R.id.rightRudder_hide);
        tvFPS = findViewById(R.id.text_view);
        musicProgress = findViewById(R.id.music_player_progress);
        download_progress = findViewById(R.id.download_progress);
        mRectView.setOnTouchListener(onRectTouch);
        mStreamView1.setOnTouchListener(viewTouch);
        editText = findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Resets the control bar: stick toggle shown, music button only when isMusicShow outside MV
     * mode, PTZ area when the menu is closed, sticks hidden. With WIFI_Name 1 the mode and fix
     * buttons are hidden too.
     */
    private void visibleView(boolean show) {
        if (show) {
            mode_layout.setVisibility(View.GONE);
            con_rockercon.setVisibility(ImageView.VISIBLE);
            if (!isMVMode) {
                if (isMusicShow) {
                    con_music.setVisibility(ImageView.VISIBLE);
                } else {
                    con_music.setVisibility(ImageView.INVISIBLE);
                }
            }
            if (!menuShow) {
                ptz_layout.setVisibility(RelativeLayout.VISIBLE);
            }
            rokerOff();
            isRoker = false;
        }
        if (MainApplication.WIFI_Name == 1) {
            mode_layout.setVisibility(View.GONE);
            con_fix.setVisibility(Button.GONE);
        }
    }

    /**
     * Clears first_init the first time it is called with showMe true while the screen is not
     * paused.
     */
    private void init(boolean showMe) {
        if (showMe && !isOnPause) {
            Dbug.i("123456", "init-registerNotifyListener: ");

            if (first_init) {
                first_init = false;
            }
        }

    }

    /**
     * Copies the current camera type into mCameraType when it changed.
     */
    private void checkCameraType() {
        int newCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        if (mCameraType == newCameraType)
            return;
        mCameraType = newCameraType;
    }

    private void updateModeUI(int playbackMode) {
        // MODE_PREVIEW replaces any pending message 26, so repeated calls within 500 ms lead to one
        // delayed handling.
        if (this.playbackMode != playbackMode)
            this.playbackMode = playbackMode;
        switch (playbackMode) {
            case MODE_PREVIEW:
                Dbug.d("updateModeUI", "updateModeUI" + mStreamView);
                Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
                syncRearCamera();
                DeviceClientCmd.getInstance().checkFixRTS();
                mHandler.removeMessages(26);
                mHandler.sendEmptyMessageDelayed(26, 500);
                if (!isPlaying() && !isProjection) {
                    Dbug.e("HDManualCtrlActivityTAG", "openrts===");
                }
                break;
            // MODE_BROWSE closes the stream only if it is playing, and hides mStreamView.
            case MODE_BROWSE:
                if (isPlaying()) {
                    closeRTS(1);
                }
                if (mStreamView != null && mStreamView.getVisibility() != View.GONE) {
                    mStreamView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * When not connected, asks the service to connect, passing the device id when one is given.
     */
    public void connectDevice(String deviceId) {
        if (!ClientManager.getClient().isConnected()) {
            Dbug.i("123456", "HDconnectDevice: ");
            if (TextUtils.isEmpty(deviceId)) {
                if (mApplication != null) {
                    mApplication.sendCommandToService(1);
                }
            } else {
                if (mApplication != null) {
                    mApplication.sendCommandToService(1, deviceId);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Re-registers the device notifications and broadcasts dropped in onPause, makes the handlers
     * on first resume (sendHandler on sendThread), restores mode UI and hold state, restarts
     * photoTask and reopens the stream through initComm.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //当界面从onStop恢复时，一些数据状态需要重新赋值
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        registerBroadcast();
        Dbug.i("123456","HD onResume isRegistered= " + isRegistered + " ,openrts "+ isPlaying());
        if (hRecTime == null)
            hRecTime = new Handler();
        if (hRecFlag == null)
            hRecFlag = new Handler();

        if (rcHandler == null)
            rcHandler = new Handler();

        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(),null);

        init(online);
        timeR = 0;
        isSentOpenRtsCmd = true;

        // Flight mode stops hand detection and resets the palm icons.
        if(flyMode){
            decodecRunning=false;
            mAvcDecoder.stopDecode();
            mDetectionHand=false;
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            palm_follow.setImageResource(R.mipmap.bg_palm);
        }
        if(!isMVMode){
            showMode();
        }else{
            showMode();
            visibleMusic(true);
        }

        if (isOnPause) {
            isOnPause = false;
        }

        // onPause releases photoTask, so a new one is started here.
        if (photoTask == null|| photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        manualView.setHold(isHold);
        if(isHold){
            protocol1.setChannel3(0);
        }else{
            protocol1.setChannel3(128);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both sticks are taken to be the same size; the second assignment wins, so the radius
        // comes from the left stick.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG", "showFlyMode: " +rightRudder_hide.getWidth()+" "+leftRudder_hide.getWidth());
    }

    /**
     * When connected, turns the timestamp watermark off and sets photo quality 2; then preview
     * mode reopens the stream and, while online, the GPS link starts.
     */
    private void initComm() {
        if (ClientManager.getClient().isConnected()) {
            //关闭水印
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
            //设置拍照质量
            ClientManager.getClient().tryToSetPhotoQuality(2,
                    sendResponse);
        }
        // updateModeUI is called with MODE_PREVIEW whether or not the client is connected.
        updateModeUI(MODE_PREVIEW);
        if (online)
            startGpsUdp();

    }

    /**
     * Only for an open fixed stream: hides change_fix through message 27 and asks the device to
     * close it.
     */
    private void closeFixRTS() {
        if (isFix){
            Dbug.i("123456", "closeFixRTS: ");
            Message message = mHandler.obtainMessage();
            message.what=27;
            message.arg1=0;
            mHandler.sendMessage(message);
            DeviceClientCmd.getInstance().closeFixRTS();
        }

    }

    /**
     * 打开固定码流
     */
    private void openFixRTS(int format, int w, int h, int fps, int rate) {
        // Shows change_fix, then asks for a fixed stream with the given format, size, fps and
        // rate. A sent request in net mode 0 builds the TCP stream object at once.
        Message message = mHandler.obtainMessage();
        message.what= 27;
        message.arg1=1;
        mHandler.sendMessage(message);
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("OPEN_FIX_RT_STREAM");
        settingCmd.setOperation("PUT");
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("format", String.valueOf(format));
        arrayMap.put("w", String.valueOf(w));
        arrayMap.put("h", String.valueOf(h));
        arrayMap.put("fps", String.valueOf(fps));
        arrayMap.put("rate", String.valueOf(rate));
        settingCmd.setParams(arrayMap);
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                    if (result != 1) {
                        Dbug.i("123456", "openFixRTS-SEND_FAILED-tcp: ");
                    }else {
                        isSentOpenRtsCmd = true;
                        Dbug.i("123456", "openFixRTS-SEND_SUCCESS-tcp: "+isFix);
                        isFix = true;
                        int netMode = mApplication
                                .getDeviceDesc().getNetMode();
                        if (netMode == 0) {
                            createStream(netMode, 2229);
                            Dbug.i("123456", "open FixRts mode TCP_MODE 11 " + netMode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests a stream unless one is already receiving. The resolution level sets STREAM_SIZE and
     * the stream size, the camera type sets the saved picture size, and a fixed or normal stream
     * is requested. A sent request in TCP mode builds the stream object; the open notification
     * finishes set-up. rcRunnable starts 200 ms later.
     */
    private void openRTS(int type) {
        mApplication.getConncetion();
        if (isPlaying()) {
            Dbug.e("HDManualCtrlActivityTAG", "rts is playing, please stop it first.");
            return;
        }
        int netMode = mApplication.getDeviceDesc().getNetMode();
        Dbug.w("123456", "openrts-type=" + type + "， mode=" + netMode);

        /* 开启码流 */
        int cameraType = mApplication.getDeviceSettingInfo()
                .getCameraType();
        Dbug.i("HDManualCtrlActivityTAG", "open rts..........." + cameraType);
        int streamResolutionLevel = AppUtils.getStreamResolutionLevel();

        // Level 2 gives STREAM_SIZE 1920, level 1 gives 1280, anything else 640; several features
        // refuse to run at 1920.
        if (streamResolutionLevel == 2) {
            MainApplication.STREAM_SIZE = 1920;
        } else if (streamResolutionLevel == 1) {
            MainApplication.STREAM_SIZE = 1280;
        } else {
            MainApplication.STREAM_SIZE = 640;
        }
        int[] rtsResolution = AppUtils
                .getRtsResolution(streamResolutionLevel);



        if (streamResolutionLevel == 0) {
            pictureWidth = 1280;
            pictureHeight = 720;
            isNeedZoomImg = false;
        }


        // Non-zero camera types save 1280×720 pictures and type 0 uses the application's picture
        // size, overriding the level-0 values above.
        if (cameraType != 0) {
            pictureWidth = 1280;
            pictureHeight = 720;
        } else {
            pictureWidth = MainApplication.PICTURE_WIDTH;
            pictureHeight = MainApplication.PICTURE_HEIGHT;
        }
        isNeedZoomImg = false;

        dataWidth = rtsResolution[0];
        dataHeight = rtsResolution[1];
        mWidthRatio = (float) MainApplication.screenWidth / (float) dataWidth;
        mHeightRatio = (float) MainApplication.screenHeight / (float) dataHeight;

        int rtsFormat = getRtsFormat();
        if (chooseFix) {
            Dbug.i("123456", "openRTS-isFix:: " );
            openFixRTS(rtsFormat, rtsResolution[0],
                    rtsResolution[1], getVideoRate(0), getSampleRate(0));
        } else {
            if(cameraType==0){
                isVga = false;
            }else {
                isVga =true;
            }
            ClientManager.getClient().tryToOpenRTStream(cameraType, rtsFormat,
                    rtsResolution[0], rtsResolution[1],
                    getVideoRate(cameraType), new SendResponse() {
                        @Override
                        public void onResponse(Integer result) {
                            if (result != 1) {
                                Dbug.i("123456", "tryToOpenRTStream-SEND_FAILED: ");
                            } else {
                                isFix = false;
                                isSentOpenRtsCmd = true;
                                if (netMode == 0) {
                                    createStream(netMode, 2229);
                                    Dbug.i("123456", "open RTS mode TCP_MODE 22" + netMode);
                                }
                            }
                        }
                    });
            Dbug.i("123456", "openRTS-notFix: "+isFix);
            Dbug.i("123456", "openRTS-param: "+cameraType+" "+rtsFormat+" "+rtsResolution[0] + "-"+
                    rtsResolution[1]+" "+getVideoRate(cameraType));
        }


        // A neutral packet first, so the GPS link starts from centred sticks.
        if(clientGPS!=null)
            clientGPS.setRockerData(protocol1.packageOf0());
        sendHandler.postDelayed(rcRunnable,200);
    }

    /**
     * Builds the stream object once and starts receiving: mode 0 connects to the device address
     * using localPort, mode 1 listens on localPort. The 5 s socket timeout, device timestamps and
     * port pairs are set on every call; other modes are refused.
     */
    private boolean createStream(int mode, int localPort) {
        if (mode != 0 && mode != 1) {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
            return b_createSeocket;
        } else {
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(mode);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }

            String address = ClientManager.getClient().getAddress();

            Dbug.i("123456", "Net mode=" + mode + ", is receiving "
                    + mRealtimeStream.isReceiving() + " - " + address);
            if (!mRealtimeStream.isReceiving()) {
                if (mode == 0) {
                    mRealtimeStream.create(localPort,
                            address);

                } else {
                    mRealtimeStream.create(localPort);
                }
            } else {
                Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
            }

            mRealtimeStream.setSoTimeout(5 * 1000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(vPort, aPort);
            return b_createSeocket;
        }
    }

    /**
     * 关闭码流
     */
    private void closeRTS(int type) {
        // Stops everything tied to the stream: leaves follow or master mode, stops both players,
        // sends the close request, stops local recording, drops the capture helper and closes the
        // stream object. The type argument only appears in the log.
        Dbug.i("123456","closeRTS-- "+type);
        if(followPalm||!flyMode){
            returnCtrl();
        }
        this.i=0;
        rtsSuccess =false;
        deinitPlayer1();
        deinitPlayer();

        // A stream that is not receiving needs no close request unless a camera switch is under
        // way.
        if (!isPlaying()&&!isSwitchCamera) {
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        } else {
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();


            // Fixed streams close through closeFixRTS; in UDP mode both the fixed and the normal
            // close are sent.
            if (isFix) {
                closeFixRTS();
            }else if(udpMode){
                closeFixRTS();
                Dbug.i("123456","closeRTS--cameraTyp: " + cameraType);
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer result) {
                        if (result != 1) {
                            Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                        }
                    }
                });
            }else {
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer result) {
                        if (result != 1) {
                            Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                        }
                    }
                });
            }
        }

        stopLocalRecording();

        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }

        if (mRealtimeStream != null) {
            mRealtimeStream.close();
        }

        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE)
            mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 判断码流是否开启
     *
     * @return
     */
    private boolean isPlaying() {
        // Playing means the stream object exists and is receiving.
        if (mRealtimeStream != null)
            return mRealtimeStream.isReceiving();
        return false;
    }

    private void addZoomData(StreamInfo info) {
        if (info != null && info.getData() != null && mZoomImageThread != null) {
            mZoomImageThread.addData(info);
        }
    }

    /**
     * Replaces any zoom thread with a new one for the given size.
     */
    private void startZoomImgThread(int screenWidth, int screenHeight) {
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(screenWidth, screenHeight, mIActionListener);
            mZoomImageThread.start();
        }
    }

    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }

    /**
     * Starts a writer thread unless one is already looping.
     */
    public void saveVideo() {
        if (!Recording) {
            new Thread(runnable_save_video).start();
        }
    }

    public void saveSVideo() {
        if (!Recording1) {
            new Thread(runnable_scale_video).start();
        }
    }

    /**
     * Creates the capture helper at screen size when missing and sets its listener: single shots
     * become a thumbnail shown through message 38, panorama frames go to saveMergePicture, and
     * completion stores the saved path.
     */
    private void initVideoC() {
        if (mVideoCapture == null)
            mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,
                    MainApplication.screenHeight);
        if (mVideoCapture != null) {
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {

                @Override
                public void onSuccess(final byte[] data, boolean isSingle) {
                    if(isSingle) {
                        // The previous single-shot bitmap is recycled by message 38, on the UI
                        // thread, once the new one has replaced it on screen.
                        // Decoding at inSampleSize 8 shrinks each side by 8, so 1280×720 becomes
                        // 160×90.
                        Bitmap shownThumb = bmp;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 8;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        mHandler.obtainMessage(38, shownThumb).sendToTarget();
                    }else {
                        Dbug.i("ggppptime", "onSuccess-MergePicture: "+panoN);
                        Bitmap bm = BitmapFactory.decodeByteArray(data,0,data.length);
                        if(bm!=null) {
                            saveMergePicture(bm);
                        }

                    }
                   }

                @Override
                public void onCompleted(String path) {
                    Dbug.i("dgpdgp", "onCompleted: "+path);
                    isCapturePrepared = false;
                    savePathOfmpeg = path;
                    }

                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    ToastUtils.show(R.string.take_photo_failed);
                }

            });
        }
    }

    /**
     * Decodes one H.264 frame with the native decoder into out_yuv420 under this object's lock,
     * then reorders it to NV21 and saves it as a photo.
     */
    private void takePicture(byte[] ppbBits) {
        out_yuv420Size[0] = MAX_FRAMEBUF;
        synchronized (this)
        {// 需要同步，多个线程都此函数进行解码操作

            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], ppbBits, ppbBits.length, out_yuv420, out_yuv420Size,
                    null, null, null, null, out_width, out_heigh);


        }
        if (out_yuv420 != null && out_yuv420.length > 0 && out_yuv420Size[0] > 0) {

            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }

    /**
     * Saves an NV21 frame of dataWidth × dataHeight: JPEG at quality 99 through YuvImage, decoded
     * back, cropped and turned like the screen, written out, and reduced with 256 and 144 for the
     * thumbnail shown for 2 s.
     */
    private void savePicture(byte[] nv21) {
        aData = nv21;
        YuvImage yuv_image = new YuvImage(nv21, ImageFormat.NV21, dataWidth,
                dataHeight, null);


        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        yuv_image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, bos);


        byte[] bytes = bos.toByteArray();
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);

        String photoName = AppUtils.getLocalPhotoName();
        String photoPath = savePathOfmpeg = AppUtils.getCameraPath() + File.separator + photoName;
        Bitmap bitmapSizeByC;
        if (isFrontCamera) {
            bitmapSizeByC = BitmapUtil.adjustBitmapSizeByC(originalBitmap, pictureWidth, pictureHeight,
                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
        } else {
            bitmapSizeByC = BitmapUtil.adjustBitmapSizeByC(originalBitmap, 1280, 720,
                    -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
        }

        boolean bitmapSaveOk = AppUtils.bitmapToFile(getApplicationContext(), bitmapSizeByC, photoPath, photoName, 99);
        // The thumbnail on screen is recycled on the UI thread, once the new one has replaced it.
        final Bitmap shownThumb = bmp;


        bmp = BitmapUtil.getBitmapSizeByC(bitmapSizeByC.copy(Bitmap.Config.RGB_565, true), 256, 144);


        HDManualCtrlActivity.this.runOnUiThread(new Runnable() {
            public void run()
            {
                if(bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2 * 1000);
                    if (shownThumb != null && shownThumb != bmp) {
                        shownThumb.recycle();
                    }
                }
            }
        });
        // The media scanner is told about the file for non-front streams or when the picture
        // height is 720.
        if(isVga||MainApplication.PICTURE_HEIGHT == 720) {
            FileUtil.notifyUpdate(this, new File(savePathOfmpeg), "image/jpeg");
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bitmaps are recycled only after a successful write.
        if (bitmapSaveOk) {
            bitmapSizeByC.recycle();
            originalBitmap.isRecycled();
            originalBitmap.recycle();
        }
    }

    /**
     * Registers mReceiver once, not exported; isRegistered pairs it with the unregister in
     * onPause.
     */
    private void registerBroadcast() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter("com.jieli.dv.running2_projection_status");
            filter.addAction("com.jieli.dv.running2_format_sdcard");
            filter.addAction("com.jieli.dv.running2_emergency_video_state");
            filter.addAction("gesture_take");
            filter.addAction("gesture_takevideo");
            filter.addAction("time_finish");
            filter.addAction("time_finish_video");
            filter.addAction("dete_body");
            filter.addAction("net_lost");
            filter.addAction("net_connect");
            filter.addAction("openrts");
            filter.addAction("stop_record");
            filter.addAction("ACTION_CONNECT");
            filter.addAction("ACTION_CONNECT");
            ContextCompat.registerReceiver(HDManualCtrlActivity.this, mReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            isRegistered = true;
        }
    }

    /**
     * Saves a JPEG stream frame: decode, make the thumbnail, apply the screen's pan, rotation and
     * zoom at the picture size, write it, show the thumbnail and tell the scanner. Frames that
     * fail to decode are dropped.
     */
    private void savePictureJPEG(byte[] jpegData) {
        String localPhotoName = AppUtils.getLocalPhotoName();
        String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
        Bitmap photoBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        if (photoBitmap == null) {
            return;
        }
        // The old thumbnail is recycled on the UI thread once the new one has replaced it, so only
        // one 256x144 preview bitmap is kept in memory.
        final Bitmap shownThumb = bmp;
        bmp = BitmapUtil.getBitmapSizeByC(photoBitmap.copy(Bitmap.Config.RGB_565,true),256 ,144 );
        Bitmap adjustedBitmap = BitmapUtil.adjustBitmapSizeByC(photoBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int)videoAngle, videoScale, null, false);
        savePathOfmpeg = photoPath;
        AppUtils.bitmapToFile(getApplicationContext(), adjustedBitmap, photoPath, localPhotoName, 89);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                    if (shownThumb != null && shownThumb != bmp) {
                        shownThumb.recycle();
                    }
                }
                ToastUtils.show(R.string.take_photo_success);
            }
        });
        FileUtil.notifyUpdate(this, new File(photoPath), "image/jpeg");
        if (photoBitmap != null && !photoBitmap.isRecycled())
            photoBitmap.recycle();
        if (adjustedBitmap != null && !adjustedBitmap.isRecycled())
            adjustedBitmap.recycle();

        System.gc();
    }

    /**
     * Collects panorama frames; each advances the progress bar. The fifteenth stops the turn
     * (message 1 centres channels), shows the waiting text and stitches on a new thread. The first
     * fourteen go to the stitcher; the fifteenth itself does not.
     */
    private void saveMergePicture(Bitmap bmp) {
        if (opencvStitcher == null) {
            opencvStitcher = new OpencvStitcher();
        }
        downTIme = panoN;
        ++panoN;
        Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        if (panoN >= 15) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(18);
            workHandler.sendEmptyMessage(1);
            mVideoCapture.setPano(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    String localPhotoName = AppUtils.getQJPhotoName();
                    String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
                    Dbug.i("ggppptime", "MergePicture-pro: ");
                    Bitmap bmp = opencvStitcher.finishStitcher(mApplication.getApplicationContext(), photoPath, localPhotoName, 0, 1, 10);
                    if (bmp != null) {
                        AppUtils.bitmapToFile(mApplication.getApplicationContext(), bmp, photoPath, localPhotoName, 100);
                        FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(photoPath), "image/jpeg");
                        Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                        OpencvStitcher.stitchImageRelease();
                        isPanorama = false;
                        panoN = 0;
                    } else {
                        Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                                mHandler.removeCallbacks(downloadRunnable);
                                download_progress.setVisibility(View.GONE);
                            }
                        });
                        OpencvStitcher.stitchImageRelease();
                        isPanorama = false;
                        panoN = 0;
                    }
                    mHandler.sendEmptyMessage(17);
                }
            }).start();
        } else {
            opencvStitcher.setImage(bmp, 1, true);
        }
    }

    /**
     * Software decode of one H.264 frame into a fresh 720p buffer, then conversion to NV21 into
     * out_yuv420 under the class lock, flagging a new frame for the detectors.
     */
    private void h264ToYUV(byte[] bytes) {
        if (bytes == null) return;
        int frameType = 0;
        // Until the first frame is accepted, only frames whose checkFrameType result is FRAME_KEY get
        // through, so decoding starts on such a frame. After that, every frame is decoded.
        if (bFirstFrame_video) {
            frameType = AppUtils.checkFrameType(bytes);
            if (!(frameType == AppUtils.FRAME_KEY)) {
                return;
            }
        }
        bFirstFrame_video = false;
        // The output capacity is set to one 720p frame, 1382400 bytes, before every call.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        long s = System.currentTimeMillis();
        byte[] temp = new byte[1280 * 720 * 3 / 2];

        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0],
                bytes, bytes.length,
                temp, out_yuv420Size,
                null, null,
                null, null,
                out_width, out_heigh);

        synchronized (HDManualCtrlActivity.class) {
            YuvUtil.yuvI420ToNV21(temp, out_yuv420, out_width[0], out_heigh[0]);
            mRefreshData = true;
        }
        Dbug.i("yuv耗时测试", "h264ToYUV11: " + (System.currentTimeMillis() - s));
    }

    /**
     * Turns planar I420 into NV21 in place for a 1280×720 frame: U and V are copied out, then
     * written back interleaved V first, so V0 lands at offset w_h and U0 at w_h + 1.
     */
    private void yuv420_nv21(byte[] nv21) {
        //将U、V交叉
        System.arraycopy(nv21, w_h, pU, 0, w_h / 4);
        System.arraycopy(nv21, w_h + w_h / 4, pV, 0, w_h / 4);
        for (i = 0; i < w_h / 4; i++) {
            nv21[w_h + i * 2] = pV[i];
            nv21[w_h + i * 2 + 1] = pU[i];
        }
    }

    /**
     * Rear sample rate for type 1, front otherwise; 8000 without device settings.
     */
    private int getSampleRate(int type) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (type == 1) {
                return info.getRearSampleRate();
            } else {
                return info.getFrontSampleRate();
            }
        }
        return 8000;
    }

    /**
     * Rear frame rate for type 1, front otherwise; 30 without device settings.
     */
    private int getVideoRate(int type) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        int iVideoRate = 30;
        if (info != null) {
            if (type == 1) {
                iVideoRate = info.getRearRate();
            } else {
                iVideoRate = info.getFrontRate();
            }
        }
        return iVideoRate;
    }

    /**
     * Clearing isRecordPrepared ends the frame writes in onVideo; the VideoRecord is then closed
     * and dropped and the record UI hidden.
     */
    public void stopLocalRecording() {

        isRecordPrepared = false;
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }

        hideVideoUI();
    }

    /**
     * Stop for the encoder paths: ends the view recording and shows the waiting text for MV or
     * H.264, or asks the JPEG path to stop its encoder once drained.
     */
    private void stopLocalRecording_() {

        if ((isMVMode && MainApplication.hasReadPixel) || MainApplication.getApplication().getJPEG()
                || ((videoWidth != dataWidth && MainApplication.hasReadPixel))) {
            if (isRecordPrepared) {
                isRecording = false;
                if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                    mStreamView1.endRecord();
                    waitting.setVisibility(View.VISIBLE);
                } else {
                    canStopAvcCodec = true;
                }
            }
        }

        hideVideoUI();

        isRecordPrepared = false;
        if (isNeedZoomImg) {

        }
    }

    /**
     * Starts local recording once. The size follows VIDEO_SIZE; when it equals the stream width
     * without a filter, or pixels can't be read back, the stream is recorded directly (VideoRecord
     * for H.264, mRecordEncoder for JPEG); otherwise the rendered view is recorded.
     */
    private void startLocalRecordingGL() {
        if (isRecordPrepared) {
            return;
        }
        if (MainApplication.VIDEO_SIZE == 1920) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 2048) {
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 1280) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (MainApplication.VIDEO_SIZE == 640) {
            videoWidth = 640;
            videoHeight = 480;
        }
        initRecordFBO();
        Dbug.i("HDManualCtrlActivityTAG", "VIDEO_SIZE= " + MainApplication.VIDEO_SIZE + " - " + dataWidth + " - " + mApplication.getJPEG());
        if ((MainApplication.VIDEO_SIZE == dataWidth && !isFilter) || !MainApplication.hasReadPixel){
            recordSrcData = true;
            if (!mApplication.getJPEG()) {
                startRecordJL();
            } else {
                isRecordPrepared = true;
                videoFPS = 0;
                showVideoUI();
            }
        }else {
            initVideoViewRecord();
            recordSrcData = false;
            isRecordPrepared = true;
            videoFPS = 0;
            mStreamView1.startRecordState(isRecordPrepared);
            showVideoUI();
        }
    }

    /**
     * Encoder-based start: view rendering with avcCodec for MV or H.264, the JPEG converter thread
     * for JPEG streams, or VideoRecord when neither applies. A failed encoder start undoes the
     * flags and tells the user.
     */
    private void startLocalRecording() {
        workHandler.removeMessages(25);
        isRecordPrepared = true;
        frameTotalSave = 0;
        Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
        if (videoWidth == 1920){
            if (!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel) {
                ToastUtils.show(mApplication.getString(R.string.recordtip1));
            }
        }
        if (videoWidth == 2048 && !MainApplication.hasReadPixel){
            ToastUtils.show(mApplication.getString(R.string.recordtip1));
        }
        if ((isMVMode && MainApplication.hasReadPixel) || MainApplication.getApplication().getJPEG()
                || ((videoWidth != dataWidth && MainApplication.hasReadPixel))) {
            initRecord();
            isRecording = true;
            recordSrcData = false;
            if (isMVMode || !MainApplication.getApplication().getJPEG()) {
                //H264
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onError(String msg) {
                        if (msg.contains("failed")){
                            ToastUtils.show(mApplication.getString(R.string.recordtip));
                            waitting.setVisibility(View.GONE);
                        }
                        if (isRecordPrepared) {
                            takeVideo(null);
                            isRecording = false;
                        }
                        if (workHandler != null)
                            workHandler.sendEmptyMessage(25);
                    }

                    @Override
                    public void onBuffer(IntBuffer pixelBuffer) {

                    }
                }, false);

                mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
                mStreamView1.startRecord(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat pixels) {
                        if (avcCodec.MATQueue != null && pixels != null) {
                            avcCodec.MATQueue.add(pixels);
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        Dbug.i("AvcEncoder", "onError: ");
                        avcCodec.StopThread();
                        canStopAvcCodec = true;
                    }
                });

                if (!avcCodec.StartThread()) {
                    isRecordPrepared = false;
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    mStreamView1.endRecord();
                    isRecording = false;
                    if (workHandler != null)
                        workHandler.sendEmptyMessage(25);
                    return;
                }
            } else {
                recordSrcData = true;

                //JPEG
                isRecordPrepared = true;

                saveSVideo();

                if (!(avcCodec.StartThread())) {
                    Recording1 = false;
                    isRecordPrepared = false;
                    if (videoWidth == 1280) {
                        startRecordJL();
                    }
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    isRecording = false;
                    return;
                }

            }
            showVideoUI();

        } else {
            startRecordJL();
        }

    }

    /**
     * Starts a VideoRecord. 2048 without pixel readback records 1920×1080; 1920 records full size
     * only with 1080p support or readback, else 1280×720; other sizes as chosen. Prepared marks
     * recording, stop publishes or merges the file, and errors reset everything.
     */
    private void startRecordJL() {
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        recordSrcData = true;
        mRecordVideo.setAddMusic(selectedMusic);
        if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
            mRecordVideo.setResolution(1920, 1080);
        } else if (videoWidth == 1920) {
            if (MainApplication.VIDEO1080P_SUPPORT || MainApplication.hasReadPixel) {
                mRecordVideo.setResolution(videoWidth, videoHeight);
            } else {
                mRecordVideo.setResolution(1280, 720);
            }
        } else {
            mRecordVideo.setResolution(videoWidth, videoHeight);
        }
        mRecordVideo.prepare(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                isRecordPrepared = true;
                showVideoUI();
            }

            @Override
            public void onStop(String oldName) {
                isRecordPrepared = false;
                stopLocalRecording();

                FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(oldName), "video/mp4");
                oldVideoUrl = oldName;
                if (selectedMusic&&song!=null&&song.getPath()!=null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, oldName);
                }

            }

            @Override
            public void onError(String message) {
                String text = "";
                if (!TextUtils.isEmpty(message)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Record error:" + message);
                    text = message;
                }
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    text += "--" + getString(R.string.request_sdcard_permission);
                }
                ToastUtils.show(text);
                mRecordVideo = null;
                hideVideoUI();
                stopLocalRecording();
            }
        });

    }

    /**
     * Encoder at videoWidth × videoHeight with the camera's frame rate and 8500000 bit/s. Encoded
     * frames go to mBufList while a VideoRecord exists, and onRate asks for a duplicate frame when
     * output lags elapsed time.
     */
    private void initRecord() {
        int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        frameRateTime = 1000 / videoRate;
        Dbug.e("123456", "Record -rate : " + videoRate);
        avcCodec = new AvcEncoder(videoWidth, videoHeight, videoRate, 8500000);

        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] data) {
                if (mRecordVideo != null) {
                    mBufList.add(data);
                }
            }

            @Override
            public void onRate() {
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }
                Dbug.i("testtime", " mStreamView1.getCacheSize() = " + mStreamView1.getCacheSize());
                // If the frames elapsed time calls for reach the frames queued, saved and cached,
                // the encoder is told to double a frame; either way one more frame is counted.
                if (frameTotalEnd >= avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size()+frameTotalSave
                        +mStreamView1.getCacheSize()) {
                    Dbug.i("testtime", " 保存帧 " + (avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size()+frameTotalSave));
                    Dbug.i("testtime", " 补帧 frameTotalEnd = " + frameTotalEnd + " ,frameTotalSave = " + frameTotalSave);
                    avcCodec.setDoubles();
                    frameTotalSave += 1;
                } else {
                    frameTotalSave += 1;
                    Dbug.i("testtime", " ,frameTotalSave = " + frameTotalSave);
                }
            }

            @Override
            public void onSuccess(String oldName) {
                oldVideoUrl = oldName;
                if (!selectedMusic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                if (workHandler != null)
                    workHandler.sendEmptyMessage(25);
                mHandler.sendEmptyMessage(17);
                canRecord = true;
                if (selectedMusic&&song!=null&&song.getPath()!=null) {
                    mHandler.removeMessages(28);
                    mHandler.sendEmptyMessageDelayed(28, 1000);
                } else {
                    pushData(true, oldName);
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dbug.i("HDManualCtrlActivityTAG", "onconfiguration");
    }

    /**
     * Current local time formatted as yyyyMMdd_HHmmss.
     */
    public String getCurSysDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Shows the record timer and blinking dot. Without music the second counter runs; with music
     * the progress bar is sized to the song, the countdown starts at MAX_VID_DURATION and the song
     * plays.
     */
    private void showVideoUI() {
        frameTotalEnd = 0;

        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            //设置音频的总长度
            musicProgress.setMax(song.getDuration() / 1000);
            total_time.setText("" + Common.intToTime2(MAX_VID_DURATION / 1000));
            //初始化musicView中相关信息
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(HDManualCtrlActivity.this, song.path);
        }
    }

    /**
     * Undoes showVideoUI: icon back, timer and dot stopped, second count reset, and the music
     * countdown and playback stopped when a song was chosen.
     */
    private void hideVideoUI() {
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(HDManualCtrlActivity.this);
        }
    }

    /**
     * Shows the progress bar with totalTime steps from 0, stepping every 750 ms.
     */
    private void showDownload(int totalTime) {
        totalTimeD = totalTime;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        downloadSpeed = 500 + 250;
        mHandler.postDelayed(downloadRunnable, downloadSpeed);
    }

    /**
     * Plays the local stream URL in mStreamView, visible only in VR, loading the player libraries
     * on first use.
     */
    private void initPlayer(String path) {
        if (mStreamView == null || TextUtils.isEmpty(path)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri uri = Uri.parse(path);
        if (isVr) {
            mStreamView.setVisibility(View.VISIBLE);
        } else {
            mStreamView.setVisibility(View.GONE);
        }
        Dbug.i("123456", "mStreamView2: ");
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(uri);
        mStreamView.start();
    }

    /**
     * Plays the local stream in the main view, applies the rear rotation for camera type 1, and
     * once the view has a size recomputes the follow widths and box-area limit from it.
     */
    private void initPlayer1(String path) {
        if (mStreamView1 == null || TextUtils.isEmpty(path)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        Uri uri = Uri.parse(path);
        mStreamView1.setVisibility(View.VISIBLE);
        Dbug.i("123456", "mStreamView1: " + mApplication.getDeviceDesc().getRear_rotation());

        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(uri);
        if(mApplication.getDeviceSettingInfo().getCameraType()==1){
            mStreamView1.setRotationMode(mApplication.getDeviceDesc().getRear_rotation());
        }

        mStreamView1.start();
        mStreamView1.invalidate();

        if (mStreamView1.getWidth() > 0) {
            if (MainApplication.isGuangJiao) {
                // Integer division: a 1920-wide view gives 640 - 120 = 520 for body and 192 for
                // palm, or 512 and 142 with the wide-angle flag.
                cBodyWidth = (float) ((mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 15));
                cPalmWidth = (float) ((mStreamView1.getWidth() / 10) - 50);
            } else {
                cBodyWidth = (float) ((mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 16));
                cPalmWidth = mStreamView1.getWidth() / 10;
            }
            pScreenWidth = mStreamView1.getWidth() / 2;
            Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth + " = " + mStreamView1.getHeight() + " cPalmWidth: " + mStreamView1.getWidth() + " = " + cPalmWidth);
            // 13/18 of the view's area; 1920×1080 gives 1497600.
            screenMianji = mStreamView1.getWidth() * mStreamView1.getHeight() * 13 / 18;
        }
        if (isMVMode) {
            mStreamView1.setFilter(filterNumber);
        }
    }

    private void loadIJK() {
        if (mStreamView1 != null || mStreamView != null) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
    }

    /**
     * Device video type, or 1 without a device description.
     */
    private int getRtsFormat() {
        DeviceDesc rtsDesc = MainApplication.getApplication().getDeviceDesc();
        return rtsDesc != null ? rtsDesc.getVideoType() : 1;
    }

    /**
     * Releases and stops both players.
     */
    private void releasePlayer() {
        if (mStreamView1 != null) {
            mStreamView1.release(true);
            mStreamView1.stopPlayback();
        }
        if (mStreamView != null) {
            mStreamView.release(true);
            mStreamView.stopPlayback();
        }
    }

    /**
     * Stops and releases the VR player unless background play is on, in which case it moves to
     * background; then ends the player profile once.
     */
    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (mStreamView != null && !mStreamView.isBackgroundPlayEnabled()) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        } else if (mStreamView != null) {
            mStreamView.enterBackground();
        }

        if (isIJKPlayerOpen)
            IjkMediaPlayer.native_profileEnd();
        isIJKPlayerOpen = false;
    }

    private void deinitPlayer1() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (mStreamView1 != null && !mStreamView1.isBackgroundPlayEnabled()) {
            mStreamView1.stopPlayback();
            mStreamView1.release(true);
            mStreamView1.stopBackgroundPlay();
        } else if (mStreamView1 != null) {
            mStreamView1.enterBackground();
        }
    }

    private void endIJK() {
        if (isIJKPlayerOpen)
            IjkMediaPlayer.native_profileEnd();
        isIJKPlayerOpen = false;
    }

    private void requestFileMsgText() {
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }

    /**
     * Attaches the controller to both players and sets their aspect modes; the box view shows in
     * master mode while online.
     */
    public void viewInit() {
        mStreamView1.setMediaController(iMediaController);
        mStreamView1.setAspectRatio(3);
        if (this.online && !flyMode) {
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);
        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);
    }

    /**
     * Switches to the stick view and wires its messages. 0x20006 carries stick positions, written
     * to protocol1 while the view is visible, with forward pitch above 128 dropped during an
     * obstacle alert. onReset centres all channels unless in hold mode.
     */
    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.INVISIBLE);

        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 0x20006) {
                Bundle b = msg.getData();
                if (manualView.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel1(b.getInt("Channel1"));

                    int ch2 = b.getInt("Channel2");
                    if (!mIsBiZhang || ch2 <= 128) {
                        protocol1.setChannel2(b.getInt("Channel2"));
                    }

                    // channels 3 and 4 are swapped on purpose
                    protocol1.setChannel3(b.getInt("Channel4"));
                    protocol1.setChannel4(b.getInt("Channel3"));
                }
            }
            }

            @Override
            public void onReset(Message msg) {
                if (!isHold) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
            }
        });
    }

    /**
     * Wires the floating sticks for mode 3. Positions go to channels 1–2 or 3–4 by hand mode,
     * throttle is clamped to 0..255, and forward pitch above 128 is dropped during an obstacle
     * alert.
     */
    public void hideRockerInit() {
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    } else {
                        if (rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        } else if (rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        } else {
                            protocol1.setChannel3(rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean isTouch) {

            }
        });
        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                Dbug.i("HDManualCtrlActivityTAG", "thread29:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId()
                        + ",main:" + HDManualCtrlActivity.this.getMainLooper().getThread().getName() + " "
                        + HDManualCtrlActivity.this.getMainLooper().getThread().getId());

                if (rightRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        if (rockerPosition.y > 255) {
                            protocol1.setChannel3(255);
                        } else if (rockerPosition.y < 0) {
                            protocol1.setChannel3(0);
                        } else {
                            protocol1.setChannel3((byte) rockerPosition.y);
                        }
                        protocol1.setChannel4(rockerPosition.x);
                    } else {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean isTouch) {

            }
        });
    }

    /**
     * The top stick's x drives channel 4 while it is visible.
     */
    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4(rockerPosition.x);
                    Dbug.i("HDManualCtrlActivityTAG", "rockerPosition.x=" + rockerPosition.x);
                }
            }

            @Override
            public void onTouch(boolean isTouch) {

            }
        });
    }

    /**
     * PTZ stick: each callback moves the pan by a quarter of the stick's offset from 128 in
     * integer steps, so x 200 adds 18 and y 200 subtracts 18, keeps it inside the screen and
     * applies it through setSelfPivot.
     */
    private void tranRudderInit() {
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {
                    Dbug.i("ttta", "onSteeringWheelChanged:x- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    float lessX = rudderLessX + (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY - (rockerPosition.y - 128) / 4;
                    Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                    // keep the pivot inside the screen
                    if (lessX > MainApplication.screenWidth) {
                        rudderLessX = MainApplication.screenWidth;
                    } else if (lessX < 0) {
                        rudderLessX = 0;
                    } else {
                        rudderLessX = lessX;
                    }
                    if (lessY > MainApplication.screenHeight) {
                        rudderLessY = MainApplication.screenHeight;
                    } else if (lessY < 0) {
                        rudderLessY = 0;
                    } else {
                        rudderLessY = lessY;
                    }
                    setSelfPivot(rudderLessX, rudderLessY);
                }
            }

            @Override
            public void onTouch(boolean isTouch) {

            }
        });
    }

    /**
     * Starts the tilt sensor and writes its output while the tilt stick is pressed
     * (manualView.getMotionPress).
     */
    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                Dbug.i("HDManualCtrlActivityTAG", "motionPress = MsgCallback");
                if (msg.what == 0x20005) {
                    Bundle b = msg.getData();
                    // Both channels are masked to 0..255. Channel 2 is inverted, so a raw 0
                    // becomes 255. The rudder point below applies 255 - ch2 again, so the drawn
                    // stick follows the raw value while protocol1 gets the inverted one.
                    int ch1 = b.getInt("Channel1") & 0xff;
                    int ch2 = (255 - b.getInt("Channel2")) & 0xff;
                    int degreeCurrent = b.getInt("degreeCurrent");
                    b.getBoolean("step");
                    Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
                    if (manualView.getMotionPress()) {
                        if (rightmode) {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1(ch1);
                            if (!mIsBiZhang || ch2 <= 128) {
                                protocol1.setChannel2(ch2);
                            }
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setLeftRudderPoint(new Point(ch1, (255 - ch2)));
                        } else {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1(ch1);
                            if (!mIsBiZhang || ch2 <= 128) {
                                protocol1.setChannel2(ch2);
                            }
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setRightRudderPoint(new Point(ch1, (255 - ch2)));
                        }
                    }
                } else Dbug.i("HDManualCtrlActivityTAG", "motionPress 1 = " + manualView.getMotionPress());
            }

            @Override
            public void onReset(Message msg) {
                // A sensor reset centres all four channels, with no hold-mode check.
                protocol1.setChannel1(0x80);
                protocol1.setChannel2(0x80);
                protocol1.setChannel3(0x80);
                protocol1.setChannel4(0x80);
            }
        });
    }

    /**
     * Back needs two presses within 2 s; the second closes the stream before leaving.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            closeRTS(2);
            super.onBackPressed();
        }
    }

    /**
     * Stops recording, follow and all detection when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocalRecording();
        protocol1.setFollow(false);
        protocolHuiYuan.setFollow(false);
        mDetectionFace = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
    }

    /**
     * Releases everything tied to the visible screen: centres channels, stops recording, leaves
     * master and VR mode, closes and releases the stream, unregisters notifications and mReceiver,
     * stops capture, detection, drawing, photoTask and progress. onResume rebuilds what it needs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsBiZhang = false;
        workHandler.sendEmptyMessage(1);
        i = 0;
        j = 0;
        classicalSend = false;

        if (isRecording || isRecordPrepared) {
            HDManualCtrlActivity.this.stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }

        isOnPause = true;
        if (!flyMode) {
            setMode(null);
        }
        if (isVr) {
            vr(null);
        }

        closeRTS(3);
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.mipmap.bg_palm);

        onText.setText(R.string.on);
        modeText.setText(R.string.flight_mode);

        drawline = false;
        manualView.setRightRoker(drawline);
        manualView.setDrawLineEnable(drawline);

        con_drawline.setImageResource(R.mipmap.bg_trail);

        if (photoTask != null) {
            photoTask.tryToStopTask();
            if (selectedList != null) {
                selectedList.clear();
            }
            photoTask.release();
            photoTask.interrupt();
            photoTask.quit();
            photoTask = null;
        }


        mHandler.removeCallbacks(downloadRunnable);
        download_progress.setVisibility(View.GONE);
        if (bmp != null) {
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
        Dbug.i("123456", "HD onPause isRegistered= " + isRegistered);
        if (isRegistered) {
            unregisterReceiver(mReceiver);
            isRegistered = false;
        }

    }

    /**
     * Final teardown: encoder and capture stopped, detection and players shut, the pool stopped,
     * bitmaps recycled, all handler queues cleared, then the native decoder, send thread, scanner
     * and GPS link released.
     */
    @Override
    protected void onDestroy() {

        if (avcCodec != null) {
            avcCodec.StopThread();
            canStopAvcCodec = true;
        }

        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }

        if (!isManual)
            motionView.finishSensor();
        classicalSend = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        mDetectionFace = false;
        followPalm = false;
        palmVideo = false;
        isOnPause = false;
        closeRTS(4);
        releasePlayer();
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
            }
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (rcHandler != null)
            rcHandler.removeCallbacksAndMessages(null);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        release();
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }


        if (isRecordPrepared && mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }

        Recording = false;
        Recording1 = false;
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        sendThread.getLooper().quit();
        sendThread.quit();
        mMediaScannerConnection.disconnect();
        closeGpsUdp();
        super.onDestroy();
    }

    @OnClick(R.id.hd_con_vga2)
    void switchCamera2(View view) {
        switchCamera(view);

    }

    /**
     * Only in flight mode without palm follow and while online; the switch itself is debounced in
     * switchCamera.
     */
    @OnClick(R.id.hd_con_vga)
    void switchCamera(View view) {
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        if (followPalm) {
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        if (!online)
            return;
        hd_ac.setBackgroundResource(R.mipmap.background_black);
        Dbug.i("123456", "switchCamera(View v) ");
        mRectView.setVisibility(View.GONE);
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        palm_follow.setImageResource(R.mipmap.bg_palm);
        switchCamera();
    }

    /**
     * Toggles VR: both players shown, each eye at half width with the stream's aspect (a 1920 view
     * and 1280×720 stream give 960×540), PTZ and pan reset. Turning off restores full size and
     * hides the VR player.
     */
    @OnClick(R.id.con_vr)
    void vr(View view) {
        if (!online)
            return;
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        if (followPalm)
            setPalmFollow(null);
        isVr = !isVr;

        if (isVr) {
            video_layout.setBackgroundColor(getResources().getColor(R.color.black));
            mStreamView1.setBackground(null);
            mStreamView.setBackground(null);
            float eyeHeight = mStreamView1.getWidth() / 2.0f * ((float) dataHeight / dataWidth);
            mStreamView1.setGLSize(mStreamView1.getWidth() / 2, (int) eyeHeight);
            mRectView.setVR(isVr, mApplication.screenWidth, mApplication.screenHeight);
            mStreamView.setVisibility(View.VISIBLE);
            mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
            mStreamView.setAspectRatio(0);
            mStreamView.invalidate();
            mStreamView1.invalidate();
            hd_ac.setBackground(null);
            isRev = true;
            videoAngle = 0;
            if (isShowPtz) {
                showPtz();
            }

            resetRS();
        } else {
            video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));

            mStreamView1.setGLSize(mApplication.screenWidth, mApplication.screenHeight);

            mRectView.setVR(isVr, mApplication.screenWidth, mApplication.screenHeight);

            mStreamView.setVisibility(View.GONE);
            mStreamView.getRenderView().getView().setVisibility(View.GONE);


            mStreamView.setAspectRatio(0);
            mStreamView1.setAspectRatio(3);
            mStreamView.invalidate();
            mStreamView1.invalidate();

            visibleView(false);


        }
        mStreamView1.setVR(isVr);
    }

    /**
     * Arms a roll: rcRunnable fires it once a stick leaves the band; otherwise holdRunnable
     * disarms it after 4 s.
     */
    @OnClick(R.id.con_roll)
    void roll(View view) {
        if (!online)
            return;

        isRoll = true;

        rollView.setImageResource(R.mipmap.bg_roll_press);
        mHandler.postDelayed(holdRunnable, 4000);
    }

    /**
     * Sends return-to-home on protocol1 and the GPS protocol and lights the button for the 1 s
     * hold window.
     */
    @OnClick(R.id.con_return)
    void retrun(View view) {
        if (!online)
            return;
        protocol1.rth();
        protocolGPS.setGpsRth();
        con_return.setImageResource(R.mipmap.btn_return_home);
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * Master-mode target choice: toggles the face icon with detector mode 1 or the body icon with
     * mode 2; the colour lock is reset now and again after 500 ms.
     */
    @OnClick(2131296342)
    void chooseMode(View view) {
        if (!online)
            return;
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        followFaceMode = !this.followFaceMode;
        mDetectionHand = false;
        if (followFaceMode) {
            con_face.setImageResource(R.mipmap.bg_face);
            initOpencvMode(1);

        } else {
            initOpencvMode(2);
            con_face.setImageResource(R.mipmap.bg_body);
        }
        colorG = "R";
        rcHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorG = "R";
            }
        }, 500);
    }

    /**
     * Toggles gesture capture: starts decoding and hand detection when not running, or stops them.
     * Palm follow is switched off either way.
     */
    @OnClick(R.id.con_palm)
    void openPalmVideo(View view) {
        if (!online)
            return;
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }

        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
            ToastUtils.show(R.string.isrear);
            return;
        }


        palmVideo = !palmVideo;

        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;
        protocol1.setPalmFollow(false);
        protocolHuiYuan.setPalmFollow(false);


        if (palmVideo) {
            candete = true;
            mRectView.setLines(true);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDecode();
                startDetectionHand();
            }
        } else {
            mRectView.setVisibility(View.GONE);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
        }

    }

    /**
     * Toggles palm follow after the usual checks; turning it on hides the sticks, resets the view
     * and PTZ, and starts decoding and hand detection.
     */
    @OnClick(R.id.con_palm_follow)
    void setPalmFollow(View view) {
        if (!online)
            return;
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }

        if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }

        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }

        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
            ToastUtils.show(R.string.isrear);
            return;
        }

        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        palmVideo = false;
        if (isRoker) {
            rockercon(null);
        }

        followPalm = !followPalm;

        if (followPalm) {
            protocol1.setPalmFollow(true);
            protocolHuiYuan.setPalmFollow(true);
            mRectView.setLines(false);
            palm_follow.setImageResource(R.mipmap.bg_palm_pre);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDecode();
                startDetectionHand();
            }

            resetRS();

            if (isShowPtz) {
                showPtz();
            }
        } else {
            protocol1.setPalmFollow(false);
            protocolHuiYuan.setPalmFollow(false);
            mRectView.setVisibility(View.GONE);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
        }
    }

    /**
     * Rescans the camera folder both ways before opening the album.
     */
    private void openAlbum(View view) {
        FileUtil.scanFile(this.mMediaScannerConnection, AppUtils.getCameraPath(), false);
        FileUtil.scanFile(this.mMediaScannerConnection, AppUtils.getCameraPath(), true);
        AlbumListActivity.start(HDManualCtrlActivity.this, true);
    }

    /**
     * Switches the control bar between MV mode (filters, music, rotate, return) and the normal
     * flight controls.
     */
    private void visibleMusic(boolean visible) {
        if (visible) {
            if (online)
                hd_ac.setBackgroundResource(R.mipmap.background_black);
            if (isRoker) {
                con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
            } else {

                con_hide.setBackgroundResource(R.mipmap.mv_game);
            }
            RenderImageThread.iSMVmode = true;
            RenderImageThread.isRev = true;
            hideMenu();
            con_menu.setVisibility(View.INVISIBLE);
            calibration.setVisibility(View.INVISIBLE);
            con_hide.setVisibility(View.VISIBLE);

            con_file.setVisibility(View.INVISIBLE);
            fileText.setVisibility(View.INVISIBLE);
            switchCamera2.setVisibility(View.GONE);
            flyText.setVisibility(View.INVISIBLE);
            mode_layout.setVisibility(View.INVISIBLE);
            con_rockercon.setVisibility(View.INVISIBLE);
            modeText.setVisibility(View.INVISIBLE);
            onText.setVisibility(View.INVISIBLE);
            con_music.setVisibility(View.INVISIBLE);
            con_backc.setVisibility(View.INVISIBLE);

            btn_speed.setVisibility(View.INVISIBLE);
            return_control.setVisibility(View.VISIBLE);
            con_filter.setVisibility(View.VISIBLE);
            con_file1.setVisibility(View.VISIBLE);
            con_music_select.setVisibility(View.VISIBLE);
            tvMusicName.setVisibility(View.VISIBLE);
            con_rotate.setVisibility(View.VISIBLE);
            ptz_layout.setVisibility(View.INVISIBLE);
        } else {
            RenderImageThread.iSMVmode = false;
            RenderImageThread.isRev = false;
            hd_ac.setBackgroundResource(R.mipmap.background_ctrl);

            con_menu.setVisibility(View.VISIBLE);
            calibration.setVisibility(View.VISIBLE);
            con_hide.setVisibility(View.GONE);

            con_file.setVisibility(View.VISIBLE);
            boolean canFile = !canLand;
            con_rockercon.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
            con_backc.setVisibility(View.VISIBLE);
            btn_speed.setVisibility(View.VISIBLE);
            return_control.setVisibility(View.GONE);
            con_filter.setVisibility(View.GONE);
            con_file1.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            tvMusicName.setVisibility(View.GONE);
            con_rotate.setVisibility(View.GONE);
            if (!menuShow)
                ptz_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the camera switch 500 ms later, replacing a pending one, so quick taps switch once.
     */
    private void switchCamera() {
        if (mHandler != null) {
            mHandler.removeCallbacks(switchCameraRunnable);
            mHandler.postDelayed(switchCameraRunnable, 500);
        }
    }

    /**
     * Asks the device to flip the picture; the FLIGHT_FLIP reply is applied because clickButton is
     * set.
     */
    @OnClick(2131296447)
    void hdRev(View view) {
        if (isVga && !isFix) {
            ToastUtils.show(R.string.rear_cmarea);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        clickButton = true;
        DeviceClientCmd.getInstance().requstFlip();
    }

    /**
     * Toggles headless mode on all three protocols.
     */
    @OnClick(R.id.con_nohead)
    void onHead(View view) {
        if (!online)
            return;
        nohead = !nohead;
        protocol1.noHead(nohead);
        protocol1.noHead_old(nohead);
        protocolHuiYuan.noHead(nohead);
        protocolGPS.setHeadness(nohead);
        if (nohead) {
            onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
        } else {
            onhead.setImageResource(R.mipmap.btn_headless_mode);
        }
    }

    /**
     * Opens or closes the extra menu, in flight mode only.
     */
    @OnClick(R.id.con_menu)
    void setMenu(View view) {

        Dbug.i("连接test", "isConnected - " + ClientManager.getClient().isConnected());

        if (!flyMode) {
            menuShow = false;

            return;
        }
        menuShow = !menuShow;

        if (menuShow) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    /**
     * Takeoff: one-key fly on both protocols and a GPS unlock, then the GPS takeoff 500 ms later;
     * the button becomes land and holdRunnable clears flags after 1 s.
     */
    @OnClick(R.id.con_takeoff)
    void takeoff(View view) {
        if (!online) {
            return;
        }
        canLand = true;
        protocol1.setOneKeyFly(true);
        protocolHuiYuan.setOneKeyFly(true);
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
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    /**
     * Land: one-key down and GPS land, button back to takeoff, flags cleared after 1 s.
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
     * Toggles flight and master mode after checks. Master mode needs confirmation, then starts
     * face detection; a declined dialog restores flight mode. The 1 s double-click guard applies
     * after palm modes are switched off.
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
     * Starts calibration on all protocols while connected; holdRunnable clears it after 940 ms.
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
            mHandler.postDelayed(holdRunnable, 940);
        }
    }

    /**
     * In a fixed stream, flips the shown camera and asks the device to change the fixed stream to
     * 1280×720.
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
     * Toggles fixed-stream mode: closes the stream, resets to the front camera and reopens after
     * 100 ms through message 26, where openRTS picks the fixed request.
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
        closeRTS(6);
        timeR = 0;
        chooseFix = chooseFix ? false : true;
        isFrontCamera = true;
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 100);
    }

    /**
     * Shows or hides the sticks, leaving master mode or palm follow first. Showing starts
     * rcRunnable; hiding sends one neutral packet.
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
            sendHandler.postDelayed(rcRunnable, 200);
            rokerOn();
        } else {
            if (clientGPS != null) {
                clientGPS.setRockerData(protocol1.packageOf0());
            }
            rokerOff();
        }
    }

    /**
     * Shows the sticks for the chosen layout or tilt mode, turns on live sending and the trims
     * (without a rear view, while online), and sets throttle for hold mode.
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
        if (isHold) {
            protocol1.setChannel3(0);
        } else {
            protocol1.setChannel3(128);
        }
    }

    /**
     * Hides sticks and trims and turns live sending off.
     */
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
     * Toggles path drawing on the stick view, refused while detection runs. Turning it off
     * restores the sticks and centres the channels through message 1.
     */
    @OnClick(R.id.con_drawline)
    void drawline(View view) {
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        if (drawline) {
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
     * Back: while recording, stop it, close the stream and finish after 1 s; otherwise finish
     * unless post-processing is showing.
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
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }

    /**
     * Emergency stop on all protocols; holdRunnable clears it after 1 s.
     */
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
     * Sends one FLIGHT_CONTROL packet over the device client, packaged by protocolHuiYuan when the
     * Quanzhi flag is set.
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

        // The pending MSG_TAKE_VIDEO is removed before sending, so a record request is handled only
        // once.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TAKE_VIDEO);
            mHandler.sendEmptyMessage(MSG_TAKE_VIDEO);
        }
    }

    /**
     * Starts the photo countdown the same way a victory gesture does.
     */
    private void palm_takePhoto() {
        Intent intent = new Intent();
        intent.setAction("gesture_take");
        sendBroadcast(intent);
    }

    /**
     * With a filter, or a rotated rear camera, and pixel readback, the photo comes from the
     * rendered view; otherwise MSG_TAKE_PHOTO is sent, replacing a pending one.
     */
    @OnClick(R.id.con_home)
    void takePhoto(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        if ((isFilter || (mApplication.getDeviceDesc().getRear_rotation() != 0 && mApplication.getDeviceSettingInfo().getCameraType() == 1)) && MainApplication.hasReadPixel) {
            ToastUtils.show("Taking...");
            initVideoViewRecord();
            isTakeOnMediaPhoto = true;
            mStreamView1.take();
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TAKE_PHOTO);
            mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
        }
    }

    /**
     * Cycles the speed icons and levels, with classic button values 192/64, 255/0 and 165/85 and
     * roll bands 32, 64 and 20.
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
     * Pushes the level to the stick view and all three protocols.
     */
    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setLocalSpeed(speed);
        protocolHuiYuan.setLocalSpeed(speed);
        protocolGPS.setSpeed(speed);
        speedLevel = speed;
    }

    /**
     * Link lost: offline, leave master mode, close the stream, stop sending and disconnect the GPS
     * link.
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
     * getWifiGatewayAddress. In that case it connects, initialises, and shows the views on
     * the main handler.
     */
    public void wifi_scan() {
        Dbug.i("123456", "HD wifi_scan");
        ssid = "unknow";
        WifiManager wfm = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiInfo wfInfo = wfm
                .getConnectionInfo();
        if (wfInfo != null) {
            // Quotes are stripped from the SSID before ishd compares names.
            ssid = wfInfo.getSSID().replace("\"", "");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ssid.contains("unknow")) {
                boolean isGps = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (ishd(AppUtils.getWifiGatewayAddress(getApplicationContext()))) {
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
     * Sends a command to CommunicationService through the application.
     */
    public void sendCommandToService(int command) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra(KEY_SERVICE_CMD, command);
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    public void sendCommandToService(int command, String ip) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", command);
        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("connect_ip", ip);
        }
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    /**
     * Online only when the gateway is 192.168.80.1. WIFI_Name becomes 1 for the 720, 1080 and
     * camera names, stays unchanged for names containing M8_, and becomes 0 otherwise.
     */
    private boolean ishd(String connectWifi) {
        if (connectWifi.equals("192.168.80.1")) {
            // The names are checked on the network's name (ssid, read by wifi_scan), not the address.
            if (ssid.contains("wifi_720") || ssid.contains("WIFI_720")
                    || ssid.contains("Wifi_camera")) {
                MainApplication.WIFI_Name = 1;
            } else if (ssid.contains("WIFI_1080") || ssid.contains("wifi_1080")) {
                MainApplication.WIFI_Name = 1;
            } else {
                if (ssid.contains("M8_")) {

                } else {
                    MainApplication.WIFI_Name = 0;
                }
            }
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 经典遥控
	 */
	private void initClassicalBtn() {
		// Each classic button lights up and hands its events to LongTouchSendCmd with a code: 0
		// throttle up, 1 throttle down, 2 and 3 channel 1, 4 and 5 channel 2.
		leftUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
				return true;
			}
		});
		leftDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
				return true;
			}
		});
		leftRLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
				return true;
			}
		});
		leftRRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
				return true;
			}
		});
		leftRUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
				return true;
			}
		});
		leftRDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
				return true;
			}
		});
		rightUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
				return true;
			}
		});
		rightDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
				return true;
			}
		});
		rightLLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
				return true;
			}
		});
		rightLRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
				return true;
			}
		});
		rightLUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
				return true;
			}
		});
		rightLDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
				return true;
			}
		});
	}

	/**
	 * Drives one classic-control button while it is held. ACTION_DOWN starts a worker thread that
	 * writes the channel value every 100 ms. ACTION_UP or ACTION_CANCEL clears longPress, which
	 * ends that loop on its next pass, and puts the touched channels back to 128.
	 */
	private void LongTouchSendCmd(final Activity activity, final int cmd, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				longPress = true;
				classicalSend = true;
				// Each ACTION_DOWN starts its own thread, and only the latest press's thread writes.
				longTouchThread = new Thread() {
					@Override
					public void run() {
						super.run();
						// The loop only leaves through the break in the else branch, so longPress
						// going false, or a newer press, is what stops the thread. classicalSend is
						// never cleared in this method.
						while (classicalSend) {
							if (longPress && longTouchThread == this) {
								// Values by code: 0 writes throttle 255, 1 throttle 0, 2 channel 1
								// to channel2, 3 channel 1 to channel1, 4 channel 2 to channel1, 5
								// channel 2 to channel2; with 192 and 64, code 3 writes 192.
								switch (cmd) {
									case 0:
										protocol1.setChannel3(255);
										break;
									case 1:
										protocol1.setChannel3(0);
										break;
									case 2:
										protocol1.setChannel1(channel2);
										break;
									case 3:
										protocol1.setChannel1(channel1);
										break;
									case 4:
										protocol1.setChannel2(channel1);
										break;
									case 5:
										protocol1.setChannel2(channel2);
										break;

								}
								SystemClock.sleep(100);
							} else {
								// A release between the check above and the write left this
								// command in place: with no button held its channels go back to
								// 128 here as well.
								if (!longPress) {
									if ((cmd == 0) || (cmd == 1)) {
										protocol1.setChannel3(128);
									} else {
										protocol1.setChannel1(128);
										protocol1.setChannel2(128);
									}
								}
								if (rightmode) {
									manualView.setLeftRudderPoint(new Point(128, 128));
								} else {
									manualView.setRightRudderPoint(new Point(128, 128));
								}
								break;
							}
						}
					}
				};
				longTouchThread.start();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// Release: the press thread stops on its next pass; the channels and drawn stick
				// go back to 128 and every button's image is reset.
				longPress = false;

				if ((cmd == 0) || (cmd == 1)) {
					protocol1.setChannel3(128);
				} else {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				}

				if (rightmode) {
					manualView.setLeftRudderPoint(new Point(128, 128));
				} else {
					manualView.setRightRudderPoint(new Point(128, 128));
				}
				leftUp.setBackgroundResource(R.drawable.btn_on1);
				leftDown.setBackgroundResource(R.drawable.btn_under_the1);
				leftRLeft.setBackgroundResource(R.drawable.btn_left);
				leftRRight.setBackgroundResource(R.drawable.btn_right);
				leftRUp.setBackgroundResource(R.drawable.btn_on2);
				leftRDown.setBackgroundResource(R.drawable.btn_under_the);
				rightUp.setBackgroundResource(R.drawable.btn_on1);
				rightDown.setBackgroundResource(R.drawable.btn_under_the1);
				rightLLeft.setBackgroundResource(R.drawable.btn_left);
				rightLRight.setBackgroundResource(R.drawable.btn_right);
				rightLUp.setBackgroundResource(R.drawable.btn_on2);
				rightLDown.setBackgroundResource(R.drawable.btn_under_the);
				break;
		}
	}

	/**
	 * Toggles tilt control. Turning on shows the tilt stick view and trims and turns on live
	 * sending; turning off goes back to the sticks. The stick's motion press follows the toggle.
	 */
	@OnClick(R.id.con_zhongli)
	void manualBtnClick(View view) {
		isMotion = !isMotion;
		if (isMotion) {
			zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
			if (operationgMode != 1) {
				isManual = true;
				setZhongli();
				hideFlyMode();
				rocker_hide.setVisibility(View.GONE);
				topRudder.setVisibility(View.VISIBLE);
				rl_manual.setVisibility(View.VISIBLE);
				manualView.setVisibility(View.VISIBLE);
				manualView.setRight(rightmode);
				manualView.setMotion(true);
				con_stop.setVisibility(View.VISIBLE);
				if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
					ll_trim.setVisibility(View.VISIBLE);
					trim1.setVisibility(View.VISIBLE);
					trim2.setVisibility(View.VISIBLE);
					trim3.setVisibility(View.VISIBLE);
				}
				isRoker = true;
				isRokerSend = true;
				con_rockercon.setImageResource(R.mipmap.off);
			} else {
				rokerOn();
				isManual = true;
				setZhongli();
			}
		} else {
			isManual = false;
			setZhongli();
			manualView.setMotion(false);
			rokerOn();
			zhongliBtn.setImageResource(R.mipmap.bg_motion);
		}
		manualView.setMotionPress(isMotion);
	}

	/**
	 * Flips isManual and passes the old value to the sensor view; going back to manual centres the
	 * drawn stick.
	 */
	private void setZhongli() {
		if (isManual) {
			motionView.setGrayFlagr(isManual);
			isManual = false;
		} else {
			motionView.setGrayFlagr(isManual);
			isManual = true;
			if (rightmode) {
				manualView.setLeftRudderPoint(new Point(128, 128));
			} else {
				manualView.setRightRudderPoint(new Point(128, 128));
			}
		}
		Dbug.i("HDManualCtrlActivityTAG", "isManual" + isManual);
	}

	/**
	 * Applies the saved mode on resume: flight stops all detection; master needs storage
	 * permission, then starts face detection and shows the box after 1.5 s.
	 */
	public void showMode() {
		if (flightMode) {
			protocol1.setFollow(false);
			protocolHuiYuan.setFollow(false);
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionFace = false;
			mDetectionHand = false;
			followPalm = false;
			palmVideo = false;
			mRectView.setVisibility(View.GONE);
			initOpencvMode(2);
			mode_layout.setImageResource(R.mipmap.btn_flight_mode);
			onText.setText(R.string.on);
			modeText.setText(R.string.flight_mode);
			manualViewInit();

		} else {
			if (!requestPermissions2()) {//如无权限直接返回
				return;
			}
			menuShow = false;
			hideMenu();
			hideFlyMode();
			mRectView.setLines(false);
			con_music.setVisibility(View.GONE);
			btn_speed.setVisibility(View.INVISIBLE);
			palmVideo = false;
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionHand = false;
			followFaceMode = false;
			mode_layout.setImageResource(R.mipmap.btn_master_mode);
			modeText.setText(R.string.master_mode);
			onText.setText(R.string.on);
			initOpencvMode(1);

			mHandler.sendEmptyMessageDelayed(24, 1500);
			startDecode();
			startDetectionFace();
		}
	}

	/**
	 * Stores the flight preference.
	 */
	private void setEditor(boolean flight) {
		editor.putBoolean("flight", flight);
		editor.commit();
	}

	/**
	 * Reads the saved layout: flight mode (default true), right hand, operating mode (default 2),
	 * hold, language, saveparam and roll visibility.
	 */
	private void getEditor() {
		SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		flightMode = sharedPreferences.getBoolean("flight", true);
		flyMode = flightMode;//恢复记录的操作模式
		rightmode = sharedPreferences.getBoolean("right", false);
		operationgMode = sharedPreferences.getInt("operateMode", 2);
		isHold = sharedPreferences.getBoolean("hold_mode", false);
		languageMode = sharedPreferences.getInt("languageMode", AppUtils.getAppLanguage());
		issave = sharedPreferences.getBoolean("saveparam", false);
		isRollShow = sharedPreferences.getBoolean("roll_mode", false);
	}

	/**
	 * Shows the tip for the layout and hides it after 4 s through message 29.
	 */
	private void visibleTip() {
		con_tips.setVisibility(View.VISIBLE);
		if (operationgMode == 0) {
			tip_image1.setImageResource(R.mipmap.tips_top);
			tip_text1.setText(R.string.tips1);
		} else if (operationgMode == 1) {
			tip_image1.setImageResource(R.mipmap.tips_top);
			tip_text1.setText(R.string.tips1);
			tip_text3.setVisibility(View.VISIBLE);
		} else if (operationgMode == 2) {
			tip_text1.setVisibility(View.GONE);
			tip_image1.setVisibility(View.GONE);
		} else if (operationgMode == 3) {
			tip_image1.setImageResource(R.mipmap.tips_top3);
			tip_text1.setText(R.string.tips4);
		}
		mHandler.sendEmptyMessageDelayed(29, 4000);
	}

	/**
	 * Wires the trim buttons and, when saveparam is on, restores their positions, default 128.
	 */
	private void setTrim() {
		trim1.onClickEvent(trim1CB);
		trim2.onClickEvent(trim2CB);
		trim3.onClickEvent(trim3CB);
		trim4.onClickEvent(trim4CB);
		SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
		if (issave) {
			if (trim1 != null) {
				// right-hand mode swaps the keys, as trim1CB and trim2CB save them
				trim1.setPosition(sharedPreferences.getInt(rightmode ? "trim2" : "trim1", 128));
				trim2.setPosition(sharedPreferences.getInt(rightmode ? "trim1" : "trim2", 128));
				trim3.setPosition(sharedPreferences.getInt("trim4", 128));
				trim4.setPosition(sharedPreferences.getInt("trim4", 128));
			}
		}
		if (rightmode) {
			manualView.setRight(true);
		}
	}

	/**
	 * Shows the extra menu: camera switch and fix only with a rear view, roll only without one and
	 * when enabled, and the follow, panorama, gesture and obstacle buttons per application flags.
	 */
	private void showMenu() {
		if (mApplication.getDeviceSettingInfo().isExistRearView()) {
			switchCamera.setVisibility(View.VISIBLE);
			rollView.setVisibility(View.GONE);
			if (hasFix) {
				con_fix.setVisibility(View.VISIBLE);
			}
		} else {
			if (isRollShow) {
				rollView.setVisibility(View.VISIBLE);
			}
		}
		zhongliBtn.setVisibility(View.VISIBLE);
		ptz_layout.setVisibility(View.INVISIBLE);
		vr.setVisibility(View.VISIBLE);
		onhead.setVisibility(View.VISIBLE);
		con_return.setVisibility(View.VISIBLE);
		hd_con_rev.setVisibility(View.VISIBLE);
		con_drawline.setVisibility(View.VISIBLE);
		if (mApplication.isBodyFollowShow) {
			con_body.setVisibility(View.VISIBLE);
		}
		if (mApplication.isPalmFollowShow) {
			palm_follow.setVisibility(View.VISIBLE);
		}
		if (mApplication.isPanoShow) {
			con_panorama.setVisibility(View.VISIBLE);
		}
		if (mApplication.isGestureShow) {
			open_palmVideo.setVisibility(View.VISIBLE);
		}
		if (mApplication.isBzShow) {
			con_bizhang.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the extra menu and shows the PTZ area again.
	 */
	private void hideMenu() {
		menuShow = false;
		con_panorama.setVisibility(View.GONE);
		open_palmVideo.setVisibility(View.GONE);
		con_fix.setVisibility(View.GONE);
		con_body.setVisibility(View.GONE);
		switchCamera.setVisibility(View.GONE);
		rollView.setVisibility(View.GONE);
		rollView.setVisibility(View.GONE);

		zhongliBtn.setVisibility(View.GONE);

		vr.setVisibility(View.GONE);
		onhead.setVisibility(View.GONE);
		con_return.setVisibility(View.GONE);
		palm_follow.setVisibility(View.GONE);
		hd_con_rev.setVisibility(View.GONE);
		con_drawline.setVisibility(View.GONE);
		choose_hd.setVisibility(View.GONE);
		ptz_layout.setVisibility(View.VISIBLE);
		con_bizhang.setVisibility(View.GONE);
	}

	/**
	 * Wires all control inputs once from onCreate; floating sticks only for mode 3.
	 */
	private void initFlyMode() {
		manualViewInit();
		motionViewInit();
		initClassicalBtn();
		topRudderInit();
		if (operationgMode == 3) {
			hideRockerInit();
		}
	}

	/**
	 * Shows the controls for operationgMode; mode 1 switches tilt on 500 ms later when isManual.
	 */
	private void showFlyMode() {
		if (flyMode) {
			con_face.setVisibility(View.GONE);
		}
		if (!isRoker) {
			isRoker = true;
			rokerOn();
		}
		if (operationgMode == 0) {
			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.VISIBLE);
			rl_manual.setVisibility(View.INVISIBLE);
			manualView.setVisibility(View.INVISIBLE);
			if (rightmode) {
				rightClassicLeft.setVisibility(View.VISIBLE);
				rightClassicRight.setVisibility(View.VISIBLE);
			} else {
				classicLeft.setVisibility(View.VISIBLE);
				classicRight.setVisibility(View.VISIBLE);
			}
		} else if (operationgMode == 1) {

			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.VISIBLE);
			rl_manual.setVisibility(View.VISIBLE);
			manualView.setVisibility(View.VISIBLE);
			manualView.setRight(rightmode);
			manualView.setMotion(true);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isManual) {
						setZhongli();
						isRokerSend = true;
					}
				}
			}, 500);
		} else if (operationgMode == 2) {
			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.INVISIBLE);
			rl_manual.setVisibility(View.VISIBLE);
			manualView.setVisibility(View.VISIBLE);
		} else if (operationgMode == 3) {
			rl_manual.setVisibility(View.INVISIBLE);
			manualView.setVisibility(View.INVISIBLE);
			topRudder.setVisibility(View.INVISIBLE);
			hide_layout.setVisibility(View.VISIBLE);
			rocker_hide.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Hides all controls, stops classic button threads and resets icons when hand detection is
     * off.
     */
    private void hideFlyMode() {
        classicalSend = false;
        if (!mDetectionHand) {
            con_face.setImageResource(R.mipmap.bg_body);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        }
        if (isRoker) {
            isRoker = false;
            rokerOff();
        }
        rl_manual.setVisibility(View.INVISIBLE);
        manualView.setVisibility(View.INVISIBLE);

        if (operationgMode == 0) {
            topRudder.setVisibility(View.INVISIBLE);

            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
            classicLeft.setVisibility(View.GONE);
            classicRight.setVisibility(View.GONE);
        } else if (operationgMode == 1) {
            topRudder.setVisibility(View.INVISIBLE);
            manualView.setMotion(false);
        } else if (operationgMode == 2) {
            topRudder.setVisibility(View.INVISIBLE);
        } else if (operationgMode == 3) {
            topRudder.setVisibility(View.INVISIBLE);
            rocker_hide.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flips the camera type and opens the stream.
     */
    public void fun_switchCamera() {
        int newValue = mApplication.getDeviceSettingInfo().getCameraType() == 0 ? 1 : 0;
        mApplication.getDeviceSettingInfo().setCameraType(newValue);
        Dbug.e("HDManualCtrlActivityTAG", "openrts==");
        openRTS(4);
    }

    /**
     * Motion-ready state of the stick the tilt drives: left in right-hand mode, right otherwise.
     */
    public boolean getMotionReady() {
        if (rightmode) {
            return manualView.getLeftMotionReady();
        } else {
            return manualView.getRightMotionReady();
        }
    }

    /**
     * Hides the camera switch button on the UI thread when the device has no rear view.
     */
    private void syncRearCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                    switchCamera.setVisibility(View.GONE);
                }
            }
        });
    }

    private void selsectMusic(View view) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * Adds a local file to the recorded video or snapshot list and tells the media scanner.
     */
    private void pushData(boolean isVideo, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
        FileInfo info = new FileInfo(file.getName(), path, isVideo, file.length(), createTime, 1, false, 1);
        if (isVideo) {
            // Duration in whole seconds from VideoUitls' ms; the scanner is notified as video/mp4
            // for both kinds.
            info.setDuration((int) VideoUitls.getDuration(info.getPath()) / 1000);
            MainApplication.getApplication().record_list.add(info);
        } else {
            MainApplication.getApplication().snapshot_list.add(info);
        }
        FileUtil.notifyUpdate(this, new File(path), "video/mp4");
    }

    /**
     * Merges the recording at oldVideoUrl with the song into a new REC_ file; the VideoManager
     * callback later hides the waiting text and allows recording again.
     */
    private void mergeLocationVideo(Song song) {
        String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputPath, false);
    }

    /**
     * Converts a video into a new ...1080P.mp4 file, blocking new recordings until the callback.
     */
    private void videoChangeResolutionRatio(String videoPath) {
        String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(videoPath, outputPath);
    }

    /**
     * Saves a video URI into a new ...dp.mp4 file in DCIM.
     */
    private void saveVideoToMP4(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri uri = Uri.parse(videoUrl);
            String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "dp.mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, outputPath);
        }
    }

    /**
     * Click router for many buttons; several need online mode or refuse while detection, drawing,
     * VR or recording is active.
     */
    @OnClick({R.id.con_file, R.id.con_file1, R.id.con_filter, R.id.ptz, R.id.con_rotate, R.id.con_panorama, R.id.con_music, R.id.test, R.id.test2, R.id.con_music_select, R.id.iv_music_del, R.id.iv_add_music, R.id.tv_music_name, R.id.con_hide, R.id.know, R.id.know1, R.id.con_bizhang, R.id.con_body, R.id.choose_hd, R.id.con_return_control})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.con_file:
            case R.id.con_file1:
                openAlbum(v);
                break;
            case R.id.ptz: {
                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                if (followPalm || mDetectionHand || mDetectionFace) {
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                showPtz();
                break;
            }
            case R.id.con_music_select:
                // A selected song falls through to the delete case, so this button removes the
                // song.
                if (!selectedMusic) {
                    return;
                }
            case R.id.iv_music_del:
                if (canRecord) {
                    showOrHideSelectedMuisc(false);
                }
                break;
            case R.id.test:
                // Test button: device photo without download.
                takePho = false;
                ClientManager.getClient().tryToTakePhoto(sendResponse);
                break;
            case R.id.test2: {
                String recordPath = PathUtil.LOG_PATH + "/T" + System.currentTimeMillis() + ".mp4";
                String testVideoPath = PathUtil.LOG_PATH + File.separator + "test.mp4";
                Uri uri = Uri.parse(PathUtil.LOG_PATH + File.separator + "test.jpg");
                String logcontent = editText.getText().toString();
                break;
            }
            case R.id.iv_add_music:
            case R.id.tv_music_name:
                selsectMusic(null);
                break;
            case R.id.con_filter:
                if (!MainApplication.hasReadPixel) {
                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                // Filter dialog: a non-zero filter sets isFilter and is applied to both players.
                new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
                    @Override
                    public void onFilteSuccess(int number) {
                        filterNumber = number;
                        if (filterNumber != 0) {
                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                            isFilter = true;
                        } else {
                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                            isFilter = false;
                        }
                        mStreamView1.setFilter(filterNumber);
                        mStreamView.setFilter(filterNumber);
                    }

                    @Override
                    public void onSplitSuccess(int number) {
                        splitNumber = number;
                    }
                }).show();
                break;
            case R.id.con_body:
                setMode(null);
                break;
            case R.id.con_hide:
                rockercon(null);
                if (!isRoker) {
                    con_hide.setBackgroundResource(R.mipmap.mv_game);
                } else {
                    con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
                }
                break;
            case R.id.con_rotate:
                if (!MainApplication.hasReadPixel) {
                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                setRotate();
                break;
            case R.id.know:
            case R.id.know1:
                mHandler.removeMessages(29);
                mHandler.sendEmptyMessage(29);
                break;
            case R.id.con_return_control:
                returnCtrl();
                break;
            case R.id.con_music:
                //stream的宽度
                if (MainApplication.STREAM_SIZE == 1920) {
                    ToastUtils.show(R.string.nosupport);
                    return;
                }
                if (followPalm || mDetectionHand || mDetectionFace) {
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                if (drawline) {
                    ToastUtils.show(R.string.lineMode);
                    return;
                }
                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                if (isRecordPrepared) {
                    return;
                }
                isMVMode = true;
                visibleMusic(true);
                break;
            case R.id.choose_hd:
                to1080P = !to1080P;
                if (to1080P) {
                    choose_hd.setImageResource(R.mipmap.hd_1080p_press);
                } else {
                    choose_hd.setImageResource(R.mipmap.hd_720p);
                }
                break;
            case R.id.con_bizhang:
                if (mBiZhang) {
                    mDetectionFace = false;
                    decodecRunning = false;
                    mAvcDecoder.stopDecode();
                    mDetectionHand = false;
                    followPalm = false;
                    palmVideo = false;
                    mBiZhang = false;
                    mIsBiZhang = false;
                    con_bizhang.setImageResource(R.mipmap.bizhang);
                    tip_bizhang.setVisibility(View.GONE);
                } else {
                    decodecRunning = false;
                    mDetectionHand = false;
                    followFaceMode = false;
                    palmVideo = false;
                    startDecode();
                    startDetectionBiZhang();
                    con_bizhang.setImageResource(R.mipmap.bizhang_pre);
                }
                break;

            case R.id.con_panorama:
                if (!online) {
                    return;
                }
                if (isFix) {
                    return;
                }
                if (isVr) {
                    return;
                }
                if (isVga) {
                    return;
                }
                // Refused while a previous panorama is still collecting.
                if (panoN > 0) {
                    return;
                }
                if (AppUtils.isFastDoubleClick(1000)) {
                    return;
                }
                final EditDialog dialog = new EditDialog(this);
                dialog.setOnclickListener(getString(R.string.cancel), getString(R.string.submit), new EditDialog.OnclickListener() {
                    @Override
                    public void onNoClick() {
                        isPanorama = false;
                    }

                    @Override
                    public void onYesClick(String s) {
                        sendHandler.post(rcRunnable);
                        isPanorama = true;
                        if (isPanorama) {
                            initVideoC();
                            mVideoCapture.setPano(true);
                            if (s.isEmpty()) {
                                s = "25";
                            }
                            // Empty input counts as 25; the value plus 150 is the turning speed,
                            // so 25 gives 175.
                            panoSpeed = Integer.parseInt(s) + 150;
                            mHandler.sendEmptyMessage(35);
                            ToastUtils.show(R.string.pano_tip);
                            showDownload(15);
                        } else {
                            if (mVideoCapture != null) {
                                mVideoCapture.setPano(false);
                            }
                            OpencvStitcher.stitchImageRelease();
                        }
                        Dbug.i("ggppptime", "onYesClick" + s + " , " + panoSpeed);
                    }
                });
                dialog.setTitle(getString(R.string.pano_camera));
                dialog.setMessage("0 - 50");
                dialog.setDefaultNum("25");
                dialog.setRange(0, 50);
                dialog.show();
                break;
        }
    }

    /**
     * 接收录像混音合成的回调
     */
    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
        // Merge finished: when the merged file exists it replaces the original; the output path is
        // published too.
        Dbug.i("rxffmpeg", "composeVideoUrl= " + composeVideoUrl + " -outputVideoUrl= " + outputVideoUrl);
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (composeVideoUrl != null) {
            File file = new File(composeVideoUrl);
            if (file.isFile()) {//有混音的视频文件
                FileUtil.deleteFileWithPath(oldVideoUrl);
                pushData(true, composeVideoUrl);
            }
        }
        pushData(true, outputVideoUrl);
    }

    /**
     * Merge failed: the original recording is kept and published.
     */
    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        pushData(true, oldVideoUrl);
    }

    /**
     * 设置选择音乐的ui显隐变化
     */
    private void showOrHideSelectedMuisc(boolean selected) {
        // Applies or clears the song choice, refused during recording. The limit is the song
        // length, shortened by 15 s over 100 s: a 180 s song allows 165 s.
        if (isRecordPrepared) {
            return;
        }
        if (selected) {
            if (song == null) {
                return;
            }
            selectedMusic = true;
            MAX_VID_DURATION = song.duration;
            if (MAX_VID_DURATION > 100 * 1000) {
                MAX_VID_DURATION = MAX_VID_DURATION - 15 * 1000;
            }
            tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
            tvMusicName.setSelected(true);
            ivAddMusic.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            ivMusicDel.setVisibility(View.VISIBLE);
        } else {
            selectedMusic = false;
            tvMusicName.setText(R.string.select_music);
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    /**
     * Countdown for MAX_VID_DURATION, ticking each second.
     */
    private void startTimer() {
        if (mCountdown == null) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void cancelTimer() {
        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    /**
     * 选择音乐 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 returns the chosen song.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10086:
                    if (data != null && data.getParcelableExtra("data") != null) {
                        song = data.getParcelableExtra("data");
                        showOrHideSelectedMuisc(true);
                    }
                    break;
            }
        }
    }

    /**
     * Queues the device photo for download unless a te file already exists; then the existing
     * downloads are opened in a viewer instead.
     */
    private void download(FileInfo info) {
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        }
        String path = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName("te");
        if (!AppUtils.checkFileExist(path)) {
            selectedList.add(info);
            fileOp = 163;
            // Adding is no result: the new item starts only when nothing else is queued, with no
            // failure counted, and each download result (message 83) moves the queue on.
            if (selectedList.size() == 1) {
                handlerTaskList(false);
                retryNum = 0;
            }
        } else {
            ArrayList<String> pathList = new ArrayList<String>();
            for (FileInfo tmp : photoInfoList) {
                if (tmp == null)
                    continue;
                String localPath = downloadDir + File.separator + AppUtils.getDownloadFilename(tmp);
                if (AppUtils.checkFileExist(localPath)) {
                    pathList.add(localPath);
                }
            }
            int pos = pathList.indexOf(path);
            if (pathList.size() > 0) {
                Intent intent = new Intent(this, GenericActivity.class);
                intent.putExtra("key_fragment_tag", 7);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path_list", pathList);
                bundle.putInt("position", pos);
                bundle.putBoolean("uri_state", false);
                intent.putExtra("key_data", bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Moves the download queue: success removes the head and resets retries; failure retries and
     * drops the head on the third failure. The next head, if any, starts on photoTask.
     */
    private void handlerTaskList(boolean result) {
        if (photoTask == null || photoTask.isInterrupted()) {
            Dbug.i("handlerTask", "handlerTaskList-null: ");
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        if (selectedList != null) {
            FileInfo tmpInfo = null;
            int count = selectedList.size();
            if (result) {
                if (count > 0) {
                    tmpInfo = selectedList.remove(0);
                    if (fileOp == MediaTaskInfo.OP_DELETE) {
                        updateDeleteUI(tmpInfo);
                    }
                }
                retryNum = 0;
            } else {
                retryNum++;
                if (retryNum > 2) {
                    retryNum = 0;
                    if (count > 0) {
                        selectedList.remove(0);
                    }
                }
            }
            if (selectedList.size() > 0) {
                setSelectNum(selectedList.size());
                tmpInfo = selectedList.get(0);
                if (tmpInfo != null && photoTask != null) {
                    MediaTaskInfo info = new MediaTaskInfo();
                    info.setInfo(tmpInfo);
                    info.setOp(fileOp);
                    photoTask.tryToStartTask(info);
                }
            } else {
                setSelectNum(selectedList.size());
            }
        }
    }

    /**
     * Clears mUIHandler's queue and requests a garbage collection.
     */
    public void release() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        System.gc();
    }

    /**
     * Builds the waiting dialog once, updates its text and shows it when hidden.
     */
    private void showWaitingDialog(String info) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog();
            waitingDialog.setCancelable(false);
            waitingDialog.setNotifyContent(info);
            waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
                @Override
                public void onCancelDialog() {
                }
            });
        }
        if (!TextUtils.isEmpty(info)) {
            waitingDialog.updateNotifyContent(info);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.showToastShort("wait_dialog");
        }
    }

    /**
     * Deletes the partial file of the current download.
     */
    private void cancelLoading() {
        if (selectedList != null && selectedList.size() > 0) {
            FileInfo tmpInfo = selectedList.get(0);
            if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(tmpInfo), "Download", null);
            }
            String localPath = downloadDir + File.separator + AppUtils.getDownloadFilename(tmpInfo);
            if (AppUtils.checkFileExist(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Leaves MV mode: master mode, palm follow and recording stopped, filters, music and rotation
     * cleared, normal controls shown.
     */
    private void returnCtrl() {
        if (!flyMode) {
            setMode(null);
        }
        if (followPalm) {//取消跟随状态
            setPalmFollow(null);
        }
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
        }

        cancelMusicFun();
        visibleMusic(false);
    }

    /**
     * Undoes rotate mode and filters and clears the song.
     */
    private void cancelMusicFun() {
        if (isRotate) {//旋转状态
            isRotate = false;
            mStreamView1.setSize(1.0f, 1.0f);
            scaleWidth = 1.0f;
            videoScale = scaleWidth;

            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);

        }
        isMVMode = false;
        isFilter = false;
        showOrHideSelectedMuisc(false);
        filterNumber = 0;
        splitNumber = 0;
        mStreamView1.setFilter(filterNumber);
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
    }

    /**
     * Toggles PTZ: 3x zoom with the pan stick, or back to 1x.
     */
    private void showPtz() {
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = 0.0f;
            rudderLessY = 0.0f;
            setScaleOfIjk(3.0f);
            ptz_picture.setVisibility(View.VISIBLE);
            tranRudder.setVisibility(View.VISIBLE);
        } else {
            setScaleOfIjk(1.0f);
            ptz_picture.setVisibility(View.INVISIBLE);
            tranRudder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles rotate mode: hides sticks, shows the tip once after 3 s and resets the view; turning
     * off resets rotation and zoom.
     */
    private void setRotate() {
        isRotate = !isRotate;
        if (isRotate) {//设置旋转时间
            if (isRoker) {
                isRoker = false;
                rokerOff();
                con_hide.setBackgroundResource(R.mipmap.mv_game);
            }
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
            if (firstRotate) {
                firstRotate = false;
                mHandler.sendEmptyMessageDelayed(29, 3000);
            }
            resetRS();
        } else {
            mStreamView1.setSize(1.0f, 1.0f);
            scaleWidth = 1.0f;
            videoScale = scaleWidth;

            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }
    }

    private void startGpsUdp() {
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
            clientGPS.setUpdate(false);
        }
        if (ClientManager.getClient().isConnected() || CommandHub.getInstance().isActive()) {
            try {
                // The GPS UDP link only starts while the family's link (the HD camera client or
                // the other family's CommandHub) is up, and the first control packet is posted
                // 200 ms later.
                clientGPS.startGpsUdp(40);
                clientGPS.resume();
                sendHandler.postDelayed(rcRunnable, 200);
            } catch (Exception e) {
                Dbug.e("HDManualCtrlActivityTAG", "startGpsUdp: " + e);
            }
        }
    }

    /**
     * Stops the GPS client, removes its listeners and drops it.
     */
    private void closeGpsUdp() {
        if (clientGPS != null) {
            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);
            clientGPS.releaseListener();
            clientGPS = null;
        }
    }

    /**
     * Parses one remote packet, then any packet joined after it. Byte 3 is the command: 0x64
     * carries verification and the receiver id, 0x65 plane data, 0x66 calibration keys, 0xA0 photo
     * and video keys.
     */
    private void unpackRXData(byte[] packet) {
        if (packet == null || packet.length < 7) {
            return;
        }
        int cmd = BufChangeHex.byteToInt(packet[3]);
        int androidKey;
        switch (cmd) {
            case 0x64://100
                if (packet.length < 18) {
                    break;
                }
                // Byte 4 of 0x10 marks verified and copies bytes 14–17 as the receiver id; either
                // way initialisation and normal commands are turned off.
                int data = packet[4];
                if (data == 0x10) {
                    protocolGPS.verify = true;

                    protocolGPS.rxID0 = packet[14];
                    protocolGPS.rxID1 = packet[15];
                    protocolGPS.rxID2 = packet[16];
                    protocolGPS.rxID3 = packet[17];
                    Dbug.i("ReceiveDataGps0", "onGpsResult:0x64 100  true");
                } else {
                    protocolGPS.verify = false;
                    Dbug.i("ReceiveDataGps0", "onGpsResult:0x64 100  false");
                }

                int hw_Version = BufChangeHex.byteToInt(packet[7], packet[6]);
                int checkSum_Version = BufChangeHex.byteToInt(packet[9], packet[8]);
                int sw_devVersion = BufChangeHex.byteToInt(packet[11], packet[10]);
                String sw = BufChangeHex.toHex(new byte[]{packet[13], packet[12], packet[11],
                        packet[10]});
                Dbug.i("ReceiveDataGps0", "hw_Version= " + hw_Version + ",checkSum_Version= " + checkSum_Version + ",sw_devVersion= " + sw_devVersion + " ,sw= " + sw);

                protocolGPS.needInitialized = false;
                protocolGPS.needNormalCmd = false;
                break;
            case 0x66://102
                androidKey = BufChangeHex.byteToInt(packet[6]);
                switch (androidKey) {
                    case 0x10:
                        ToastUtils.show(mApplication.getString(R.string.calibration));
                        break;
                    case 0x11:
                        ToastUtils.show(mApplication.getString(R.string.calibration_success));
                        break;
                    case 0x12:
                        ToastUtils.show(mApplication.getString(R.string.calibration_fail));
                        break;
                    case 0x20:
                        break;
                    case 0x21:
                        break;
                    case 0x22:
                        break;
                    case 0x23:
                        break;
                    case 0x24:
                        break;
                    case 0x25:
                        break;
                    case 0x26:
                        break;
                    case 0x27:
                        break;
                    case 0x30:
                        break;
                    case 0x31:
                        break;
                    case 0x32:
                        break;
                    case 0x40:
                        break;
                    case 0x81:
                        break;
                    case 0x82:
                        break;
                    case 0x83:
                        break;
                    case 0x84:
                        break;
                    case 0x85:
                        break;
                    case 0x86:
                        break;
                    case 0x87:
                        break;
                    case 0x88:
                        break;
                    case 0x89:
                        break;
                    case 0x8A:
                        break;
                    case 0x8B:
                        break;
                }

                Dbug.i("ReceiveDataGps0", "onGpsResult:0x66 ");
                break;
            case 0x65://101
                protocolGPS.needInitialized = false;
                protocolGPS.setPlaneData(packet);
                break;
            case 0x6B:
                Dbug.i("ReceiveDataGps0", "onGpsResult:0x6B ");
                break;
            case 0x6C:
                break;
            case 0x6D:
                Dbug.i("ReceiveDataGps0", "onGpsResult:0x6D ");
                break;
            case 0x6E:
                Dbug.i("ReceiveDataGps0", "onGpsResult:0x6E ");
                break;
            case 0x70:
                Dbug.i("ReceiveDataGps0", "onGpsResult:0x70 ");
                break;
            case 0x71:
                androidKey = BufChangeHex.byteToInt(packet[6]);
                break;
            case 0xA0:
                // 0xA0 keys: 1 photo, 2 start recording when idle, 4 stop when running.
                androidKey = BufChangeHex.byteToInt(packet[6]);
                switch (androidKey) {
                    case 0x01:
                        takePhoto(null);
                        break;
                    case 0x02:
                        if (!isRecordPrepared) {
                            takeVideo(null);
                        }
                        break;
                    case 0x03:
                        break;
                    case 0x04:
                        if (isRecordPrepared) {
                            takeVideo(null);
                        }
                        break;
                    case 0x05:
                        break;
                    case 0x06:
                        break;
                }
                break;
        }
        // a further packet may follow this one in the same buffer
        int dataLength = BufChangeHex.bytesToInt(new byte[]{packet[5], packet[4]}) + 7;
        // A length result of 10 gives 17; a joined packet is parsed only if bytes 17 and 18 are
        // 0x46 and 0x48 and the buffer is longer than 18, and it is copied from byte 17 on.
        if (dataLength < 7 || dataLength + 1 >= packet.length) {
            return;
        } else {
            byte tail1 = packet[dataLength];
            byte tail2 = packet[dataLength + 1];
            if (tail1 != (byte) 0x46 || tail2 != (byte) 0x48) {
                return;
            } else {
                Dbug.i("HDManualCtrlActivityTAG", "unpack data RX dataLength = " + dataLength);
                byte[] packet2 = new byte[packet.length - dataLength];
                System.arraycopy(packet, dataLength, packet2, 0, packet2.length);
                unpackRXData(packet2);
            }
        }

    }

    /**
     * Records the rendered view: each rendered frame starts mRecordEncoder at the view size on the
     * first one, is fed while recording (twice when behind), and after recording ends the file is
     * stopped and published. Filtered photos are also taken here.
     */
    private void initVideoViewRecord() {
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth,
                videoHeight);
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
            @Override
            public void onError(String message) {
                if (message.contains("failed")) {
                    ToastUtils.show(R.string.recordtip);
                    waitting.setVisibility(View.GONE);
                }

                if (isRecordPrepared) {
                    stopLocalRecording();
                }
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
            }

            @Override
            public void onBuffer(final IntBuffer buf) {

                if (isRecordPrepared) {
                    if (recording == false) {
                        String savePath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                        oldVideoUrl = savePath;
                        mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(savePath, mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight, 12441600, false, null, HDManualCtrlActivity.this));
                        mRecordEncoder.setTextureId(0);
                        recording = mRecordEncoder.isRecording();
                    }
                    int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                    IntBuffer buf2 = buf.duplicate();
                    // A duplicate shares the pixels but has its own position, so the encoder
                    // reading it leaves buf's position alone for the photo code below.
                    mRecordEncoder.frameAvailable(1000 / rate, videoFPS, buf2);
                    videoFPS++;
                    if (videoFPS < secondCount * rate) {
                        mRecordEncoder.frameAvailable(1000 / rate, videoFPS, buf2);
                        videoFPS++;
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onBuffer videoFPS= " + videoFPS);

                } else {
                    if (recording) {
                        mStreamView1.startRecordState(isRecordPrepared);
                        mRecordEncoder.stopRecording();
                        recording = false;

                        if (selectedMusic) {//音乐合成视频
                            if (song != null && song.getPath() != null) {
                                mHandler.removeMessages(28);
                                mHandler.sendEmptyMessageDelayed(28, 1000);
                            } else {
                                pushData(true, oldVideoUrl);
                            }
                        } else {
                            pushData(true, oldVideoUrl);
                        }
                    }
                }

                // A pending filtered photo: the frame becomes a bitmap at the view size, a
                // thumbnail, and a photo at picture size written to the camera folder.
                if (isTakeOnMediaPhoto) {

                    isTakeOnMediaPhoto = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Dbug.i("HDManualCtrlActivityTAG", " 拍照 onBuffer");
                            String localPhotoName = AppUtils.getLocalPhotoName();
                            String photoUrl = AppUtils.getCameraPath() + File.separator + localPhotoName;
                            savePathOfmpeg = photoUrl;
                            Bitmap bitmap = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                            buf.rewind();
                            bitmap.copyPixelsFromBuffer(buf);
                            bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256f, 144f);

                            Bitmap bitmap2;
                            if (isFrontCamera) {
                                bitmap2 = BitmapUtil.adjustBitmapSizeByC(bitmap, MainApplication.PICTURE_WIDTH, MainApplication.PICTURE_HEIGHT, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            } else {
                                bitmap2 = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            }

                            mHandler.sendEmptyMessage(38);

                            if (AppUtils.bitmapToFile(mApplication.getApplicationContext(), bitmap2, photoUrl, localPhotoName, 99)) {
                                if (!bitmap2.isRecycled()) {
                                    bitmap2.recycle();
                                }
                            }
                            System.gc();
                            FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(photoUrl), "image/jpeg");
                        }
                    }).start();
                }
            }

        }, false);
    }

    /**
     * Creates the view encoder once; success publishes or merges the file, failure tells the user
     * and stops recording.
     */
    private void initRecordFBO() {
        if (mRecordEncoder == null) {

            mRecordEncoder = new CameraRecordEncoder2();
            mRecordEncoder.setCallback(new RecordOpenGLCallback() {
                @Override
                public void onSuccess(String savePath) {
                    if (selectedMusic) {
                        if (song != null && song.getPath() != null) {
                            mHandler.removeMessages(28);
                            mHandler.sendEmptyMessageDelayed(28, 1000);
                        } else {
                            pushData(true, savePath);
                        }
                    } else {
                        pushData(true, savePath);
                    }
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tips = getString(R.string.take_video_open_failed);
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                tips += "--" + getString(R.string.request_sdcard_permission);
                            }
                            ToastUtils.show(tips);
                            stopLocalRecording();
                        }
                    });
                }
            });

            recording = mRecordEncoder.isRecording();
        }
    }

    private void setSelectNum(int num) {
    }

    private void showPicture() {
    }

    private void updateDeleteUI(FileInfo info) {
    }

    @Override
    public void onProgress() {

    }

    /**
     * Countdown for music recordings: each tick shows remaining time and elapsed progress, and
     * finishing stops the recording.
     */
    private class Countdown extends CountDownTimer {

        public Countdown(long millis, long countDownInterval) {
            super(millis, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
            tvRecTime.setText(DateUtil.getTime((int) millis));
            // With a 60000 ms limit and 45000 ms left, 15000 ms elapsed shows 15 s and sets
            // frameTotalEnd to 15000 / 40 = 375 at 25 fps.
            int elapsed = (int) (MAX_VID_DURATION - millis);
            musicProgress.setProgress(Math.round(elapsed / 1000f));
            String time = Common.intToTime2(Math.round(elapsed / 1000f));
            frameTotalEnd = elapsed / frameRateTime;
            current_time.setText("" + time);
        }

        @Override
        public void onFinish() {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            // Both branches stop the recording.
            if (isRotate) {
                takeVideo(null);
            } else {
                takeVideo(null);
            }
        }
    }
}

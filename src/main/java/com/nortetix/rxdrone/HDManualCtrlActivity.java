package com.nortetix.rxdrone;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.nortetix.bean.FileInfo;
import com.nortetix.dialog.WaitingDialog;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MicroTrimView;
import com.nortetix.widget.MotionView;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.PathView;
import com.nortetix.widget.RectView;
import com.nortetix.widget.RockerBgView;
import com.nortetix.widget.TranRockerBgView;
import com.nortetix.widget.media.IMediaController;
import com.nortetix.widget.media.component.CameraRecordEncoder2;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.videooperate.bean.Song;
import com.videooperate.utils.VideoManager;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity
        implements IConstant, IActions, VideoManager.Callback {
    /**
     * Starts false, so streaming does not begin in 1080P unless this flag is set.
     */
    private boolean to1080P = false;

    @Bind(R.id.video_layout)
    LinearLayout video_layout;//IJK控件
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;

    /**
     * Fixed at 4 bytes when the object is created.
     */
    byte[] texts = new byte[4];
    private boolean canRecord = true;//是否可以录视频

    /**
     * The response callback has an empty body, so any result code passed to it is dropped.
     */
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };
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
    RockerBgView leftRudder_hide;

    @Bind(R.id.right_layout_hide)
    View right_layout_hide;
    RockerBgView rightRudder_hide;

    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;

    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;

    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;

    @Bind(R.id.choose_hd)
    ImageView choose_hd;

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
     * There is one trim callback for each MicroTrimView, trim1 through trim4, kept in the same
     * order.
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

    private int degreeSelf;
    private float scaleSelf;

    private boolean rightmode;//布局左右手模式
    /**
     * Message codes run in a row from this base: 2560 is video, 2561 photo, 2562 projection, 2563
     * voice and 2564 cyclic save. A new code must not land on 80, 81 or 0x52 (82), which other
     * message codes in this class already use.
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
     * Being static, this reference outlives any one activity instance and is shared by all of
     * them.
     */
    public static MainApplication mApplication;

    /**
     * Digital zoom is kept between SCALE_MIN and SCALE_MAX, that is from 0.2x up to 4.0x. This
     * bound is public, so other classes can read it.
     */
    public static final float SCALE_MAX = 4.0f;//数码变焦比4

    private static final float SCALE_MIN = 0.2f;//数码变焦比最小
    private float pScreenWidth;//屏幕宽度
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
    private float initHeight;//两点距离初始值2
    float scaleWidth;
    float scaleWidthOld;

    private Countdown mCountdown;
    private int operationgMode;
    private int playbackMode;

    private WaitingDialog waitingDialog;

    private int fileOp;

    private List<FileInfo> photoInfoList;
    private List<FileInfo> selectedList;
    private List<FileInfo> dataList;
    private boolean isSelectAll;
    private int revstate;

    private int filterNumber;
    private int splitNumber;
    private float videoScale;
    private float videoAngle;//画面旋转角度
    private int spotNumber;
    private boolean isEditMode;//编辑模式


    private HandlerThread sendThread;
    private Handler sendHandler;
    private Handler workHandler;
    private Handler rcHandler;//rc模拟线程
    private Handler mUIHandler;
    private Handler hRecFlag;
    private Handler hRecTime;

    private boolean isLoading;
    private boolean nohead;//无头模式标志
    private boolean online;

    private boolean isFilter;

    private int videoFPS;
    /**
     * 0x101 (257) and 0x102 (258) only need to differ from each other. Compare them by constant,
     * not by their raw value.
     */
    private static final int MODE_PREVIEW = 0x101;
    private static final int MODE_BROWSE = 0x102;
    private float mBat;//电池电量

    private float cBodyWidth;//画面人体占比

    private float cPalmWidth;//画面手掌占比

    private AvcDecoder mAvcDecoder;

    private Bitmap bmp;
    private Bitmap mBitmap;
    private byte[] aData;

    @Bind(R.id.con_palm)
    ImageView open_palmVideo;

    private double twoPointDistance;
    /**
     * 80, 81 and 0x52 (82) form a second run of message codes. Keep them clear of the 2560-based
     * run so a Handler switch can still tell them apart.
     */
    private static final int MSG_START_TASK = 80;
    private static final int MSG_STOP_TASK = 81;
    private static final int MSG_ADD_TASK = 0x52;
    private ZoomImageThread mZoomImageThread;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    public int MAX_VID_DURATION;

    boolean selectedMusic;
    private boolean isKKDete;
    private boolean firstChoose;
    private boolean firstFollow;
    private boolean isMotion;
    private boolean isHold;
    private long frameTime;
    private int mCount;
    private int secondCount;

    /**
     * These final fields have no initializer, so every constructor must assign each one exactly
     * once or the class will not compile.
     */
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private int firstCenterW;
    private boolean hasFix;
    private boolean chooseFix;

    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;//GPS协议
    private boolean isManual;
    private int languageMode;

    private boolean isIJKPlayerOpen;
    private int mCameraType;//摄像头模式

    private boolean recordSrcData;
    private boolean isCapturePrepared;

    /**
     * 获取帧数的跟新UI
     */
    private TextView tvFPS;
    /**
     * This sizes a 720 x 640 frame at 3 bytes per pixel: 720 * 640 * 3 = 1382400. A larger frame
     * will not fit a buffer of this size.
     */
    private static final int MAX_FRAMEBUF = 1382400;//s360x2 * 640 * 3
    int w_h;
    byte[] pY;
    byte[] pU;
    byte[] pV;
    boolean canStopAvcCodec;

    private IMediaController iMediaController;

    private boolean isOnPause;

    private boolean isHided;
    private boolean isVr;//是否进入VR模式
    private boolean isRoll;

    private boolean followFaceMode;//标签，是否进入跟随模式
    private boolean palmVideo;//手掌视频
    private boolean followPalm;//手掌跟随
    private boolean bFirstFrame_video;

    boolean first_init;
    private int pictureWidth;
    private int pictureHeight;

    private boolean isAdjustResolution;
    private boolean isVga;
    private boolean isRev;
    boolean rtsSuccess;

    private boolean isRecordPrepared;
    private AvcEncoder avcCodec;
    private boolean Recording1;//保存视频标志

    boolean canLand;
    /**
     * These are fields rather than locals, so their values carry over between method calls.
     */
    private int i, j;
    private boolean aWait;

    private int isSpeed;
    private int speed;

    @Bind(R.id.con_palm_follow) ImageView palm_follow;

    /**
     * vPort and aPort are int arrays, so several ports can be held in each.
     */
    int[] vPort;
    int[] aPort;
    int mStep;


    /**
     * Final without an initializer, so it must be set in each constructor. The value cannot change
     * afterwards.
     */
    private final int MSG_NET_RECONNECT;

    /**
     * Final, so this Handler is fixed for the life of the activity and cannot be swapped or
     * re-created.
     */
    private final Handler mHandler;
    private boolean menuShow;

    private boolean isSwitchCamera;

    private UDPClientGPS clientGPS;

    int[] m_handleVideoCodec; //视频解码器句柄
    //解码分辨率等信息
    int[] out_yuv420Size;//调试，解码后YUV420数据期望大小，以视频宽度x视频高度x3计算, 用于确定外部分配的内存大小
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;//调试，存储解码后的YUV420数据
    byte[] temp_yuv420;//调试，存储解码后的YUV420数据

    private Paint mPaint2;
    private RectView mRectView;//显示手势识别结果

    private EditText editText;
    private String msgContent;
    boolean isRegistered;//是否注册 true 注册
    private float mWidthRatio;
    private float mHeightRatio;

    private boolean clickButton;

    private float mHeight;
    private Handler.Callback handlerCallback;


    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mBiZhang;
    private boolean mIsBiZhang;
    private boolean mRefreshData;
    private int mWheelRadius;

    private int retryNum;//rts重连次数
    private double rotationSpeed;
    private double down2CenterDistance;
    private double move2CenterDistance;
    private float rudderLessX;
    private float rudderLessY;

    private IActionListener<StreamInfo> mIActionListener;


    private ExecutorService faceBodyThreadExecutor;
    boolean firstRotate;


    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;
    private int point_num;

    String KEY_SERVICE_CMD;
    private String outputFilePath;
    int biZhangTime;
    int biZhangTimeFalse;

    int type_video;

    boolean Recording;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private BitmapFactory.Options bitmapOptions;
    private Runnable runnable_scale_video;

    private boolean mFirst;//第一次播放
    private int timeR;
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
    private String news;
    String oldVideoUrl;
    private int recordStatus;

    private boolean flightMode;
    private boolean isProjection;
    boolean isRearCamrea;
    private boolean isTakeOnMediaPhoto;

    private long mCurTime;
    private long mExitTime;
    private long mLastTime;

    private ZHThinkjoyGesture mGesture;
    private Mat mMat;
    private Mat mMatGray;
    private BitmapFactory.Options mOptions;

    private float xLeftEvent;
    private float xRightEvent;
    private float yLeftEvent;
    private float yRightEvent;

    /**
     * Final and set once at construction. Any wait that uses it always gets the same duration.
     */
    final long awaitTime;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private boolean rotationSense;
    private boolean scaleSense;
    private Runnable xuanRunnable;

    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    View.OnTouchListener viewTouch;
    private float downX;
    private float downY;
    private boolean resetRotaton;
    private boolean isCanTouch;

    private String color;
    private String colorG;
    private String lastData;
    private List<GestureInfo> mGestureInfos;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    private boolean candete;
    /**
     * LinkedBlockingQueue lets one thread add byte arrays while another takes them without extra
     * locking. Each element is a whole byte array.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;
    private float stopParam;
    private int screenMianji;

    /**
     * Final, so the same listener object is used for both registering and unregistering
     * notifications.
     */
    private final OnNotifyListener onNotifyListener;
    /**
     * Final, so the same receiver object is used for both registering and unregistering. Android
     * needs that same object to unregister it.
     */
    private final BroadcastReceiver mReceiver;

    private boolean isSentOpenRtsCmd;
    boolean b_createSeocket;
    /**
     * This is a second thread-safe byte-array queue, kept separate from mH264List so the two flows
     * do not mix entries.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;

    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    int downTIme;
    int totalTimeD;
    private int downloadSpeed;
    Runnable downloadRunnable;

    private Runnable recTimeThread;
    Runnable recFlagThread;
    private Runnable switchCameraRunnable;

    private boolean flyMode;
    private boolean isFrontCamera;
    private boolean isFix;
    private boolean isRoker;
    private boolean isRokerSend;
    private boolean isRecording;

    private boolean booleanConnect;
    private boolean longPress;
    private int channel1;
    private int channel2;
    private int channel;
    private boolean classicalSend;

    private boolean isPanorama;
    private boolean isPanoramaA;
    int panoN;
    private int panoSpeed;
    private boolean isRotate;
    private boolean isMVMode;
    private boolean isShowPtz;
    boolean takePho;

}

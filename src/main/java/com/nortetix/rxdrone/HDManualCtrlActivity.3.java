package com.nortetix.rxdrone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.Util.PreferencesHelper;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.RenderImageThread;
import com.nortetix.widget.RockerBgView;
import com.opencv.openCVJni;
import com.videooperate.utils.VideoManager;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    int[] m_handleVideoCodec;
    public IjkVideoView mStreamView1;
    @Bind(R.id.con_speed)
    ImageView btn_speed;

    @Bind(R.id.scale_num)
    TextView scale_num;

    private boolean rightmode;
    private MediaScannerConnection mMediaScannerConnection;
    private boolean isRev;
    private boolean flyMode;
    private float mWidthRatio, mHeightRatio;
    private Mat mMatGray;
    public static MainApplication mApplication;

    private HandlerThread sendThread;
    private Handler workHandler;
    private Handler.Callback handlerCallback;
    private final Handler mHandler;
    private Runnable xuanRunnable;
    View.OnTouchListener viewTouch;
    private boolean online;
    private boolean isRoker;
    RockerBgView rightRudder_hide, leftRudder_hide;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;

    float scaleWidth;
    float scaleWidthOld;
    private int operationgMode;

    private float pivotX, pivotY, pivotoldX, pivotoldY;
    private long mCurTime;
    private long mLastTime;
    //左键手势
    private double down2CenterDistance;  // 用于计算第一个点距离中心点距离
    private double move2CenterDistance;  //每一次手移动距中心点的距离
    private int degreeSelf;
    private double rotationSpeed;
    private boolean rotationSense;//旋转方向顺时针认为正向

    private boolean resetRotaton;//是否需要复位旋转状态
    //双指手势
    private double twoPointDistance;
    private float cBodyWidth, cPalmWidth;
    private float pScreenWidth;
    private float initHeight;
    private boolean isRotate;
    private boolean isVr;
    private float videoAngle;
    private int point_num;

    private float xLeftEvent, xRightEvent, yLeftEvent, yRightEvent;
    private int channel1;//协议的横滚
    private int channel2;//协议的俯仰
    private int mWheelRadius;
    private boolean firstChoose;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private Protocol1 protocol1;
    private float videoScale;
    private float downX;
    private float downY;
    private int i;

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
        online = getIntent().getBooleanExtra("online", false);
        Dbug.i("123456", "online == " + online);
        initView();
        visibleView(true);
        setTrim();
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();

        m_handleVideoCodec[0] = -1;

        // Ratios that turn a screen touch into a pixel in the analysed frame. For example, a
        // 1920-wide screen over 640-wide data gives 3.0, so a touch at x=960 maps to column 320 in
        // rectTouch.
        mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
        mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);

        if (MainApplication.isGuangJiao) {
            // On a 1920-wide screen the wide-angle branch gives a body width of 640-128=512 and a
            // palm width of 192-50=142. The other branch gives 640-120=520 and 192.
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
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);
        visibleTip();
        setSpeed(0);
        btn_speed.setImageResource(R.mipmap.btn_speed_30);
        channel1 = 192;
        channel2 = 64;
        tranRudderInit();
        // Maps the VIDEO_SIZE code to a frame size. Any unlisted value falls back to 1280x720, and
        // only the 2048 case clears RenderImageThread.isRev.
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
        // OpenCV takes rows first, so the single-channel 8-bit grey buffer is dataHeight rows by
        // dataWidth columns.
        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        initDecoder();
        initFlyMode();
    }

    /**
     * 权限申请结果回调，读存储权限获准后初始化OpenCV文件
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 111 is the request code sent by requestPermissions2. The results arrive here with
        // grantResults in the same order as permissions, so one index covers both arrays.
        if (requestCode == 111) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // OpenCV files are set up only when read storage is granted. A grant of write
                    // access alone does nothing here.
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
        boolean canRun;
        // Until the stored agreement flag is true, no permission is requested at all and the
        // caller gets false.
        boolean hasAgreedWithAgreement = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("has_agreed_with_agreement", false);
        if (!hasAgreedWithAgreement) {
            ToastUtils.show(R.string.read_policy);
            return false;
        }
        // Only write access is checked, but read access is requested with it. The method returns
        // false while the system dialog is pending, and the outcome comes back through
        // onRequestPermissionsResult.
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

    public void initOpencvMode(int OpenCVMode) {
        // Records that a mode has been chosen before the mode is passed to the native side.
        firstChoose = true;
        openCVJni.SetModel(OpenCVMode);
    }

    private boolean rectTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    // The start point is sent to the tracker only outside fly mode. Touch
                    // coordinates are divided by the ratios to land in data-frame pixels.
                    openCVJni.SetInixy((int) (1.0 * event.getX() / mWidthRatio), (int) (1.0 * event.getY() / mHeightRatio));
                }
                break;
        }
        return true;
    }

    private boolean rudderLTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                if (flyMode && operationgMode == 3) {
                    // A left wheel is placed only where half its radius fits inside the top,
                    // bottom and left edges. The division is integer, so a radius of 101 gives a
                    // margin of 50.
                    if (event.getY() > 1 * mWheelRadius / 2 && event.getY() < MainApplication.screenHeight - 1 * mWheelRadius / 2 && event.getX() > 1 * mWheelRadius / 2) {
                        setLeftWheelPosition(event.getX(), event.getY());
                        // Saves the wheel's top-left corner so later move events are given to the
                        // wheel relative to its own origin.
                        xLeftEvent = event.getX() - mWheelRadius;
                        yLeftEvent = event.getY() - mWheelRadius;
                    }
                }
                break;
            //最后一根手指离开屏幕时会触发此事件
            case MotionEvent.ACTION_UP:
                // Releasing the stick recentres its two channels to 128. rightmode swaps which
                // channel pair the left stick drives, and the right stick mirrors this.
                if (rightmode) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                } else {
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
                leftRudder_hide.setVisibility(View.INVISIBLE);
                break;
            // A second finger going down on the left pad moves the knob the same way a move event
            // does.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
                break;
        }
        return true;
    }

    private boolean rudderRTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                Dbug.i("HDManualCtrlActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode && operationgMode == 3) {
                    // The right wheel needs a two-thirds-radius margin on all four sides.
                    if (event.getY() > 2 * mWheelRadius / 3 && event.getY() < MainApplication.screenHeight - 2 * mWheelRadius / 3 && event.getX() < MainApplication.screenWidth - 2 * mWheelRadius / 3 && event.getX() > 2 * mWheelRadius / 3) {
                        xRightEvent = event.getX() - mWheelRadius;
                        yRightEvent = event.getY() - mWheelRadius;
                        // The x value is shifted by half the screen width before placement. This
                        // places the wheel in the parent's coordinates, on the assumption that
                        // this touch view starts at mid-screen.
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
        switch (event.getActionMasked()) {
            //用户第一次用手指触摸屏幕时会触发此事件，后续的其他手指不会触发此事件
            case MotionEvent.ACTION_DOWN:
                // Any new touch cancels a running flick rotation.
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                // mLastTime keeps the previous press time, so the gap between two presses gives
                // the double-tap test below.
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
                // A flick counts when it lasts under 200 ms and moves vertically more than a third
                // of the screen height (over 360 px on a 1080-high screen). The speed is in pixels
                // per millisecond. For example, 540 px in 150 ms gives 3.6.
                long moveTime = System.currentTimeMillis() - mCurTime;
                double moveDistance = AppUtils.getDistance(event.getY(), downY);
                if (isRotate) {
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
                // The gesture ends by committing the last applied scale and pan offset as the base
                // for the next gesture.
                point_num = 0;
                downX = 0;
                downY = 0;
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
                        // Single-finger zoom in rotate mode: the change in distance from the
                        // screen centre, as a fraction of the screen width, times 6. For example,
                        // moving 160 px further out on a 1920-wide screen adds 0.5 to the scale.
                        double scaleDistance = (move2CenterDistance - down2CenterDistance) / MainApplication.screenWidth;
                        videoScale = (float) (scaleWidth + scaleDistance * 6.0);
                        setScaleOfIjk(videoScale);
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), MainApplication.screenWidth / 2f, MainApplication.screenHeight / 2f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);
                    } else {
                        float _scaleX = downX - event.getX();
                        float _scaleY = downY - event.getY();
                        Dbug.i("lawwingLog", "viewTouch-lessX: " + _scaleX + " y:" + _scaleY);
                        setSelfPivot(_scaleX, _scaleY);
                    }
                } else if (point_num == 2) {
                    // In VR mode, two-finger moves are not consumed. In rotate or rocker mode they
                    // are consumed without zooming.
                    if (isVr) {
                        return false;
                    }
                    if (isRotate || isRoker) {
                        return true;
                    }
                    scale_num.setVisibility(View.VISIBLE);
                    // Pinch zoom adds 3 times the change in finger spacing divided by the view
                    // width. Below 1x the scale is neither applied nor labelled.
                    float scaleCanve = (float) (scaleWidth + 3.0 * (AppUtils.spacing(event) - twoPointDistance) / (mStreamView1.getWidth()));

                    if (scaleCanve >= 1f) {
                        String numString;
                        // The label truncates to one decimal place and is capped at 4.0x. For
                        // example, 2.57 shows as "2.5x".
                        int showNum = (int) (scaleCanve * 10);
                        if (showNum > 40) {
                            showNum = 40;
                        }
                        numString = showNum / 10.0f + "x";
                        scale_num.setText(numString);
                        setScaleOfIjk(scaleCanve);
                    }
                }
                break;
            //有非主要的手指按下时（即用户多点触摸时）
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spacing when the second finger lands is the baseline for the pinch. Zoom
                // restarts from the last committed scale.
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                point_num++;
                break;
            //有非主要的手指松开时（即用户多点触摸时，某个手指离开屏幕时会触发）
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers commits the scale and hides the zoom label, so
                // the next pinch starts from the new value.
                point_num--;
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Double-tap reset: clears the rotation and pan offsets and returns to 1x. resetRotaton tells
     * the following ACTION_UP to snap the orientation.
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

    /**
     * The wheel is laid out as a 2r-by-2r square centred on the touch point.
     */
    private void setLeftWheelPosition(float x, float y) {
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
     * Sets the left and top margins to (x, y), and the right and bottom margins to x plus the
     * view's width and y plus its height.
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

    private void setScaleOfIjk(float scale) {
        // Scales are clamped to the 0.2 to 4.0 range, and the clamped value becomes the committed
        // scale. A NaN fails every comparison and reaches the last branch, which shows 1x.
        if (scale >= 0.2f && scale <= 4.0f) {
            mStreamView1.setSize(scale, scale);
        } else if (scale < 0.2f) {
            scale = 0.2f;
            mStreamView1.setSize(scale, scale);
        } else if (scale > 4f) {
            scale = 4f;
            mStreamView1.setSize(scale, scale);
        } else {
            mStreamView1.setSize(1f, 1f);
        }
        scaleWidthOld = scale;
        videoScale = scaleWidthOld;
    }

    /**
     * Pans the view by adding the finger's travel since the press to the pan offset stored at the
     * last release. The resulting point is kept between 0 and the screen size on each axis.
     */
    private void setSelfPivot(float scaleX, float scaleY) {
        float x = pivotX + scaleX;
        float y = pivotY + scaleY;

        float scaledX = mStreamView1.getPivotX() + x;
        float scaledY = mStreamView1.getPivotY() + y;

        // For example, on a 1920x1080 screen a point of (-50, 1200) becomes (0, 1080).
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

        // The stored offset is rebuilt from the clamped point, so a pan pushed past an edge
        // resumes from the edge.
        pivotoldX = scaledX - mStreamView1.getPivotX();
        pivotoldY = scaledY - mStreamView1.getPivotY();

        Dbug.i("lawwingLog", "setSelfPivot00: " + (scaledX - mStreamView1.getPivotX()) + "++" + (scaledY - mStreamView1.getPivotY()));
        Dbug.i("lawwingLog", "setSelfPivot11: " + scaledX + "--" + scaledY);

        mStreamView1.setXY(scaledX, scaledY);
    }
}

package com.nortetix.rxdrone;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.RectView;
import com.nortetix.widget.RockerBgView;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.videooperate.utils.VideoManager;
import java.util.List;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    private boolean bFirstFrame_video;
    private MyProgressBar download_progress;
    private boolean isMusicShow;
    private Runnable rcRunnable;
    RockerBgView leftRudder_hide, rightRudder_hide;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_music)
    ImageView con_music;
    private boolean mRefreshData;
    private boolean mDetectionHand;
    private ZHThinkjoyGesture mGesture;
    private Handler workHandler;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    private Handler sendHandler;
    private Protocol1 protocol1;
    private int mCameraType;
    private int dataWidth, dataHeight;
    private TextView tvFPS;
    private SeekBar musicProgress;
    private EditText editText;
    private LinearLayout hide_layout;
    private Bitmap mBitmap;
    byte[] out_yuv420;
    byte[] temp_yuv420;
    private float mWidthRatio;
    private float mHeightRatio;
    private RectView mRectView;
    private List<GestureInfo> mGestureInfos;
    private Rect mRect;
    private boolean candete;
    private float pScreenWidth;
    private float initHeight;
    private int screenMianji;
    private float stopParam;
    private boolean firstChoose, firstFollow;
    private int firstCenterW;
    boolean first_init;
    private final Handler mHandler;

    private int i;
    private boolean isOnPause;
    private boolean followFaceMode, palmVideo, followPalm, menuShow;
    private boolean flyMode;


    public static MainApplication mApplication;
    private boolean isRoker;
    private boolean isRokerSend;
    private boolean isMVMode;
    private float cBodyWidth;
    private float cPalmWidth;

    private void startDetectionHand() {
        if (mGesture == null) {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }
        // This is posted on every call, including when detection is already running, so each call
        // schedules another run of rcRunnable after 40 ms.
        sendHandler.postDelayed(rcRunnable, 40);
        if (!mDetectionHand) {
            mDetectionHand = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            // Only one detection thread is started. mDetectionHand is the run flag, so setting it
            // to false ends the loop below.
            new Thread(new Runnable() {
                // These counters live in the thread and persist across frames. A gesture fires its
                // action only when the same type has been seen in a row more than YEAH_MAX times.
                // The check runs before the increment, so with YEAH_MAX 3 the action fires on the
                // fifth straight matching frame.
                int yeahCount = 0, okCount = 0, palmCount = 0, YEAH_MAX = 3;

                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionHand: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionHand) {
                        // Outside JPEG mode this re-checks without pausing until a new YUV frame
                        // sets mRefreshData.
                        if (!mRefreshData && !MainApplication.getApplication().getJPEG()) {
                            continue;
                        }
                        // In JPEG mode there is no bitmap yet to detect on, so the loop waits 10
                        // ms and retries.
                        if (mBitmap == null && MainApplication.getApplication().getJPEG()) {
                            SystemClock.sleep(10);
                            continue;
                        }

                        // Detection only runs for camera type 0. For any other type the thread
                        // sleeps 4 s per pass, further down.
                        if (mApplication.getDeviceSettingInfo().getCameraType() == 0) {
                            mGestureInfos.clear();
                            try {
                                if (MainApplication.getApplication().getJPEG() && mBitmap != null) {
                                    mGesture.gestureDetect(mBitmap, mGestureInfos);
                                } else {
                                    // The frame is copied under the class lock into temp_yuv420,
                                    // so detection works on a stable snapshot. Any writer of
                                    // out_yuv420 must hold the same lock, and temp_yuv420 must be
                                    // at least as long as out_yuv420.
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
                            // The box is cleared on every frame, so the overlay only shows a hand
                            // found in this frame.
                            mRect.set(0, 0, 0, 0);
                            if (mGestureInfos.size() > 0) {
                                GestureInfo gestureInfo = mGestureInfos.get(0);
                                if (!candete) {
                                    mRect.set(0, 0, 0, 0);
                                }
                                // Every branch except a repeat of the same type resets the other
                                // counters, so streaks count only consecutive frames.
                                switch (gestureInfo.type) {
                                    case 0:
                                        yeahCount = 0;
                                        palmCount = 0;
                                        okCount = 0;
                                        break;
                                    case 1:
                                        // Detector coordinates are scaled into view coordinates
                                        // with mWidthRatio and mHeightRatio before they are drawn
                                        // or used for following.
                                        mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        Dbug.d("startDetectionHand", "###startDetectionHand###PALM =" + palmVideo);
                                        if (followPalm) {
                                            sendFollowData(mRect);
                                        }
                                        // When the action fires, the box is cleared, so the
                                        // overlay does not keep a gesture that was just used. If
                                        // candete is false, the box is cleared but the count keeps
                                        // growing.
                                        if (palmVideo && palmCount > YEAH_MAX) {
                                            if (candete) {
                                                Intent intentaddr = new Intent();
                                                intentaddr.setAction("gesture_takevideo");
                                                sendBroadcast(intentaddr);
                                                // After a reset the increment below makes the count
                                                // 1, so a held palm fires again only after another
                                                // four matching frames.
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
                                    // This type draws its box and broadcasts "gesture_take" only
                                    // when both flyMode and palmVideo are on, but its counter
                                    // advances in every mode.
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
                                // With no hand found while following, message 1 is queued after 80
                                // ms.
                                if (followPalm) {
                                    workHandler.sendEmptyMessageDelayed(1, 80);
                                }
                                mRect.set(0, 0, 0, 0);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(mRect);

                                }
                            });
                            // This is cleared only after a successful pass, so the next YUV pass
                            // waits for a fresh frame.
                            mRefreshData = false;
                        } else {
                            SystemClock.sleep(4000);
                        }

                    }
                    // When the loop ends, the overlay is cleared on the UI thread.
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
        // No follow command is sent while the user is touching the manual control.
        if (workHandler == null || manualView.isOnTouch()) {
            return;
        }
        int width = mRect.right - mRect.left;
        int height = mRect.bottom - mRect.top;
        int mianji = width * height;
        // Boxes larger than screenMianji in area are ignored.
        if (mianji > screenMianji) {
            return;
        }
        // An empty or zero-height box carries no target.
        if (mRect.right == 0 && mRect.left == 0 || height == 0) {
            return;
        }
        int centerX = mRect.left + width / 2;
        int rudder = 0;
        // The first box after firstChoose is set only records its centre. Following starts once
        // the centre has moved at least 80 from that point.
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
        // In body-follow mode the aim point is raised by 50 unless the centre is already within 50
        // of the top. The target width comes from cBodyWidth + 25, while other modes use
        // cPalmWidth - 4.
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

        // Pending follow messages are dropped so that only the timers from this latest box fire.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);

        if (flyMode) {
            float faceY = centerY;

            // Centres within 70 of pScreenWidth give a neutral 128. Otherwise rudder = centerX *
            // 256 / screenWidth, for example centerX 320 on a width of 1280 gives 64.
            if (centerX < pScreenWidth - 70 && centerX > 0) {
                //左转 通道4
                rudder = (int) (centerX * 256 / mApplication.screenWidth);

            } else if (centerX > pScreenWidth + 70 && centerX < mApplication.screenWidth) {
                rudder = (int) (centerX * 256 / mApplication.screenWidth);
            } else {
                rudder = 128;
            }
            protocol1.setChannel4(rudder, 5.0);
            workHandler.sendEmptyMessageDelayed(1, 120);
            // Vertical control compares faceY with initHeight using a band of 30. For example,
            // with screenHeight 720 and initHeight 360, faceY 500 gives (720-500)*128/330 = 85.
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

            // Width against bodyWidth sets channel 2. For example, with bodyWidth 125, width 60
            // gives 128*53/95+128 = 199, and width 200 gives 128*(-63)/113+128 = 56. Widths from
            // bodyWidth-10 to bodyWidth+12 give 128.
            if (width < bodyWidth - 10 && width >= 20) {
                rudder = (int) (128 * (bodyWidth - 12 - width) / (bodyWidth - 30) + 128);
                stopParam = 1;
            } else if (width > bodyWidth + 12 && width < bodyWidth * 2) {
                rudder = (int) (128 * (bodyWidth + 12 - width) / (bodyWidth - 12) + 128);
                stopParam = 2;
            } else if (width <= 20) {
                rudder = (int) (255);
                stopParam = 1;
            } else if (width >= bodyWidth * 2) {
                stopParam = 2;
            } else {
                rudder = 128;
            }
            // Output from 130 to 137 is pushed to 138, and everything else is kept within 30 to
            // 236 apart from the neutral band.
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
            workHandler.sendEmptyMessageDelayed(20, 70);
            workHandler.sendEmptyMessageDelayed(21, 260);
            workHandler.sendEmptyMessageDelayed(22, 80);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
    }


    private boolean isProjection;

    private void initView() {
        mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1);
        mStreamView = (IjkVideoView) findViewById(R.id.videoview);
        mRectView = (RectView) findViewById(R.id.rect_view);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);
        tvFPS = (TextView) findViewById(R.id.text_view);
        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);
        download_progress = (MyProgressBar) findViewById(R.id.download_progress);
        mRectView.setOnTouchListener(onRectTouch);
        mStreamView1.setOnTouchListener(viewTouch);
        editText = (EditText) findViewById(R.id.editText);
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

    View.OnTouchListener onRectTouch;

    View.OnTouchListener viewTouch;

    private int playbackMode;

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
        // For WIFI_Name 1, the mode and fix controls stay hidden whatever show is.
        if (MainApplication.WIFI_Name == 1) {
            mode_layout.setVisibility(View.GONE);
            con_fix.setVisibility(Button.GONE);
        }
    }

    private void init(boolean showMe) {
        if (showMe && !isOnPause) {
            Dbug.i("123456", "init-registerNotifyListener: ");

            if (first_init) {
                first_init = false;
            }
        }

    }

    private void checkCameraType() {
        int newCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        // mCameraType changes only when the device reports a different type.
        boolean checked = mCameraType != newCameraType;
        if (!checked)
            return;
        mCameraType = newCameraType;
    }

    private void updateModeUI(int playbackMode) {
        // Case 257 replaces any pending message 26, so repeated calls within 500 ms lead to one
        // delayed handling.
        if (this.playbackMode != playbackMode)
            this.playbackMode = playbackMode;
        switch (playbackMode) {
            case 257:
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
            // Case 258 closes the stream only if it is playing, and hides mStreamView.
            case 258:
                if (isPlaying()) {
                    closeRTS(1);
                }
                if (mStreamView != null && mStreamView.getVisibility() != View.GONE) {
                    mStreamView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void connectDevice(String deviceId) {
        // Nothing is sent when the client is already connected. An empty deviceId uses the command
        // without an id.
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
}

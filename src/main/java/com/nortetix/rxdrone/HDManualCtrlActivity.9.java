package com.nortetix.rxdrone;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.nortetix.bean.FileInfo;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MotionView;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.RectView;
import com.nortetix.widget.RenderImageThread;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.videooperate.activity.AlbumListActivity;
import com.videooperate.utils.VideoManager;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Drone control screen that shows the live stream, toggles the palm, face and body tracking, VR
 * and menu modes, and sends flight commands through several protocol objects. Lifecycle methods
 * undo every mode so the screen always resumes in its default state.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    private float videoAngle;

    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private int dataHeight;
    private int dataWidth;

    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;

    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    private ExecutorService faceBodyThreadExecutor;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private ProtocolOfGPS protocolGPS;
    private Bitmap bmp;
    private RectView mRectView;
    private AvcDecoder mAvcDecoder;
    private boolean mDetectionHand;
    private boolean palmVideo;
    private boolean followFaceMode;
    private boolean mDetectionFace;
    private boolean mIsBiZhang;

    private boolean followPalm;

    private boolean candete;

    private MediaTask photoTask;

    boolean Recording;
    private boolean Recording1;


    private boolean isVr;

    private boolean decodecRunning;


    private boolean isShowPtz;


    private MediaScannerConnection mMediaScannerConnection;

    private boolean isOnPause;

    @Bind(R.id.con_filter)
    ImageView con_filter;

    private boolean isRecordPrepared;

    @Bind(R.id.waitting)
    TextView waitting;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.con_music_select)
    ImageView con_music_select;

    @Bind(R.id.con_drawline)
    ImageView con_drawline;

    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    @Bind(R.id.con_return_control)
    ImageView return_control;
    @Bind(R.id.con_file)
    ImageView con_file;
    @Bind(R.id.con_return)
    ImageView con_return;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_rotate)
    ImageView con_rotate;

    @Bind(R.id.con_backc)
    ImageView con_backc;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_menu)
    ImageView con_menu;

    @Bind(R.id.con_roll)
    ImageView rollView;
    @Bind(R.id.con_vr)
    ImageView vr;
    @Bind(R.id.con_hide)
    ImageView con_hide;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.con_calibration)
    ImageView calibration;


    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;


    @Bind(R.id.text_on)
    TextView onText;
    @Bind(R.id.text_fly)
    TextView flyText;
    @Bind(R.id.con_nohead)
    ImageView onhead;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.text_file)
    TextView fileText;

    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    private HandlerThread sendThread;
    private boolean isFix;


    private boolean nohead;

    private boolean isSwitchCamera;
    private boolean isRoll;
    private boolean isRev;
    private boolean isVga;
    Runnable holdRunnable;


    private boolean isRecording;


    private boolean classicalSend;

    private AvcEncoder avcCodec;
    private MyProgressBar download_progress;
    private boolean drawline;
    private Bitmap mBitmap;
    private RealtimeStream mRealtimeStream;
    private VideoRecord mRecordVideo;
    private VideoCapture mVideoCapture;
    private boolean online;
    private Handler sendHandler;
    @Bind(R.id.video_layout)
    LinearLayout video_layout;
    private boolean isManual;
    private Runnable thumRunnable;
    private boolean clickButton;
    private final OnNotifyListener onNotifyListener;
    private int i;
    private int j;
    private OnRealTimeListener realtimePlayerListener;
    Runnable downloadRunnable;
    private Runnable switchCameraRunnable;
    private boolean isRoker;
    private List<FileInfo> selectedList;

    @Override
    protected void onPause() {
        super.onPause();
        mIsBiZhang = false;
        workHandler.sendEmptyMessage(1);
        i = 0;
        j = 0;
        classicalSend = false;

        // A recording in progress, or one that has only been prepared, is stopped here so the
        // local file is closed before the stream goes away.
        if (isRecording || isRecordPrepared) {
            HDManualCtrlActivity.this.stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }

        isOnPause = true;
        // Pausing outside flight mode toggles back through setMode. Leaving VR goes through
        // vr(null), so the layout is restored by the same code the buttons use.
        if (!flyMode) {
            setMode(null);
        }
        if (isVr) {
            vr(null);
        }

        // The live stream is closed before the realtime stream and its listener are released, so
        // no frame callback reaches a released stream.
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
        // All hand tracking state is reset and the decoder is stopped, so the palm buttons show
        // their idle images when the screen returns.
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

        // The photo task is first asked to stop, then released, interrupted and its looper quit.
        // The field is then cleared so a later pause skips this block.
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
        // A pending thumbnail runnable is removed before it is posted again, so at most one copy
        // runs. This happens only when a frame bitmap exists.
        if (bmp != null) {
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
        Dbug.i("123456", "HD onPause isRegistered= " + isRegistered);
        // The flag guards the call, because unregistering a receiver that is not registered throws
        // an IllegalArgumentException.
        if (isRegistered) {
            unregisterReceiver(mReceiver);
            isRegistered = false;
        }

    }

    private final BroadcastReceiver mReceiver;

    private String color;
    private String colorG;

    public static MainApplication mApplication;

    int[] m_handleVideoCodec;

    @Override
    protected void onDestroy() {

        // canStopAvcCodec is set only when an encoder existed, after its thread was asked to stop.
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
        // The executor gets 500 ms to finish queued detection work before shutdownNow interrupts
        // it. An interrupt during the wait is ignored and teardown carries on.
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
            }
        }
        // Both bitmaps are recycled and their fields cleared, so no later draw touches a recycled
        // bitmap.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        // Pending messages on every handler are dropped before release(), so no delayed runnable
        // runs against a torn down activity. workHandler is also set to null.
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
        // The native codec handle is destroyed before the library is uninitialised. The send
        // thread's looper is quit last, after its handler has been cleared.
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        sendThread.getLooper().quit();
        sendThread.quit();
        closeGpsUdp();
        super.onDestroy();
    }

    @OnClick(R.id.hd_con_vga2)
    void switchCamera2(View view) {
        switchCamera(view);

    }

    @OnClick(R.id.hd_con_vga)
    void switchCamera(View view) {
        // Switching the camera is refused outside flight mode and during palm follow, and does
        // nothing while offline.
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

    @OnClick(R.id.con_vr)
    void vr(View view) {
        if (!online)
            return;
        // VR is refused in picture-in-picture mode and for camera type 1. Palm follow is turned
        // off first, because it cannot run alongside VR.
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
            // In VR each eye gets half the view width, with the height scaled by the stream aspect
            // ratio. For example, a width of 1920 gives 960 per eye, and with 1280x720 data the
            // height is 960 * 720 / 1280 = 540.
            float f = mStreamView1.getWidth() / 2.0f * ((float) dataHeight / dataWidth);
            mStreamView1.setGLSize(mStreamView1.getWidth() / 2, (int) f);
            mRectView.setVR(isVr, mApplication.screenWidth, mApplication.screenHeight);
            mStreamView.setVisibility(View.VISIBLE);
            mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
            mStreamView.setAspectRatio(0);
            mStreamView.invalidate();
            mStreamView1.invalidate();
            hd_ac.setBackground(null);
            isRev = true;
            videoAngle = 0;
            // The PTZ panel is passed through showPtz() when it is showing, and resetRS() is
            // called once the VR layout is in place.
            if (isShowPtz) {
                showPtz();
            }

            resetRS();
        } else {
            video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));

            // Leaving VR puts the stream view back to full screen size and hides the second eye
            // view.
            mStreamView1.setGLSize((int) mApplication.screenWidth, (int) mApplication.screenHeight);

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

    @OnClick(R.id.con_roll)
    void roll(View view) {
        if (!online)
            return;

        isRoll = true;

        rollView.setImageResource(R.mipmap.bg_roll_press);
        // The roll icon stays pressed until holdRunnable runs 4 s later.
        mHandler.postDelayed(holdRunnable, 4000);
    }

    boolean canLand;

    @OnClick(R.id.con_return)
    void retrun(View view) {
        if (!online)
            return;
        // Return to home is sent on both the base protocol and the GPS protocol. Any pending icon
        // reset is cancelled, so the new one runs 1 s after this last tap.
        protocol1.rth();
        protocolGPS.setGpsRth();
        con_return.setImageResource(R.mipmap.btn_return_home);
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);
    }

    private Handler rcHandler;
    boolean canStopAvcCodec;
    private boolean flyMode;

    @OnClick(2131296342)
    void chooseMode(View view) {
        if (!online)
            return;
        // Face and body tracking is not offered when the stream width is 1920, nor in
        // picture-in-picture mode.
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        // Each tap switches between face tracking (mode 1) and body tracking (mode 2). Hand
        // detection is cleared, because only one detector runs at a time.
        followFaceMode = !this.followFaceMode;
        mDetectionHand = false;
        if (followFaceMode) {
            con_face.setImageResource(R.mipmap.bg_face);
            initOpencvMode(1);

        } else {
            initOpencvMode(2);
            con_face.setImageResource(R.mipmap.bg_body);
        }
        // colorG is set to "R" now and again 500 ms later, so a value written in between is
        // overwritten.
        colorG = "R";
        rcHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorG = "R";
            }
        }, 500);
    }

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


        // Showing the palm overlay always cancels palm follow. Decoding and hand detection start
        // only if they are not already running.
        palmVideo = !palmVideo;

        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;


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
            // decodecRunning is cleared before stopDecode(), so the decode loop sees the flag when
            // it wakes.
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
        }

    }

    @OnClick(R.id.con_palm_follow)
    void setPalmFollow(View view) {
        if (!online)
            return;
        if (MainApplication.STREAM_SIZE == 1920) {
            ToastUtils.show(R.string.nosupport);
            return;
        }

        // Palm follow is refused while drawing a line, in picture-in-picture mode, in VR, and for
        // camera type 1. An active rocker mode is switched off first.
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

        // The follow flag goes to both flight protocols, so they stay in step.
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
     * The camera folder is scanned with both flag values before the album opens, so new files
     * appear in the list.
     */
    private void openAlbum(View view) {
        FileUtil.scanFile(this.mMediaScannerConnection, AppUtils.getCameraPath(), false);
        FileUtil.scanFile(this.mMediaScannerConnection, AppUtils.getCameraPath(), true);
        AlbumListActivity.start(HDManualCtrlActivity.this, true);
    }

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
            // canFile is computed but never read.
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
            // The PTZ layout comes back only when the menu is not open, since the menu covers it.
            if (!menuShow)
                ptz_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The switch is debounced: each tap cancels the pending runnable and posts it again 500 ms
     * later, so quick taps cause only one switch.
     */
    private void switchCamera() {
        if (mHandler != null) {
            mHandler.removeCallbacks(switchCameraRunnable);
            mHandler.postDelayed(switchCameraRunnable, 500);
        }
    }

    boolean isRegistered;

    private boolean menuShow;

    @OnClick(2131296447)
    void hdRev(View view) {
        // Flipping is refused in picture-in-picture mode, and also on the VGA camera. clickButton
        // marks that the device response was asked for by this tap.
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

    @OnClick(R.id.con_nohead)
    void onHead(View view) {
        if (!online)
            return;
        // The headless flag is sent on every protocol, including the old format, so every device
        // type gets the same state.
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

    @OnClick(R.id.con_menu)
    void setMenu(View view) {

        Dbug.i("连接test", "isConnected - " + ClientManager.getClient().isConnected());

        // Outside flight mode the menu cannot be opened, and menuShow is held false.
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

    private Handler workHandler;

    private final Handler mHandler;


}

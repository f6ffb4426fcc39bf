package com.nortetix.rxdrone;

import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MotionView;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.RectView;
import com.nortetix.widget.RockerBgView;
import com.nortetix.widget.TranRockerBgView;
import com.nortetix.widget.media.IMediaController;
import com.videooperate.bean.Song;
import com.videooperate.utils.MusicControlUtils;
import com.videooperate.utils.VideoManager;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.motionView)
    MotionView motionView;
    @Bind(R.id.left_layout_hide)
    View left_layout_hide;
    @Bind(R.id.right_layout_hide)
    View right_layout_hide;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.con_video)
    ImageView takevideo;
    private int mCameraType;

    private int i;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    public int MAX_VID_DURATION;
    private final Handler mHandler;
    RockerBgView rightRudder_hide;
    RockerBgView leftRudder_hide;

    private boolean online, flyMode;
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;

    private IMediaController iMediaController;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dbug.i("HDManualCtrlActivityTAG", "onconfiguration");
    }

    public String getCurSysDate() {
        // The timestamp has no separators apart from the underscore between date and time, which
        // makes it usable in file names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
    }

    private void showVideoUI() {
        frameTotalEnd = 0;

        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        // Without music the record timer runs on hRecTime. With music the timer and playback are
        // driven by the song instead.
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            //设置音频的总长度
            musicProgress.setMax(song.getDuration() / 1000);
            // The total label shows MAX_VID_DURATION in seconds, not the song length.
            int time = MAX_VID_DURATION / 1000;
            String tim = Common.intToTime2(time);
            total_time.setText("" + tim);
            //初始化musicView中相关信息
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(HDManualCtrlActivity.this, song.path);
        }
    }

    private void hideVideoUI() {
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // The second count is reset on hide, so the next recording starts counting from zero.
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(HDManualCtrlActivity.this);
        }
    }

    private void showDownload(int totalTime) {
        totalTimeD = totalTime;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        // The first download progress tick fires after 750 ms.
        downloadSpeed = 500 + 250;
        mHandler.postDelayed(downloadRunnable, downloadSpeed);
    }

    Runnable downloadRunnable;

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
        // The native libraries are loaded once and isIJKPlayerOpen is shared by both players.
        // Whichever player starts first begins the profile.
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(uri);
        mStreamView.start();
    }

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
        // The rear rotation is applied only for camera type 1.
        if(mApplication.getDeviceSettingInfo().getCameraType()==1){
            mStreamView1.setRotationMode(mApplication.getDeviceDesc().getRear_rotation());
        }

        mStreamView1.start();
        mStreamView1.invalidate();

        // Width is 0 until the view has been laid out. In that case the previous body, palm and
        // area values are kept.
        if (mStreamView1.getWidth() > 0) {
            if (MainApplication.isGuangJiao) {
                // The divisions are done in int before the cast. For a width of 1920 this gives a
                // body width of 640 - 128 = 512 and a palm width of 192 - 50 = 142. Without the
                // wide-angle flag it gives 640 - 120 = 520 and 192.
                cBodyWidth = (float) ((mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 15));
                cPalmWidth = (float) ((mStreamView1.getWidth() / 10) - 50);
            } else {
                cBodyWidth = (float) ((mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 16));
                cPalmWidth = mStreamView1.getWidth() / 10;
            }
            pScreenWidth = mStreamView1.getWidth() / 2;
            Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth + " = " + mStreamView1.getHeight() + " cPalmWidth: " + mStreamView1.getWidth() + " = " + cPalmWidth);
            // The result is 13/18 of the view area, for example 1920 * 1080 * 13 / 18 = 1497600.
            // The product is formed in int before dividing.
            screenMianji = mStreamView1.getWidth() * mStreamView1.getHeight() * 13 / 18;
        }
        if (isMVMode) {
            mStreamView1.setFilter(filterNumber);
        }
    }

    private void loadIJK() {
        // The libraries are loaded only if at least one stream view exists.
        if (mStreamView1 != null || mStreamView != null) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
    }

    private int getRtsFormat() {
        DeviceDesc rtsDesc = MainApplication.getApplication().getDeviceDesc();
        // When no device description is available, video type 1 is used.
        return rtsDesc != null ? rtsDesc.getVideoType() : 1;
    }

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

    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (mStreamView != null && !mStreamView.isBackgroundPlayEnabled()) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        } else {
            mStreamView.enterBackground();
        }

        // The profile is ended only if one was begun. The flag is cleared so the next init loads
        // again.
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
        } else {
            mStreamView1.enterBackground();
        }
    }

    private void endIJK() {
        if (isIJKPlayerOpen)
            IjkMediaPlayer.native_profileEnd();
        isIJKPlayerOpen = false;
    }

    private void requestFileMsgText() {
        // The camera type is re-read on each request so the file list matches the current camera.
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }

    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };

    public void viewInit() {
        mStreamView1.setMediaController(iMediaController);
        // The rear stream uses aspect mode 3 and the main stream uses mode 0.
        mStreamView1.setAspectRatio(3);
        // The rectangle overlay is shown only when online and not in fly mode.
        if (this.online && !flyMode) {
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);
        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);
    }

    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.INVISIBLE);

        // 128 is the centre of the 0..255 stick range, so the right rudder starts centred.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 0x20006) {
                Bundle b = msg.getData();
                if (manualView.getVisibility() == View.VISIBLE) {
                    int p;
                    p = b.getInt("Channel1");
                    protocol1.setChannel1(p);

                    int n = b.getInt("Channel2");
                    // With mIsBiZhang on, channel 2 only takes values at or below the centre of
                    // 128. A higher value is dropped and the channel keeps its last value, so that
                    // stick direction is ignored rather than clamped.
                    if (!mIsBiZhang || n <= 128) {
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
                // Releasing the manual sticks recentres all four channels to 128 unless isHold is
                // set, in which case the last values stay.
                if (!isHold) {
                    protocol1.setChannel1(128);
                    protocol1.setChannel2(128);
                    protocol1.setChannel3(128);
                    protocol1.setChannel4(128);
                }
            }
        });
    }

    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;

    public void hideRockerInit() {
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // Input is applied only while the hidden rudder is visible, so touches on a hidden
                // stick send nothing.
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    // rightmode swaps the sticks. In it the left stick drives channels 1 and 2 and
                    // the right stick drives 3 and 4. Otherwise the assignment is reversed.
                    if (rightmode) {
                        if (!mIsBiZhang || rockerPosition.y <= 128) {
                            protocol1.setChannel2(rockerPosition.y);
                        }
                        protocol1.setChannel1(rockerPosition.x);
                    } else {
                        // Channel 3 is clamped to 0..255 because the rocker can report positions
                        // past its range. Channel 4 is passed through unclamped.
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

    private float rudderLessX, rudderLessY;

    private void tranRudderInit() {
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {
                    Dbug.i("ttta", "onSteeringWheelChanged:x- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    // The offset from the centre of 128 is divided by 4 in integer arithmetic
                    // before the float add. For example, x = 200 moves the pivot by (200 - 128) /
                    // 4 = 18 px. Y is subtracted, so pushing the stick up moves the pivot up on
                    // screen.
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

    Runnable recFlagThread;

    private Runnable recTimeThread;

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
                    // becomes 255. The rudder point below applies 255 - i2 again, so the drawn
                    // stick follows the raw value while protocol1 gets the inverted one.
                    int i1 = b.getInt("Channel1") & 0xff;
                    int i2 = (255 - b.getInt("Channel2")) & 0xff;
                    int degreeCurrent = b.getInt("degreeCurrent");
                    b.getBoolean("step");
                    Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
                    if (manualView.getMotionPress()) {
                        // The two branches send identical channel data. They differ only in which
                        // drawn rudder of manualView mirrors the motion input.
                        if (rightmode) {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1(i1);
                            // The same mIsBiZhang limit as the manual stick applies here, checked
                            // on the inverted value.
                            if (!mIsBiZhang || i2 <= 128) {
                                protocol1.setChannel2(i2);
                            }
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setLeftRudderPoint(new Point(i1, (255 - i2)));
                        } else {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1(i1);
                            if (!mIsBiZhang || i2 <= 128) {
                                protocol1.setChannel2(i2);
                            }
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setRightRudderPoint(new Point(i1, (255 - i2)));
                        }
                    }
                } else Dbug.i("HDManualCtrlActivityTAG", "motionPress 1 = " + manualView.getMotionPress());
            }

            @Override
            public void onReset(Message msg) {
                // Unlike the manual view, the motion reset ignores isHold and always recentres to
                // 0x80.
                protocol1.setChannel1(0x80);
                protocol1.setChannel2(0x80);
                protocol1.setChannel3(0x80);
                protocol1.setChannel4(0x80);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows a toast. A second press within 2000 ms closes the stream
        // and leaves.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            closeRTS(2);
            super.onBackPressed();
        }
    }

    private long mExitTime;
    private boolean isManual;
    private boolean isHold;

    public static MainApplication mApplication;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mIsBiZhang;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;

    private AvcDecoder mAvcDecoder;
    private boolean decodecRunning;
    private boolean rightmode;


    private boolean isIJKPlayerOpen;
    private boolean isVr;
    private boolean isMVMode;
    private int filterNumber;
    private SeekBar musicProgress;
    Song song;
    private Handler hRecTime;
    boolean selectedMusic;
    private RectView mRectView;
    private DisplayMetrics dm;
    private int secondCount;
    private Handler hRecFlag;
    private int screenMianji;


    private int downloadSpeed;
    int downTIme;
    int totalTimeD;
    private MyProgressBar download_progress;

    private int frameTotalEnd;

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity ends local recording, turns follow off in both protocols and stops
        // the decoder along with face and hand detection.
        stopLocalRecording();
        protocol1.setFollow(false);
        protocolHuiYuan.setFollow(false);
        mDetectionFace = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
    }

}

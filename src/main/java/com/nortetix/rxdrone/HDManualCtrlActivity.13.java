package com.nortetix.rxdrone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ToastUtils;
import com.nortetix.bean.FileInfo;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.TranRockerBgView;
import com.nortetix.widget.media.RecordOpenGLCallback;
import com.nortetix.widget.media.VideoTextureRenderer;
import com.nortetix.widget.media.component.CameraRecordEncoder2;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.videooperate.bean.Song;
import com.videooperate.utils.DateUtil;
import com.videooperate.utils.VideoManager;
import java.io.File;
import java.nio.IntBuffer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private UDPClientGPS clientGPS;
    private ProtocolOfGPS protocolGPS;
    private boolean isRecording;
    private boolean isRoker;
    private boolean followPalm;
    private boolean flyMode;
    private boolean isFrontCamera;
    private boolean isMVMode;
    private Bitmap bmp;
    private int frameTotalEnd;
    boolean selectedMusic;
    private Runnable rcRunnable;
    private Runnable xuanRunnable;
    private IGpsListener iGpsListener;
    private Handler sendHandler;
    private final Handler mHandler;
    boolean firstRotate;
    public IjkVideoView mStreamView1;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.waitting)
    TextView waitting;
    @Bind(R.id.ptz_picture)
    ImageView ptz_picture;
    @Bind(R.id.con_filter)
    ImageView con_filter;
    @Bind(R.id.con_hide)
    ImageView con_hide;
    @Bind(R.id.con_rotate)
    ImageView con_rotate;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    private SeekBar musicProgress;
    private float rudderLessX, rudderLessY;
    private int secondCount, frameRateTime;
    private String savePathOfmpeg = "";
    String oldVideoUrl;
    private boolean isTakeOnMediaPhoto, isRecordPrepared;
    private CameraRecordEncoder2 mRecordEncoder;
    private boolean isShowPtz;
    private float pivotoldX, pivotoldY;
    private float videoScale, videoAngle;
    float scaleWidth;
    private boolean recording,isRotate;
    private int videoHeight,videoWidth,videoFPS;
    public int MAX_VID_DURATION;
    private int i;

    Song song;
    private boolean isFilter;
    private int splitNumber;
    private int filterNumber;

    private void returnCtrl() {
        if (!flyMode) {
            setMode(null);
        }
        if (followPalm) {//取消跟随状态
            setPalmFollow(null);
        }
        // A recording in progress or about to start is stopped before leaving manual control, so
        // no encoder keeps running.
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
        }

        cancelMusicFun();
        visibleMusic(false);
    }

    /**
     * Rotation is undone first: scale is reset to 1.0, the pending rotation runnable is removed
     * and the angle is set back to 0 so later photos are not rotated. Filter and split are then
     * reset to 0.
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
     * PTZ mode zooms the stream to 3x and resets the rudder offsets so panning starts from the
     * centre.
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

    private void setRotate() {
        isRotate = !isRotate;
        if (isRotate) {//设置旋转时间
            // Rotation and the rocker cannot both be active, so turning on rotation switches the
            // rocker off first.
            if (isRoker) {
                isRoker = false;
                rokerOff();
                con_hide.setBackgroundResource(R.mipmap.mv_game);
            }
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
            // Message 29 is sent only on the first rotation, 3 s after it starts.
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
        // The client and its listener are created once; later calls only restart and resume it.
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
            clientGPS.setUpdate(false);
        }
        if (ClientManager.getClient().isConnected()) {
            try {
                // The GPS UDP link only starts when the main client is connected, and the first
                // control packet is posted 200 ms later.
                clientGPS.startGpsUdp(40);
                clientGPS.resume();
                sendHandler.postDelayed(rcRunnable, 200);
            } catch (Exception ignored) {
            }
        }
    }

    private void closeGpsUdp() {
        if (clientGPS != null) {
            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);
            clientGPS.releaseListener();
            // Clearing the reference makes the next startGpsUdp register the listener again.
            clientGPS = null;
        }
    }

    private void unpackRXData(byte[] packet) {
        // Frames shorter than 7 bytes cannot hold the command at index 3 and the length at indexes
        // 4 and 5, so they are ignored.
        if (packet == null || packet.length < 7) {
            return;
        }
        int cmd = BufChangeHex.byteToInt(packet[3]);
        int androidKey;
        switch (cmd) {
            case 0x64://100
                // The verify reply reads IDs up to index 17, so shorter frames skip the 0x64
                // handling but still fall through to the trailing-frame check.
                if (packet.length < 18) {
                    break;
                }
                // Byte 4 is sign-extended here; 0x10 marks a verified link, and only then are
                // bytes 14..17 stored as the receiver ID.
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
                // The software version bytes are passed in reverse order (13 down to 10) so the
                // hex string reads most significant byte first.
                String sw = BufChangeHex.toHex(new byte[]{packet[13], packet[12], packet[11],
                        packet[10]});
                Dbug.i("ReceiveDataGps0", "hw_Version= " + hw_Version + ",checkSum_Version= " + checkSum_Version + ",sw_devVersion= " + sw_devVersion + " ,sw= " + sw);

                // Any 0x64 reply, verified or not, ends the initialisation and normal-command
                // phase.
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
                // Plane data also counts as proof the link is up, so initialisation is no longer
                // requested.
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
                androidKey = BufChangeHex.byteToInt(packet[6]);
                switch (androidKey) {
                    case 0x01:
                        takePhoto(null);
                        break;
                    // Remote key 0x02 only starts a recording and 0x04 only stops one; since both
                    // call the same toggle, the isRecordPrepared guard keeps a repeated key from
                    // flipping the state the wrong way.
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
        // Stop unless a full trailing packet can follow: the next frame starts at dataLength and
        // needs at least its two marker bytes at dataLength and dataLength + 1. A negative or
        // undersized length from the header also ends parsing here.
        if (dataLength < 7 || dataLength + 1 >= packet.length) {
            return;
        } else {
            byte tail1 = packet[dataLength];
            byte tail2 = packet[dataLength + 1];
            // Only recurse when the following bytes carry the frame start marker 0x46 0x48;
            // anything else is treated as trailing garbage and dropped.
            if (tail1 != (byte) 0x46 || tail2 != (byte) 0x48) {
                return;
            } else {
                Dbug.i("HDManualCtrlActivityTAG", "unpack data RX dataLength = " + dataLength);
                // The remainder from dataLength to the end is copied and parsed again, so a buffer
                // holding several frames is handled one frame per recursion level.
                byte[] packet2 = new byte[packet.length - dataLength];
                System.arraycopy(packet, dataLength, packet2, 0, packet2.length);
                unpackRXData(packet2);
            }
        }

    }

    private void initVideoViewRecord() {
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth,
                videoHeight);
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
            @Override
            public void onError(String message) {
                // Only failure messages show the toast and hide the waiting label; any error still
                // stops a prepared recording and sends message 25.
                if (message.contains("failed")) {
                    ToastUtils.show(R.string.recordtip);
                    waitting.setVisibility(View.GONE);
                }

                if (isRecordPrepared) {
                    stopLocalRecording();
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(25);
                }
            }

            @Override
            public void onBuffer(final IntBuffer buf) {

                if (isRecordPrepared) {
                    if (recording == false) {
                        // The file name and encoder are set up on the first buffer after recording
                        // is requested, so the start time in the name matches the first encoded
                        // frame.
                        String savePath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                        oldVideoUrl = savePath;
                        mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(savePath, mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight, 12441600, false, null, HDManualCtrlActivity.this));
                        mRecordEncoder.setTextureId(0);
                        recording = mRecordEncoder.isRecording();
                    }
                    int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                    // A duplicate shares the pixel data but has its own position, so the encoder
                    // can read it without moving the position of buf, which the photo path rewinds
                    // and reads later.
                    IntBuffer buf2 = buf.duplicate();
                    // The frame interval in milliseconds is 1000 / rate, e.g. 33 for 30 fps; rate
                    // must not be zero or this divides by zero.
                    mRecordEncoder.frameAvailable(1000 / rate, videoFPS, buf2);
                    videoFPS++;
                    // Each rendered frame is submitted up to twice, doubling the frame count,
                    // capped at secondCount * rate frames. For example with rate 30 and
                    // secondCount 10 no more than 300 frames are written.
                    if (videoFPS < secondCount * rate) {
                        mRecordEncoder.frameAvailable(1000 / rate, videoFPS, buf2);
                        videoFPS++;
                    }
                    Dbug.i("HDManualCtrlActivityTAG", "handleFrameAvailable:onBuffer videoFPS= " + videoFPS);

                } else {
                    // Once isRecordPrepared is cleared, the next buffer finishes the encoder on
                    // the render thread and then either queues message 28 to mix in the chosen
                    // song or publishes the plain video.
                    if (recording) {
                        mStreamView1.startRecordState(isRecordPrepared);
                        mRecordEncoder.stopRecording();
                        recording = false;

                        if (selectedMusic) {//音乐合成视频
                            if (song != null && song.getPath() != null) {
                                // Any pending mix request is dropped before a new one is queued,
                                // so finishing twice cannot start two mixes.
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

                // The photo flag is cleared before the worker starts, so one request yields
                // exactly one capture even while more frames arrive.
                if (isTakeOnMediaPhoto) {

                    isTakeOnMediaPhoto = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Dbug.i("HDManualCtrlActivityTAG", " 拍照 onBuffer");
                            String localPhotoName = AppUtils.getLocalPhotoName();
                            String photoUrl = AppUtils.getCameraPath() + File.separator + localPhotoName;
                            savePathOfmpeg = photoUrl;
                            // The capture buffer must hold width * height ARGB_8888 pixels of the
                            // view; rewind makes the copy start at the first pixel.
                            Bitmap bitmap = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                            buf.rewind();
                            bitmap.copyPixelsFromBuffer(buf);
                            bmp = BitmapUtil.getBitmapSizeByC(bitmap, 256f, 144f);

                            Bitmap bitmap2;
                            if (isFrontCamera) {
                                // Negating the pivot and passing the current angle and scale makes
                                // the saved picture match what the user sees after panning,
                                // rotating or zooming.
                                bitmap2 = BitmapUtil.adjustBitmapSizeByC(bitmap, MainApplication.PICTURE_WIDTH, MainApplication.PICTURE_HEIGHT, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            } else {
                                bitmap2 = BitmapUtil.adjustBitmapSizeByC(bitmap, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            }

                            mHandler.sendEmptyMessage(38);

                            // bitmap2 is recycled only after a successful save; on failure it is
                            // left for the collector.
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
                            int isSDPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (isSDPermission != PackageManager.PERMISSION_GRANTED) {
                                tips += "--" + getString(R.string.request_sdcard_permission);
                            }
                            ToastUtils.show(tips);
                            stopLocalRecording();
                        }
                    });
                }
            });

            // recording mirrors the encoder state right after it is created, so onBuffer knows
            // whether a start is still needed.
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

    private class Countdown extends CountDownTimer {

        public Countdown(long millis, long countDownInterval) {
            super(millis, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
            tvRecTime.setText(DateUtil.getTime((int) millis));
            // Elapsed time is MAX_VID_DURATION minus the time left. For example 60000 - 45000 =
            // 15000 ms gives progress 15 s; frameRateTime must be non-zero because it divides the
            // elapsed milliseconds.
            int finish = (int) (MAX_VID_DURATION - millis);
            musicProgress.setProgress(Math.round(finish / 1000f));
            String time = Common.intToTime2(Math.round(finish / 1000f));
            frameTotalEnd = finish / frameRateTime;
            current_time.setText("" + time);
        }

        @Override
        public void onFinish() {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            // Both branches call takeVideo(null), so the timer ending always toggles recording
            // off, whether or not the view is rotated.
            if (isRotate) {
                takeVideo(null);
            } else {
                takeVideo(null);
            }
        }
    }
}

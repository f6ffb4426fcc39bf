package com.nortetix.rxdrone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.RockerBgView;
import com.task.MediaTask;
import com.task.OnVideoCaptureListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.utility.WF_VCodec;
import com.videooperate.utils.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 手动控制页面
 *
 */
@SuppressLint("NewApi")
public class HDManualCtrlActivity extends AppCompatActivity implements
        IConstant, IActions, VideoManager.Callback {

    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;

    RockerBgView leftRudder_hide;
    RockerBgView rightRudder_hide;

    public static MainApplication mApplication;

    private UDPClientGPS clientGPS;
    private MediaTask photoTask;
    boolean isRegistered;

    private VideoCapture mVideoCapture;
    private int pictureWidth;
    private int pictureHeight;
    private int dataWidth;
    private int dataHeight;
    private float mWidthRatio;
    private float mHeightRatio;

    private ZoomImageThread mZoomImageThread;

    private boolean isVga;
    private boolean isFrontCamera;
    private float videoScale;
    private float videoAngle;
    private float pivotoldX;
    private float pivotoldY;

    private HandlerThread sendThread;
    private Handler sendHandler;
    private Handler rcHandler;

    private Bitmap bmp;

    /**
     * 暂停标志位
     */
    private boolean isOnPause;

    private boolean udpMode;

    private boolean chooseFix;

    private AvcDecoder mAvcDecoder;

    int[] m_handleVideoCodec; // 解码器句柄
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;
    boolean rtsSuccess;
    private boolean decodecRunning;
    private int i;
    private boolean followPalm;
    private boolean mDetectionHand;
    private boolean isCapturePrepared;
    int panoN;

    private boolean isHold;
    private boolean online;
    private Protocol1 protocol1;
    private Runnable rcRunnable;
    private Runnable thumRunnable;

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

        // sendThread must already be started when this runs, because its looper backs sendHandler;
        // a null looper here would throw.
        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(),null);

        // init runs before the flyMode block, which depends on mAvcDecoder and the palm views
        // already being available.
        init(online);
        timeR = 0;
        isSentOpenRtsCmd = true;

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

        if (photoTask == null|| photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        manualView.setHold(isHold);
        // Channel 3 is set to 0 while holding and to the centre value 128 otherwise.
        if(isHold){
            protocol1.setChannel3(0);
        }else{
            protocol1.setChannel3(128);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The second assignment overwrites the first, so mWheelRadius always ends up as half the
        // width of the left rocker.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG", "showFlyMode: " +rightRudder_hide.getWidth()+" "+leftRudder_hide.getWidth());
    }

    private void initComm() {
        if (ClientManager.getClient().isConnected()) {
            //关闭水印
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
            //设置拍照质量
            ClientManager.getClient().tryToSetPhotoQuality(2,
                    sendResponse);
        }
        // updateModeUI is called with 257 whether or not the client is connected.
        updateModeUI(257);
        if (online)
            startGpsUdp();

    }


    private void closeFixRTS() {
        if (isFix){
            Dbug.i("123456", "closeFixRTS: ");
            Message message = mHandler.obtainMessage();
            message.what=27;
            message.arg1=0;
            mHandler.sendMessage(message);
            // The UI message with arg1 = 0 is sent before the close command, so the UI updates
            // even if the device never acts on it.
            DeviceClientCmd.getInstance().closeFixRTS();
        }

    }

    /**
     * 打开固定码流
     */
    private void openFixRTS(int format, int w, int h, int fps, int rate) {
        Message message = mHandler.obtainMessage();
        message.what= 27;
        message.arg1=1;
        // The UI is told the fixed stream is opening before the device confirms it; isFix only
        // becomes true in the success callback.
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
                    // The SendResponse result 1 counts as success, and every other value is only
                    // logged.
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



    private void openRTS(int type) {
        mApplication.getConncetion();
        // A stream that is already receiving makes this return early, so closeRTS has to run
        // before the stream is reopened with new settings.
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

        // Resolution level 2 maps to 1920, level 1 to 1280, and any other level to 640.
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


        // This overrides the picture size chosen for level 0 above, so cameraType alone decides
        // the final pictureWidth and pictureHeight.
        if (cameraType != 0) {
            pictureWidth = 1280;
            pictureHeight = 720;
        } else {
            pictureWidth = MainApplication.PICTURE_WIDTH;
            pictureHeight = MainApplication.PICTURE_HEIGHT;
        }
        // isNeedZoomImg ends up false on every path, whatever the resolution level is.
        isNeedZoomImg = false;

        dataWidth = rtsResolution[0];
        dataHeight = rtsResolution[1];
        // These ratios map stream pixels to screen pixels. For example, a 1920-wide screen with a
        // 1280-wide stream gives 1.5.
        mWidthRatio = (float) MainApplication.screenWidth / (float) dataWidth;
        mHeightRatio = (float) MainApplication.screenHeight / (float) dataHeight;

        int rtsFormat = getRtsFormat();
        // The fixed stream takes its rates from index 0, while the normal stream uses cameraType
        // for the video rate.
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
                                // A local stream is only created here in net mode 0; in other
                                // modes no stream is created on this path.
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


        // Before the control loop starts, the GPS client is loaded with the neutral packet from
        // packageOf0.
        if(clientGPS!=null)
            clientGPS.setRockerData(protocol1.packageOf0());
        // Sending the control packets starts 200 ms after the open request, on sendThread's
        // looper, and does not wait for the device to reply.
        sendHandler.postDelayed(rcRunnable,200);
    }

    boolean b_createSeocket;
    int[] vPort;
    int[] aPort;

    private boolean createStream(int mode, int localPort) {
        // Only modes 0 and 1 are accepted. In every case the method returns b_createSeocket, which
        // this method never sets.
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
            // The socket is only created when the stream is not already receiving; the timeout and
            // port configuration below still run in both cases.
            if (!mRealtimeStream.isReceiving()) {
                // In mode 0 the stream is bound to the device address as well as the local port,
                // while mode 1 binds only the local port.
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
        Dbug.i("123456","closeRTS-- "+type);
        if(followPalm||!flyMode){
            returnCtrl();
        }
        this.i=0;
        rtsSuccess =false;
        deinitPlayer1();
        deinitPlayer();

        // The device is only asked to close the stream when it is receiving or a camera switch is
        // in progress; the local cleanup below always runs.
        if (!isPlaying()&&!isSwitchCamera) {
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        } else {
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();


            // The fixed stream is closed through closeFixRTS. In UDP mode both the fixed close and
            // the normal close are sent.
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
        if (mRealtimeStream != null)
            return mRealtimeStream.isReceiving();
        return false;
    }

    private boolean isSwitchCamera;

    private void addZoomData(StreamInfo info) {
        if (info != null && info.getData() != null && mZoomImageThread != null) {
            mZoomImageThread.addData(info);
        }
    }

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

    private void initVideoC() {
        if (mVideoCapture == null)
            mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,
                    MainApplication.screenHeight);
        if (mVideoCapture != null) {
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {

                @Override
                public void onSuccess(final byte[] data, boolean isSingle) {
                    if(isSingle) {
                        // The previous single-shot bitmap is recycled before it is replaced.
                        // Decoding at inSampleSize 8 shrinks each side by 8, so 1280×720 becomes
                        // 160×90.
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 8;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeByteArray(data, 0,
                                data.length, opts);
                        mHandler.sendEmptyMessage(38);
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

    private byte[] aData;

    private void takePicture(byte[] ppbBits) {
        // The size slot is set on each call before decoding, because WFVC_Decode is handed this
        // array and it can hold a different value after the previous frame.
        out_yuv420Size[0] = 1382400;
        // Decoding runs inside a lock on this activity, because out_yuv420, out_yuv420Size,
        // out_width and out_heigh are shared fields that another decode on a second thread would
        // overwrite partway through.
        synchronized (this)
        {// 需要同步，多个线程都此函数进行解码操作

            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], ppbBits, ppbBits.length, out_yuv420, out_yuv420Size,
                    null, null, null, null, out_width, out_heigh);


        }
        if (out_yuv420 != null && out_yuv420.length > 0 ) {

            // The converted buffer has to be NV21, since savePicture wraps it in a YuvImage
            // declared as ImageFormat.NV21 at dataWidth by dataHeight.
            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }

    private void savePicture(byte[] nv21) {
        aData = nv21;
        // dataWidth and dataHeight come from openRTS, so a frame captured before openRTS has run
        // is wrapped with a size of zero.
        YuvImage yuv_image = new YuvImage(nv21, ImageFormat.NV21, dataWidth,
                dataHeight, null);


        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        yuv_image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, bos);


        byte[] bytes = bos.toByteArray();
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);

        String photoName = AppUtils.getLocalPhotoName();
        // The full path is stored in savePathOfmpeg as well, and the media scan further down reads
        // that field rather than the local.
        String photoPath = savePathOfmpeg = AppUtils.getCameraPath() + File.separator + photoName;
        Bitmap bitmapSizeByC;
        // The front camera is scaled to pictureWidth by pictureHeight, while every other camera is
        // always scaled to a fixed 1280 by 720.
        if (isFrontCamera) {
            bitmapSizeByC = BitmapUtil.adjustBitmapSizeByC(originalBitmap, pictureWidth, pictureHeight,
                    -pivotoldX, -pivotoldY, (int) videoAngle, (float) videoScale, null, false);
        } else {
            bitmapSizeByC = BitmapUtil.adjustBitmapSizeByC(originalBitmap, 1280, 720,
                    -pivotoldX, -pivotoldY, (int) videoAngle, (float) videoScale, null, false);
        }

        boolean bitmapSaveOk = AppUtils.bitmapToFile(getApplicationContext(), bitmapSizeByC, photoPath, photoName, 99);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }


        // The thumbnail is made from an RGB_565 copy, so bitmapSizeByC is still unrecycled when
        // the copy is taken and can be recycled on its own afterwards.
        bmp = BitmapUtil.getBitmapSizeByC(bitmapSizeByC.copy(Bitmap.Config.RGB_565, true), 256, 144);


        HDManualCtrlActivity.this.runOnUiThread(new Runnable() {
            public void run()
            {
                if(bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    // Each new thumbnail removes the pending thumRunnable and posts it again, so
                    // it fires two seconds after the latest photo and not after the first one.
                    mHandler.postDelayed(thumRunnable, 2 * 1000);
                }
            }
        });
        // A media scan is only requested for a VGA stream or when PICTURE_HEIGHT is 720.
        if(isVga||MainApplication.PICTURE_HEIGHT == 720) {
            FileUtil.notifyUpdate(this, new File(savePathOfmpeg), "image/jpeg");
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both bitmaps are only recycled after the file write reports success; when it fails they
        // are left for the garbage collector.
        if (bitmapSaveOk) {
            bitmapSizeByC.recycle();
            originalBitmap.isRecycled();
            originalBitmap.recycle();
        }
    }

    private Runnable runnable_save_video;

    private Runnable runnable_scale_video;

    private OnRealTimeListener realtimePlayerListener;
    private boolean isMVMode;
    private IActionListener<StreamInfo> mIActionListener;

    private RealtimeStream mRealtimeStream;

    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };
    private String savePathOfmpeg = "";
    private Handler hRecTime;
    private Handler hRecFlag;
    boolean Recording;
    private boolean Recording1;

    private int mWheelRadius;
    private boolean isNeedZoomImg;

    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler;

    private boolean flyMode;

    private boolean isFix;

    private int timeR;

    private boolean isSentOpenRtsCmd;

    private void registerBroadcast() {
        // isRegistered stops the receiver from being registered twice when onResume runs again.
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
            // RECEIVER_NOT_EXPORTED limits these broadcasts to ones sent from inside the app.
            ContextCompat.registerReceiver(HDManualCtrlActivity.this, mReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            isRegistered = true;
        }
    }
}

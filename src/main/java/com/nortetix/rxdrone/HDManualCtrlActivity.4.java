package com.nortetix.rxdrone;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.RectView;
import com.opencv.openCVJni;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import com.videooperate.utils.VideoManager;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * HD飞控界面
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant,IActions, VideoManager.Callback {

    public static MainApplication mApplication;

    @Bind(R.id.tip_bizhang)
    ImageView tip_bizhang;

    private final Handler mHandler;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;

    private void startDetectionFace() {
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            isRokerSend = true;
            // The rc runnable first runs 40 ms after follow mode starts.
            sendHandler.postDelayed(rcRunnable, 40);

            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionFace) {
                        if(mRefreshData || (MainApplication.getApplication().getJPEG())) {
                            // In JPEG mode the loop waits in 10 ms steps until a new bitmap has
                            // been handed over.
                            if (mBitmap == null && MainApplication.getApplication().getJPEG()) {
                                SystemClock.sleep(10);
                                continue;
                            }

                            // Detection only runs for camera type 0; for any other type the loop
                            // polls every 3 s.
                            if (mApplication.getDeviceSettingInfo().getCameraType() != 0) {
                                SystemClock.sleep(3000);
                                continue;
                            }

                            if (MainApplication.getApplication().getJPEG()) {
                                if (mMat == null) {
                                    continue;
                                }
                                Utils.bitmapToMat(mBitmap, mMat);
                                if (mBitmap != null) {
                                    // The bitmap is recycled and cleared once copied, so the wait
                                    // above holds until the next JPEG frame arrives.
                                    mBitmap.recycle();
                                    mBitmap = null;
                                }
                                Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                            }else {
                                // onFrame replaces out_yuv420 under the same class lock, so the
                                // copy into temp_yuv420 gives this thread a stable frame while the
                                // decoder keeps delivering.
                                synchronized (HDManualCtrlActivity.class) {
                                    System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                }
                                MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                            }

                            // Cleared after taking the frame, so in decoder mode the loop only
                            // does work again once onFrame sets it. In JPEG mode the loop runs
                            // regardless of this flag.
                            mRefreshData = false;

                            if (mMatGray == null) {
                                continue;
                            }

                            String faceString = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);

                            if (faceString == null) {
                                continue;
                            }

                            // The list is rebuilt on every frame that yields a result; a null
                            // result keeps the previous boxes on screen.
                            mRects.clear();

                            if (!faceString.isEmpty()) {
                                // Multiple detections arrive in one string separated by "---".
                                String[] facesRect = faceString.split("---");

                                for (int i = 0; i < facesRect.length; i++) {
                                    String[] firstFaceRect = facesRect[i].split(":");
                                    Rect faceRect = new Rect();
                                    // Each entry is "x:y:w:h:color" in detection-image pixels,
                                    // turned into left/top/right/bottom screen coordinates by the
                                    // ratios; e.g. x=100, w=50 with mWidthRatio 2.0 gives left 200
                                    // and right 300.
                                    faceRect.set((int) (Integer.parseInt(firstFaceRect[0]) * mWidthRatio), (int) (Integer.parseInt(firstFaceRect[1]) * mHeightRatio), (int) ((Integer.parseInt(firstFaceRect[0]) + Integer.parseInt(firstFaceRect[2])) * mWidthRatio), (int) ((Integer.parseInt(firstFaceRect[1]) + Integer.parseInt(firstFaceRect[3])) * mHeightRatio));

                                    color = firstFaceRect[4];
                                    // Once a "G" rectangle has been seen, colorG stays "G", so
                                    // later non-G rectangles are no longer drawn and only message
                                    // 1 is posted to workHandler after 10 ms.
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
                                // An empty result means nothing was found: message 1 goes out
                                // after 180 ms and a single zero rectangle is drawn so the old
                                // boxes disappear.
                                workHandler.sendEmptyMessageDelayed(1, 180);
                                mRects.add(new Rect(0, 0, 0, 0));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(mRects, color);
                                }
                            });

                        }
                    }
               //@ 还原矩形框为（0，0，0，0）
                    mRect.set(0,0,0,0);
                    // After the loop stops, a zero rectangle is posted so the view no longer shows
                    // a stale box.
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


    private Mat mMat; //视频原始帧bitmap转mat
    private Bitmap mBitmap;
    private Mat mMatGray; // 图像逻辑处理图

    private float mWidthRatio;//图像宽度缩放比
    private float mHeightRatio;//图像高度缩放比
    private boolean mDetectionFace;
    private boolean mBiZhang;
    private boolean mIsBiZhang;
    private boolean bFirstFrame_video;
    private boolean mRefreshData; // 是否有新的解码帧数据
    private int dataWidth, dataHeight;

    private Handler workHandler;
    private Handler sendHandler;
    private Runnable rcRunnable;
    /**
     * face人脸识别
     */
    private RectView mRectView;
    private Rect mRect;
    private List<Rect> mRects;
    private String color;
    private String colorG;
    private ExecutorService faceBodyThreadExecutor;// 人脸 体态（避障）
    private boolean firstChoose;


    private void startDetectionBiZhang() {
        if (!mBiZhang) {
            firstChoose = true;
            mBiZhang = true;
            bFirstFrame_video = true;
            isRokerSend = true;
            // The first biZhangInit argument depends on the frame width: 1.2 for 640-wide frames
            // and 2.0 otherwise.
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
                                // In JPEG mode mMatGray points to the same Mat as mMat and holds
                                // the converted bitmap, not a grayscale copy.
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

                            // If the native call throws, state stays 2, which resets both counters
                            // below.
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

                            // Three or more consecutive blocked results (state 1) are needed
                            // before reacting. A pending message 40 is removed so a scheduled
                            // clear cannot undo this.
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

                                // The channel is read as an unsigned byte. Values above 128 are
                                // capped to 128, e.g. 200 becomes 128; values at or below 128 are
                                // left as they are.
                                int currentOriginalValue = protocol1.getChannel2() & 0xFF;

                                if (currentOriginalValue > 128) {
                                    protocol1.setChannel2(128);
                                }
                            } else {
                                // Three or more consecutive clear results (state 0) schedule
                                // message 40 after 3 s. It is posted again on every further clear
                                // frame.
                                if (biZhangTimeFalse > 2) {
                                    mHandler.sendEmptyMessageDelayed(40, 3000);
                                }
                            }
                        }
                    }

                    // The native obstacle state is released on this worker thread, only after
                    // mBiZhang turns false and the loop has exited.
                    openCVJni.biZhangStabRelease();


                }

            });
        }
    }


    private boolean isRokerSend = false;
    int biZhangTime = 0, biZhangTimeFalse = 0;
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;

    int i;

    byte[] temp_yuv420;
    byte[] out_yuv420;

    int[] m_handleVideoCodec;

    /**
     * The decoder object is created only once. The WF_VCodec handle is written into
     * m_handleVideoCodec.
     */
    private void initDecoder() {
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }

        WF_VCodec.WFVC_Init();

        WF_VCodec.WFVC_Create(m_handleVideoCodec);

    }


    private AvcDecoder mAvcDecoder;
    // 启动H264解码
    private void startDecode() {
            // JPEG frames arrive as bitmaps, so no H264 decoding is started in this mode.
            if(MainApplication.getApplication().getJPEG()){

            }else if (MainApplication.useMediacodec) {
            // The frame callback is installed only when the decoder has none, so repeated starts
            // do not replace it.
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
                            // The decoder's buffer is stored by reference, and mRefreshData marks
                            // it as new for the detection threads.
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
            // decodecRunning keeps a second software decode thread from being started.
            if (!decodecRunning) {
                decodecRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime", "线程-Decode: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                        while (decodecRunning) {
                            // The queue is polled without blocking; when it is empty the thread
                            // sleeps 2 ms to avoid spinning.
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

                        // Frames still queued when decoding stops are dropped.
                        mH264List.clear();
                    }
                }).start();
            }
        }

    }

}

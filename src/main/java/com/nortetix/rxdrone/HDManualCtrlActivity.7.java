package com.nortetix.rxdrone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.udp.IActionListener;
import com.nortetix.bean.DeviceSettingInfo;
import com.nortetix.widget.AvcEncoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.MyProgressBar;
import com.nortetix.widget.media.VideoTextureRenderer;
import com.libyuv.util.YuvUtil;
import com.opencvstitcher.OpencvStitcher;
import com.task.OnRecordStateListener;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.videooperate.bean.Song;
import com.videooperate.utils.VideoManager;
import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity
        implements  IConstant, IActions , VideoManager.Callback {

    public static MainApplication mApplication;

    String oldVideoUrl;

    private VideoCapture mVideoCapture;
    private VideoRecord mRecordVideo;
    private boolean Recording1;
    private boolean canRecord = true;
    private String savePathOfmpeg = "";

    //录制显示控件
    public IjkVideoView mStreamView1;

    //图片手势、MV界面视图
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;

    @Bind(R.id.waitting)
    TextView waitting;

    private boolean isMVMode;
    private boolean isFilter;
    boolean selectedMusic;
    private boolean isNeedZoomImg;


    private int videoWidth;
    private int videoHeight;
    private int dataWidth;

    private int pictureWidth;
    private int pictureHeight;

    private Bitmap bmp;
    private boolean isRecording;
    private int videoFPS;
    private AvcEncoder avcCodec;
    int[] m_handleVideoCodec;
    private float videoScale;
    private float videoAngle;
    private float pivotoldX;
    private float pivotoldY;

    private final Handler mHandler;
    private Handler workHandler;
    private final LinkedBlockingQueue<byte[]> mBufList;

    private boolean isRecordPrepared;
    private int frameRateTime;
    private int frameTotalSave;
    private int frameTotalEnd;
    private boolean recordSrcData;
    private OpencvStitcher opencvStitcher;
    private boolean    mRefreshData;
    byte[] out_yuv420;
    int[]  out_yuv420Size;
    int[]  out_width;
    int[]  out_heigh;
    byte[] pU;
    byte[] pV;
    int w_h;
    private int i;
    boolean canStopAvcCodec;
    private long frameTime;

    Song song;
    private Runnable thumRunnable;


    private void savePictureJPEG(byte[] jpegData) {
        String localPhotoName = AppUtils.getLocalPhotoName();
        String photoPath = AppUtils.getCameraPath() + File.separator + localPhotoName;
        Bitmap photoBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        // The old thumbnail is recycled before it is replaced, so only one 256x144 preview bitmap
        // is kept in memory.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        // The thumbnail is built from an RGB_565 copy, because photoBitmap itself is recycled at
        // the end of this method while bmp is still displayed.
        bmp = BitmapUtil.getBitmapSizeByC(photoBitmap.copy(Bitmap.Config.RGB_565,true),256 ,144 );
        // The saved image applies the current view transform: negated pivot offsets, rotation
        // angle and scale, at the picture size.
        Bitmap adjustedBitmap = BitmapUtil.adjustBitmapSizeByC(photoBitmap, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int)videoAngle, videoScale, null, false);
        savePathOfmpeg = photoPath;
        AppUtils.bitmapToFile(getApplicationContext(), adjustedBitmap, photoPath, localPhotoName, 89);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    // Each new photo restarts the 2 second timer for thumRunnable instead of
                    // adding a second one.
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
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


    private boolean isPanorama;
    int downTIme;
    int panoN;

    private void saveMergePicture(Bitmap bmp) {
        if (opencvStitcher == null) {
            opencvStitcher = new OpencvStitcher();
        }
        // downTIme keeps the count from before this shot, and panoN counts the shots taken so far.
        downTIme = panoN;
        ++panoN;
        Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        // The fifteenth shot does not go to setImage; it starts stitching of the images fed so
        // far. Capture is turned off first so no more frames arrive while the stitch runs.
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
                    // Stitching and writing the file run off the main thread. The UI is updated
                    // only through mHandler posts.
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
                        // Native stitch images are released on both the success and the failure
                        // path, and the shot counter is reset so the next panorama starts from
                        // zero.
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

    private MyProgressBar download_progress;
    Runnable downloadRunnable;

    private boolean bFirstFrame_video;

    private void h264ToYUV(byte[] bytes) {
        if (bytes == null) return;
        int iTemp = 0;
        // Until the first frame is accepted, only frames whose checkFrameType result is 41377 get
        // through, so decoding starts on such a frame. After that, every frame is decoded.
        if (bFirstFrame_video) {
            iTemp = AppUtils.checkFrameType(bytes);
            if (!(iTemp == 41377)) {
                return;
            }
        }
        bFirstFrame_video = false;
        // The output size is reset before every decode because the decoder writes the actual
        // length back into this array. A 1280x720 I420 frame takes 1280*720*3/2 = 1,382,400 bytes;
        // larger streams do not fit in this buffer.
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        long s = System.currentTimeMillis();
        byte[] temp = new byte[1280 * 720 * 3 / 2];

        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0],
                bytes, bytes.length,
                temp, out_yuv420Size,
                null, null,
                null, null,
                out_width, out_heigh);

        // The NV21 buffer and mRefreshData are set together under the class lock, so a reader
        // holding the same lock never sees the flag without the finished frame.
        synchronized (HDManualCtrlActivity.class) {
            YuvUtil.yuvI420ToNV21(temp, out_yuv420, out_width[0], out_heigh[0]);
            mRefreshData = true;
        }
        Dbug.i("yuv耗时测试", "h264ToYUV11: " + (System.currentTimeMillis() - s));
    }

    private void yuv420_nv21(byte[] nv21) {
        //将U、V交叉
        System.arraycopy(nv21, w_h, pU, 0, w_h / 4);
        System.arraycopy(nv21, w_h + w_h / 4, pV, 0, w_h / 4);
        // This loop uses the field i as its counter, so two threads running it at once would share
        // the same index.
        for (i = 0; i < w_h / 4; i++) {
            nv21[w_h + i * 2] = pV[i];
            nv21[w_h + i * 2 + 1] = pU[i];
        }
    }

    private int getSampleRate(int type) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (type == 1) {
                return info.getRearSampleRate();
            } else {
                return info.getFrontSampleRate();
            }
        }
        // Falls back to 8000 Hz when no device settings are available.
        return 8000;
    }

    private int getVideoRate(int type) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        // Falls back to 30 fps when no device settings are available. With settings present, the
        // stored rate is returned as it is, including zero.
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

    public void stopLocalRecording() {

        isRecordPrepared = false;
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }

        hideVideoUI();
    }


    private void stopLocalRecording_() {

        VideoRecord currentRecord = mRecordVideo;
        // This is the same condition as in startLocalRecording, so only recordings that went
        // through the AvcEncoder path are stopped here.
        if ((isMVMode && MainApplication.hasReadPixel) || MainApplication.getApplication().getJPEG()
                || ((videoWidth != dataWidth && MainApplication.hasReadPixel))) {
            if (isRecordPrepared) {
                isRecording = false;
                // H.264 recording through the view is finished by endRecord, and the wait label
                // stays up until saving completes. JPEG recording is stopped by setting
                // canStopAvcCodec instead.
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

    private void startLocalRecordingGL() {
        // Does nothing while a recording is already prepared, so repeated taps cannot start a
        // second one.
        if (isRecordPrepared) {
            return;
        }
        // A VIDEO_SIZE not listed here leaves the previous videoWidth and videoHeight in place.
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
        // The source stream is recorded directly when its width already matches and no filter is
        // on, or when pixels cannot be read back. Otherwise frames are recorded from the rendered
        // view.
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

    private void startLocalRecording() {
        // Message 25 is cleared here so that a pending one cannot act on the recording that is
        // starting.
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
        // The encoder path is used for MV mode with pixel readback, for JPEG streams, or when a
        // resize is needed and readback is available. All other cases go to VideoRecord.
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

                // If the encoder thread fails to start, recording is undone in the reverse order
                // it was set up, and message 25 is sent just as it is on the success path.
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
                    // When JPEG encoding fails at 1280 width, recording falls back to VideoRecord.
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

    private void startRecordJL() {
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        recordSrcData = true;
        mRecordVideo.setAddMusic(selectedMusic);
        // Without pixel readback, 2048 width is recorded at 1920x1080. 1920 width drops to
        // 1280x720 unless 1080p is supported or pixels can be read back.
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
                int hasPermissiton = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasPermissiton != PackageManager.PERMISSION_GRANTED) {
                    text += "--" + getString(R.string.request_sdcard_permission);
                }
                ToastUtils.show(text);
                // The recorder is cleared before stopLocalRecording, so close is not called on a
                // recorder that failed.
                mRecordVideo = null;
                hideVideoUI();
                stopLocalRecording();
            }
        });

    }


    private void initRecord() {
        int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        // Frame interval in whole milliseconds, so a 30 fps rate gives 33 and a 25 fps rate gives
        // 40. A rate of zero from the device settings would throw ArithmeticException here.
        frameRateTime = 1000 / videoRate;
        Dbug.e("123456", "Record -rate : " + videoRate);
        // The encoder runs at the recording size chosen in startLocalRecordingGL, with a bitrate
        // of 8,500,000 bits per second.
        avcCodec = new AvcEncoder(videoWidth, videoHeight, videoRate, 8500000);

        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] data) {
                // Encoded chunks are queued only while a VideoRecord exists, so output produced
                // after the recorder is closed is dropped.
                if (mRecordVideo != null) {
                    mBufList.add(data);
                }
            }

            @Override
            public void onRate() {
                // frameTime is set once, at the first rate tick, and stays fixed after that
                // because it is no longer zero.
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }
                Dbug.i("testtime", " mStreamView1.getCacheSize() = " + mStreamView1.getCacheSize());
                // Inserts a duplicated frame when the frames already counted toward the output
                // fall short of frameTotalEnd; the count adds every queued Mat, byte buffer,
                // converted buffer, pending H.264 chunk, saved frame and renderer cache entry. For
                // example, with frameTotalEnd 300 and those terms summing to 290, setDoubles is
                // called and frameTotalSave rises to 291.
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
                // With music selected, no save toast is shown at this point; the music branch
                // below takes over.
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
                // When a song with a path is selected, message 28 is sent after a one second
                // delay, and the earlier pending one is removed first so only one stays queued.
                // Otherwise the file goes straight to pushData.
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
}

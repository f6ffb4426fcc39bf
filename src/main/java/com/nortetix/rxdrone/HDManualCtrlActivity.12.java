package com.nortetix.rxdrone;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.nortetix.bean.FileInfo;
import com.nortetix.bean.MediaTaskInfo;
import com.nortetix.dialog.EditDialog;
import com.nortetix.dialog.RenderDialog;
import com.nortetix.dialog.WaitingDialog;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.IjkVideoView;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.opencvstitcher.OpencvStitcher;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.videooperate.activity.MusicLibraryActivity;
import com.videooperate.bean.Song;
import com.videooperate.utils.VideoManager;

import io.microshow.rxffmpeg.VideoUitls;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Manual control screen: on-screen buttons, music selection and recording,
 * panorama setup, and the photo download and delete task queue.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    Song song;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    private WaitingDialog waitingDialog;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.righthand_classic_left_layout)
    RelativeLayout rightClassicLeft;
    @Bind(R.id.righthand_classic_right_layout)
    RelativeLayout rightClassicRight;
    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;
    @Bind(R.id.classic_right_layout)
    RelativeLayout classicRight;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    private LinearLayout hide_layout;
    private MediaTask photoTask;
    private Handler sendHandler;
    private Handler mUIHandler;
    private int fileOp;
    private int retryNum;
    private List<FileInfo> selectedList;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_file)
    ImageView con_file;
    @Bind(R.id.con_filter)
    ImageView con_filter;

    @Bind(R.id.con_bizhang)
    ImageView con_bizhang;
    @Bind(R.id.tip_bizhang)
    ImageView tip_bizhang;
    @Bind(R.id.con_rotate)
    ImageView con_rotate;
    @Bind(R.id.con_panorama)
    ImageView con_panorama;

    @Bind(R.id.con_music)
    ImageView con_music;

    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    @Bind(R.id.con_face)
    ImageView con_face;

    @Bind(R.id.con_body)
    ImageView con_body;

    @Bind(R.id.con_music_select)
    ImageView con_music_select;
    @Bind(R.id.con_hide)
    ImageView con_hide;
    @Bind(R.id.waitting)
    TextView waitting;
    private final Handler mHandler;
    public static MainApplication mApplication;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private boolean isRoker;
    private boolean isFix;
    private boolean online;
    private boolean isVr;
    private boolean isVga;
    private boolean isMVMode;
    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.choose_hd)
    ImageView choose_hd;
    private boolean to1080P = false;

    private SeekBar musicProgress;


    boolean selectedMusic;
    private Countdown mCountdown;
    private boolean canRecord = true;


    private boolean classicalSend;

    private String downloadDir;
    private VideoCapture mVideoCapture;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };

    public int MAX_VID_DURATION;
    private int filterNumber;
    private int splitNumber;
    private Runnable rcRunnable;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mBiZhang;
    private boolean mIsBiZhang;
    private boolean palmVideo;
    private boolean isFilter;
    private boolean followFaceMode;
    private int operationgMode;
    private List<FileInfo> photoInfoList;
    private AvcDecoder mAvcDecoder;
    private boolean decodecRunning;
    private boolean followPalm;
    String oldVideoUrl;
    private EditText editText;
    private boolean drawline;
    private boolean rightmode;
    private boolean isRecordPrepared;
    private int i;
    private boolean isPanorama;
    int panoN;
    private int panoSpeed;
    boolean takePho;
    private OpencvStitcher opencvStitcher;

    /**
     * Leaves classic send mode and hides the flight controls. Each operationgMode (0 to 3) hides
     * its own set of views; other values only hide the shared views above.
     */
    private void hideFlyMode() {
        classicalSend = false;
        if (!mDetectionHand) {
            con_face.setImageResource(R.mipmap.bg_body);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        }
        // The flag is cleared before rokerOff runs, so a repeat call does not turn the rocker off
        // twice.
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
     * Flips the camera type between 0 and 1 and then reopens the stream with the new setting.
     */
    public void fun_switchCamera() {
        int newValue = mApplication.getDeviceSettingInfo().getCameraType() == 0 ? 1 : 0;
        mApplication.getDeviceSettingInfo().setCameraType(newValue);
        Dbug.e("HDManualCtrlActivityTAG", "openrts==");
        openRTS(4);
    }

    /**
     * In right-hand mode the left stick reports readiness, otherwise the right one.
     */
    public boolean getMotionReady() {
        if (rightmode) {
            return manualView.getLeftMotionReady();
        } else {
            return manualView.getRightMotionReady();
        }
    }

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
            info.setDuration((int) VideoUitls.getDuration(info.getPath()) / 1000);
            MainApplication.getApplication().record_list.add(info);
        } else {
            MainApplication.getApplication().snapshot_list.add(info);
        }
        // The scan uses the video MIME type even for snapshots.
        FileUtil.notifyUpdate(this, new File(path), "video/mp4");
    }

    /**
     * The merge runs asynchronously. canRecord stays false until onSuccess or onFailure sets it
     * back, which blocks new recordings and music changes meanwhile.
     */
    private void mergeLocationVideo(Song song) {
        String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputPath, false);
    }

    private void videoChangeResolutionRatio(String videoPath) {
        String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(videoPath, outputPath);
    }

    private void saveVideoToMP4(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri uri = Uri.parse(videoUrl);
            String outputPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + "dp.mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, outputPath);
        }
    }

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
                if (!selectedMusic) {
                    return;
                }
            // con_music_select falls through to here only when music is selected, so both buttons
            // clear the selection, but never while a merge or conversion holds canRecord false.
            case R.id.iv_music_del:
                if (canRecord) {
                    showOrHideSelectedMuisc(false);
                }
                break;
            case R.id.test:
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
            // Removing first keeps message 29 from being queued twice.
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
            // Toggle. Turning it off clears every detection and follow flag and stops the decoder.
            // Turning it on clears the competing modes before starting decoding, so only this
            // detection runs.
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
                // A new panorama cannot start while panoN is above zero, and rapid taps within
                // 1000 ms are ignored.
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

                    // panoSpeed is the entered value plus 150, so the dialog range of 0 to 50
                    // gives 150 to 200; an empty entry counts as 25, which gives 175.
                    @Override
                    public void onYesClick(String s) {
                        sendHandler.post(rcRunnable);
                        isPanorama = true;
                        // isPanorama was set true on the line above, so only the first branch runs
                        // here.
                        if (isPanorama) {
                            initVideoC();
                            mVideoCapture.setPano(true);
                            if (s.isEmpty()) {
                                s = "25";
                            }
                            // parseInt throws on text that is not a whole number; this relies on
                            // EditDialog limiting input to digits.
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
        Dbug.i("rxffmpeg", "composeVideoUrl= " + composeVideoUrl + " -outputVideoUrl= " + outputVideoUrl);
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        // The original recording is deleted only when the mixed file really exists. outputVideoUrl
        // is added either way; pushData skips null or missing paths.
        if (composeVideoUrl != null) {
            File file = new File(composeVideoUrl);
            if (file.isFile()) {//有混音的视频文件
                FileUtil.deleteFileWithPath(oldVideoUrl);
                pushData(true, composeVideoUrl);
            }
        }
        pushData(true, outputVideoUrl);
    }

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
        if (isRecordPrepared) {
            return;
        }
        if (selected) {
            if (song == null) {
                return;
            }
            selectedMusic = true;
            MAX_VID_DURATION = song.duration;
            // Songs longer than 100 s are cut by 15 s, for example 180000 ms becomes 165000 ms.
            // Shorter songs keep their full length.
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
            // Zero marks that no music is selected, so no duration limit comes from a song.
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    /**
     * The Countdown is created once with the MAX_VID_DURATION at that moment. A later change of
     * song only takes effect after cancelTimer sets it back to null.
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

    /**
     * Setting mCountdown to null after cancel lets the next startTimer build a countdown with the
     * current duration.
     */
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
        // Only request 10086 from MusicLibraryActivity is handled; a result without a "data"
        // parcel leaves the current song unchanged.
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
     * If the file at the computed camera path is missing, the item is queued as a download (op
     * 163). Otherwise a viewer is opened on every already-downloaded photo from photoInfoList.
     */
    private void download(FileInfo info) {
        // downloadDir is built once from the first file seen and then reused for every later file,
        // including those passed to cancelLoading.
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        }
        String path = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName("te");
        if (!AppUtils.checkFileExist(path)) {
            selectedList.add(info);
            fileOp = 163;
            // false reaches the retry branch, so the first call raises retryNum before the new
            // item starts; a leftover count from an earlier failure carries into it.
            handlerTaskList(false);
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
            // pos is -1 when the checked path is not among the collected local paths; the viewer
            // receives it as is.
            int pos = pathList.indexOf(path);
            // No viewer is started when nothing has been downloaded yet.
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
     * Advances the photo task queue: the head of selectedList is the item in progress. On success
     * it is removed; on failure it is retried, and after the third consecutive failure it is
     * dropped so one bad file cannot stall the queue. Then the next head, if any, is started with
     * the current fileOp.
     */
    private void handlerTaskList(boolean result) {
        // A missing or interrupted worker is replaced before anything is queued, so tryToStartTask
        // below always targets a running MediaTask.
        if (photoTask == null || photoTask.isInterrupted()) {
            Dbug.i("handlerTask", "handlerTaskList-null: ");
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        if (selectedList != null) {
            FileInfo tmpInfo = null;
            int count = selectedList.size();
            // The head is removed only when count is above zero, so a success report on an empty
            // list just resets retryNum.
            if (result) {
                if (count > 0) {
                    tmpInfo = selectedList.remove(0);
                    // Only delete operations (164) update the list UI per item; downloads (163) do
                    // not.
                    if (fileOp == 164) {
                        updateDeleteUI(tmpInfo);
                    }
                }
                retryNum = 0;
            } else {
                // retryNum counts failures of the current head; it is reset both on success and
                // when the head is dropped, so the limit applies per item, not in total.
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
                // Reporting zero still matters here, so the selection count clears once the queue
                // is empty.
                setSelectNum(selectedList.size());
            }
        }
    }

    /**
     * Drops every pending callback and message on mUIHandler so none of them run after release.
     */
    public void release() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        System.gc();
    }

    /**
     * The dialog is built once; later calls only update its text and show it if hidden.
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
     * Deletes the partial local copy of the item at the head of the queue, since that is the one
     * being transferred.
     */
    private void cancelLoading() {
        if (selectedList != null && selectedList.size() > 0) {
            FileInfo tmpInfo = selectedList.get(0);
            if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(tmpInfo), "Download", null);
            }
            // If downloadDir is still empty, localPath begins with the separator.
            String localPath = downloadDir + File.separator + AppUtils.getDownloadFilename(tmpInfo);
            if (AppUtils.checkFileExist(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }


}

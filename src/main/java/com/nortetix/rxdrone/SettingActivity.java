/*
 * Builds the drone app's settings screen and ties each control to one of three stores: the "data"
 * SharedPreferences file, public fields on the MainApplication singleton, or the stream-resolution
 * level kept through AppUtils. onCreate first reads the saved values and the device capabilities
 * from DeviceDesc. The init methods then find the views, set their starting state and attach
 * listeners. A worker FtpHandlerThread is started with mHandler as its UI handler. mHandler turns
 * the upload-result messages into a closed progress dialog and a toast. Picking a new language
 * saves it, applies the locale and reruns onCreate through refresh.
 */
package com.nortetix.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.FtpHandlerThread;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.dialog.GpsDialog;
import com.nortetix.dialog.PdfDialog;
import com.nortetix.dialog.UserAgreementDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.PreferencesHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class SettingActivity extends Activity implements ICommon, IConstant {

    /** The firmware upload's result, from SettingFirmwareUploadRunnable. */
    static final int MSG_UPLOAD_FINISH = 0x100;
    /**
     * Sent by SettingFirmwareUploadRunnable when uploadFile returns false; the handler waits one
     * second before it closes the dialog and shows the failure toast.
     */
    static final int MSG_UPLOAD_FAILED = 0x101;

    private static final String tag = "settingactivity";
    /**
     * Its message carries a status string in msg.obj, which the handler compares with the
     * upload_file_success and upload_file_failed string resources.
     */
    private static final int MSG_UPDATE_OTA = 0x104;
    private TextView debug_send;
    private SwitchButton  switch_saveparams;
    private SwitchButton  switchHold;
    private SwitchButton  switchFollow;
    private SwitchButton  switchPano;
    private SwitchButton  switchBz;
    private SwitchButton  switchPalm;
    private SwitchButton  switchRoll;
    /**
     * Starting state of the save-parameters switch, read from the "saveparam" key in onCreate.
     */
    private boolean issave;
    /**
     * holdMode and rollMode mirror the "hold_mode" and "roll_mode" keys; each switch's
     * checked-change listener writes the key and the field together.
     */
    private boolean holdMode;
    private boolean rollMode;
    private TextView user_agreement_set;
    private TextView user_policy_set;
    private TextView reset_parm ;
    private TextView  help_btn;
    private TextView update_btn;
    private TextView wifi_name;
    private TextView tv_wifiappversion_a;
    private TextView setting;
    private RadioGroup handMode;
    private RadioGroup operateGroup;
    private RadioGroup languageGroup;
    private RadioGroup pictureGroup;
    private RadioGroup videoGroup;
    public MainApplication mApplication;
    /**
     * Passed to AppUtils.getDeviceVersion when the firmware version text is filled, and compared
     * with 0 in getDeviceVersion.
     */
    int type;
    /**
     * Editor on the "data" preferences; every listener that puts a value through it then calls
     * commit, which writes synchronously on the UI thread.
     */
    private SharedPreferences.Editor editor;
    /**
     * True means right-hand mode, stored under the "right" key.
     */
    private boolean rightmode;

    /**
     * 0 classical, 1 sensery, 2 rocker, 3 hide, matching the operation radio buttons; onCreate
     * replaces this initializer with the saved value or 2.
     */
    private int operateMode=0;

    /**
     * Created anew by each openProgressDialog call, so closeProgressDialog only reaches the most
     * recent dialog.
     */
    ProgressDialog pDialog;
    private RelativeLayout setting_bg;
    private RelativeLayout set_toolbar;
    private LinearLayout scroll;
    private LinearLayout hs_bg;
    private RelativeLayout hand;
    private RelativeLayout operation;
    private RelativeLayout help_bg;
    private RelativeLayout set_bg;
    private RelativeLayout lan_bg;
    private RelativeLayout photo_bg;
    private RelativeLayout video_bg;
    /**
     * Index 0 to 6 for Chinese, English, German, French, Japanese, Italian and Russian, the order
     * used by initRadioButton and its language listener.
     */
    private int languageMode=0;
    /**
     * Language index as of the last onCreate; refresh compares it with languageMode to decide
     * whether to rebuild the screen.
     */
    private int lastLanguage=0;
    private SettingChange setLanguage;
    private LinearLayout linearHold;
    private LinearLayout linearFollow;
    /**
     * The four capability flags are copied from DeviceDesc in onCreate; when one is false, turning
     * its switch on shows a not-supported toast and reverts the switch instead of showing the
     * confirm dialog.
     */
    private boolean bodyFollowMode;
    private boolean palmFollowMode;
    private LinearLayout linearPalm;
    private boolean panoMode;
    private LinearLayout linearPano;
    private boolean bzMode;
    private LinearLayout linearBz;
    private LinearLayout linearRoll;
    private TextView choose_app_name;
    private TextView app_num;
    private TextView tv_wifiversion_a;
    /**
     * Kept so refresh can hand the same bundle back to onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Created on the first showUserDialog call and reused after that.
     */
    private UserAgreementDialog userAgreementDialog;



    /**
     * handle message
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built in a field initializer on the main thread, so it uses the main
            // looper and the dialog and toast calls here run on the UI thread.
            switch (msg.what) {
                // On success the dialog close and toast are delayed by 10 seconds, on failure by
                // only 1 second.
                case MSG_UPLOAD_FINISH:
                    //关闭
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_succ),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);
                    break;
                case MSG_UPLOAD_FAILED:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                    break;
                case MSG_UPDATE_OTA:
                    // obj has to be a String or null; any other type throws ClassCastException on
                    // this cast.
                    String  info=(String) msg.obj;
                    if (info!=null){
                        if (info.equals(getString(R.string.upload_file_success))){
                            Dbug.e(tag,"upload_file_success == 2333333");
                            // Only the success case sends command "0035" through CommandHub, and
                            // it does so before scheduling the delayed close.
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(SettingActivity.this, getString(R.string.update_succ),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }, 10000);
                        }else if (info.equals(getString(R.string.upload_file_failed))){
                            Dbug.e(tag,"upload_file_failed == 555555");
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                default:break;


            }

                // Returning false lets the Handler's own handleMessage run after this callback;
                // the base Handler.handleMessage does nothing.
                return false;
        }
    });
    private FtpHandlerThread mWorkHandlerThread;
    private boolean supported2K=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application has to be fetched before the DeviceDesc reads below; the four feature
        // capabilities come from it, not from preferences.
        mApplication=MainApplication.getApplication();

        SharedPreferences preferences=getSharedPreferences("data", MODE_PRIVATE);
        issave=preferences.getBoolean("saveparam", false);
        rightmode=preferences.getBoolean("right",false);
        // With nothing saved, the operation mode defaults to 2, the rocker button.
        operateMode = preferences.getInt("operateMode",2);
        holdMode=preferences.getBoolean("hold_mode",false);
        rollMode=preferences.getBoolean("roll_mode",false);
        bodyFollowMode=mApplication.getDeviceDesc().isBody_state();
        palmFollowMode=mApplication.getDeviceDesc().isPlam_state();
        panoMode=mApplication.getDeviceDesc().isPano_state();
        bzMode=mApplication.getDeviceDesc().isBizhang_state();
        // With nothing saved, the language index comes from AppUtils.getAppLanguage.
        languageMode=preferences.getInt("languageMode", AppUtils.getAppLanguage());
        // Taken on every onCreate, including the one that refresh triggers, so after a rebuild the
        // two indexes match again.
        lastLanguage=languageMode;
        // Falls back to 1 when the caller passes no "video_type". That value decides which
        // firmware version source is shown and which drone the firmware update goes to.
        type=getIntent().getIntExtra("video_type",1);
        editor=preferences.edit();
        setLanguage=new SettingChange(this);
        super.onCreate(savedInstanceState);
        this.savedInstanceState=savedInstanceState;
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //开启后台线程
        mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread",
                getApplicationContext(), mApplication);
        // A new worker thread starts on each onCreate; onDestroy and refresh quit it.
        mWorkHandlerThread.start();
        //init UI message handler.
        mWorkHandlerThread.setUIHandler(mHandler);

        // showUI runs last because it needs the feature rows that initSwitchBtnView looks up.
        initParmView();
        initSwitchBtnView();
        initUdateView();
        initTextView();
        initRadioButton();
        // Set after initRadioButton, but the video listener reads it only when the user changes
        // the selection, and by then it holds the result.
        supported2K = getEncodecSupport();
        setColor();
        // Runs after initSwitchBtnView and overrides the GONE set there on the hold row and, when
        // a rear view exists, on the roll row.
        showUI();
    }

    @Override
    protected void onDestroy() {
        // Quits the worker thread that onCreate started.
        mWorkHandlerThread.quit();
        super.onDestroy();
    }


    /**
     * 检查系统中是否有可编码 2048x1080 AVC 视频的编码器。
     */
    private boolean getEncodecSupport() {
        boolean can_encode = false;
        MediaFormat mediaFormat = null;
        String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        int width = 2048;
        int height = 1080;
        mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 13271040);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // The maximum input size is one byte per pixel: 2048 × 1080 = 2,211,840.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        // Below Lollipop no lookup is made and false is returned, so a 2K pick on such a device
        // falls back to 720P in the video listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            // findEncoderForFormat returns null when no encoder accepts the format with all the
            // keys set above.
            String name = codecList.findEncoderForFormat(mediaFormat);
            can_encode = name != null;
        }
        Dbug.i("MdeiaCodecTest", "findEncoderForFormat: " + can_encode);
        return can_encode;
    }


    /**
     * Package-private; each call builds and shows a new indeterminate dialog and drops the
     * reference to the previous one.
     */
    void openProgressDialog(String tittle, String withMessage){
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(tittle);
        pDialog.setMessage(withMessage);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    private void closeProgressDialog(){
        // A result message that arrives when no dialog was opened, or after it was dismissed, does
        // nothing here.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }


    /**
     * Only writes a log line.
     */
    private void goToHelp(View v) {
        Dbug.i("SettingActivity", "goToHelp: help点击操作");
    }



    /**
     * Both branches of the listener store isChecked, so "saveparam" always equals the switch state
     * after a toggle.
     */
    private void initParmView() {
        reset_parm  = findViewById(R.id.set_resetparm);
        switch_saveparams = findViewById(R.id.switch_save);
        // Set before the listener is attached, so loading the saved value does not write it back.
        switch_saveparams.setChecked(issave);
        switch_saveparams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editor.putBoolean("saveparam",isChecked);
                }else {
                    editor.putBoolean("saveparam",isChecked);
                }
                editor.commit();
            }
        });
    }

    /**
     * Each feature switch has two listeners. The checked-change listener copies the new state into
     * a MainApplication flag. The click listener runs after the tap has already toggled the
     * switch, then asks for confirmation or reverts.
     */
    private void initSwitchBtnView() {
        linearHold = findViewById(R.id.linear_hold);
        linearFollow = findViewById(R.id.linear_follow);
        linearPalm = findViewById(R.id.linear_palm);
        linearRoll = findViewById(R.id.linear_roll);
        linearPano = findViewById(R.id.linear_pano);
        linearBz = findViewById(R.id.linear_bz);
        switchHold = findViewById(R.id.switch_hold);
        switchFollow = findViewById(R.id.switch_follow);
        switchPalm = findViewById(R.id.switch_palm);
        switchRoll = findViewById(R.id.switch_roll);
        switchPano = findViewById(R.id.switch_pano);
        switchBz = findViewById(R.id.switch_bz);
        // Hidden here, but showUI makes it visible again.
        linearHold.setVisibility(View.GONE);
        // A device with a rear view hides the roll row, until showUI shows it.
        if (mApplication.getDeviceSettingInfo().isExistRearView())
            linearRoll.setVisibility(View.GONE);

        //悬停
        switchHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hold checked-change listener has already set holdMode to the new state, so
                // the dialog appears only when the switch was just turned on.
                if (holdMode){
                    GpsDialog dialog=new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean isTrue) {
                            // The dialog's answer sets the final state; a "no" turns the switch
                            // off, which fires the checked-change listener and stores false.
                            switchHold.setChecked(isTrue);
                        }
                    });
                    dialog.setdMessage(R.string.switch_msg);
                    dialog.show();
                }
            }
        });

        // 身体跟随
        switchFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every state change, including the setChecked calls from the dialog
                // answer and at the end of this method.
                mApplication.isBodyFollowShow=isChecked;
            }
        });

        switchFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has already toggled the switch and the shared flag. Turning it off ends
                // here. Turning it on is confirmed by the dialog's answer, or undone with a toast
                // if the device lacks the feature.
                if(!mApplication.isBodyFollowShow){
                    switchFollow.setChecked(false);
                    return;
                }
                // bodyFollowMode is the device capability read in onCreate, not the switch state.
                if (bodyFollowMode){
                    GpsDialog dialog=new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean isTrue) {
                            switchFollow.setChecked(isTrue);
                        }
                    });
                    dialog.setdMessage(R.string.switch_msg);
                    dialog.show();
                }else {
                    ToastUtils.show(R.string.nosupport_1080);
                    switchFollow.setChecked(false);
                }
            }
        });


        // 掌上跟随
        switchPalm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplication.isPalmFollowShow=isChecked;

            }
        });
        switchPalm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as body follow, with palmFollowMode as the capability check.
                if(!mApplication.isPalmFollowShow){
                    switchPalm.setChecked(false);
                    return;
                }
                if (palmFollowMode){
                    GpsDialog dialog=new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean isTrue) {
                            switchPalm.setChecked(isTrue);
                        }
                    });
                    dialog.setdMessage(R.string.switch_msg);
                    dialog.show();
                }else {
                    ToastUtils.show(R.string.nosupport_1080);
                    switchPalm.setChecked(false);
                }

            }
        });

        // 全景
        switchPano.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplication.isPanoShow=isChecked;
            }
        });

        switchPano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as body follow, with panoMode as the capability check.
                if(!mApplication.isPanoShow){
                    switchPano.setChecked(false);
                    return;
                }
                if (panoMode){
                    GpsDialog dialog=new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean isTrue) {
                            switchPano.setChecked(isTrue);
                        }
                    });
                    dialog.setdMessage(R.string.switch_msg);
                    dialog.show();
                }else {
                    ToastUtils.show(R.string.nosupport_1080);
                    switchPano.setChecked(false);
                }

            }
        });

        // 避障
        switchBz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplication.isBzShow=isChecked;
            }
        });

        switchBz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mApplication.isBzShow){
                    switchBz.setChecked(false);
                    return;
                }
                // Same flow, but the confirm dialog shows the bz_msg text instead of switch_msg.
                if (bzMode){
                    GpsDialog dialog=new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean isTrue) {
                            switchBz.setChecked(isTrue);
                        }
                    });
                    dialog.setdMessage(R.string.bz_msg);
                    dialog.show();
                }else {
                    ToastUtils.show(R.string.nosupport_1080);
                    switchBz.setChecked(false);
                }

            }
        });

        switchHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hold state is saved and mirrored in holdMode, which the click listener above
                // reads.
                editor.putBoolean("hold_mode",isChecked);
                editor.commit();
                holdMode=isChecked;
            }
        });

        switchRoll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("roll_mode",isChecked);
                editor.commit();
                rollMode=isChecked;
            }
        });
        // Applied after all listeners are attached, so a switch whose state actually changes fires
        // its checked-change listener: hold and roll rewrite their keys, and the four flags are
        // reassigned. setChecked does not run the click listeners, so no dialog appears.
        switchHold.setChecked(holdMode);
        switchFollow.setChecked(mApplication.isBodyFollowShow);
        switchPalm.setChecked(mApplication.isPalmFollowShow);
        switchRoll.setChecked(rollMode);
        switchPano.setChecked(mApplication.isPanoShow);
        switchBz.setChecked(mApplication.isBzShow);
    }
    /**
     * The help button opens PdfActivity; the update button's behaviour lives in
     * UpdateButtonListener, which receives this activity.
     */
    private void initUdateView() {
        help_btn =  findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch is skipped when AppUtils.isFastDoubleClick(1500) returns true.
                if (!AppUtils.isFastDoubleClick(1500)) {
                    startActivity(new Intent(SettingActivity.this, PdfActivity.class));
                }
            }
        });
        update_btn = findViewById(R.id.update_btn);
        update_btn.setOnClickListener(new UpdateButtonListener(this));

    }

    /**
     * Cycles the stream-resolution level from 0 to 4 and shows the width:height that
     * AppUtils.getRtsResolution gives for it.
     */
    private void initTestView() {
        choose_app_name= findViewById(R.id.choose_app_name);
        app_num= findViewById(R.id.app_num);
        int[] rtsResolution = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        app_num.setText(rtsResolution[0]+":"+rtsResolution[1]);
        choose_app_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field streamResolutionLevel, which starts at 0 rather than at the saved
                // level shown in app_num, so the first tap selects level 1; from 4 a tap wraps to
                // 0.
                streamResolutionLevel=streamResolutionLevel+1;
                if(streamResolutionLevel>4){
                    streamResolutionLevel=0;
                }
                int[] rtsResolution1 = AppUtils.getRtsResolution(streamResolutionLevel);
                app_num.setText(rtsResolution1[0]+":"+rtsResolution1[1]);
                AppUtils.saveStreamResolutionLevel(streamResolutionLevel);
                editor.commit();

            }
        });
    }

    /**
     * Wires the feedback, agreement, policy and reset entries and fills the version labels.
     */
    private void initTextView() {

        tv_wifiappversion_a = findViewById(R.id.wifiapp_version_a);
        // Hidden here before its text is formatted further down; it stays hidden.
        tv_wifiappversion_a.setVisibility(View.GONE);

        setting = findViewById(R.id.setting);
        debug_send = findViewById(R.id.debug_send);
        debug_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedback = new Intent(SettingActivity.this,FeedbackActivity.class);
                startActivity(feedback);

            }
        });
        user_agreement_set = findViewById(R.id.user_agreement_set);
        user_agreement_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹user agreement 对话框
                showUserDialog();
            }
        });
        user_policy_set = findViewById(R.id.user_policy_set);
        user_policy_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议
                Intent intent = new Intent(SettingActivity.this,UserAgreementActivity.class);
                // Passes the agreement page address to UserAgreementActivity as the "protocol_url"
                // extra.
                intent.putExtra("protocol_url","http://cam.service.example:28111/app/app.user.service.protocol.html");
                startActivity(intent);
            }
        });

        // The label's current text is used as a format string, and the fixed version text fills
        // its placeholder.
        tv_wifiappversion_a.setText(String.format(tv_wifiappversion_a.getText().toString(), "229.10.HI38T01.M8.4K"));
        reset_parm = findViewById(R.id.set_resetparm);
        reset_parm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets trim1, trim2 and trim4 to 128 in the "data" preferences, then confirms
                // with a toast.
                editor.putInt("trim1",128);
                editor.putInt("trim2",128);
                editor.putInt("trim4",128);
                editor.commit();
                Toast.makeText(SettingActivity.this,R.string.reset_suc,Toast.LENGTH_SHORT).show();
            }
        });
        wifi_name= findViewById(R.id.wifi_name);
        wifi_name.setText("wifi");
        wifi_name.setVisibility(View.GONE);
        tv_wifiversion_a = findViewById(R.id.wifi_version_a);
        // The leading space separates the version from the label; which version source is used
        // depends on type.
        tv_wifiversion_a.setText(" "+ AppUtils.getDeviceVersion(type));
    }

    private int streamResolutionLevel=0;
    /**
     * Each group gets its buttons checked from the loaded value before its listener is attached,
     * so loading never writes anything back.
     */
    public void initRadioButton(){


        handMode= findViewById(R.id.hand_mode);
        operateGroup= findViewById(R.id.operation_mode);
        languageGroup= findViewById(R.id.language_mode);
        pictureGroup= findViewById(R.id.photo_mode);
        videoGroup= findViewById(R.id.video_mode);

        RadioButton RBleft= findViewById(R.id.left_mode);
        RadioButton RBright= findViewById(R.id.right_mode);
        // Both buttons are set explicitly so exactly one reflects the saved hand mode.
        RBleft.setChecked(!rightmode);
        RBright.setChecked(rightmode);
        handMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than left_mode counts as right-hand mode.
                if(group.getCheckedRadioButtonId()==R.id.left_mode){
                    editor.putBoolean("right",false);
                }else {
                    editor.putBoolean("right",true);
                }
                editor.commit();
            }
        });

        RelativeLayout imageView1= findViewById(R.id.imageview1);
        RelativeLayout imageView2= findViewById(R.id.imageview2);
        RadioButton classical_mode= findViewById(R.id.classical_mode);
        RadioButton sensery_mode= findViewById(R.id.sensery_mode);
        RadioButton rocker_mode= findViewById(R.id.rocker_mode);
        RadioButton hide_mode= findViewById(R.id.hide_mode);
        // All four are cleared first so only the saved mode ends up checked; an operateMode
        // outside 0 to 3 leaves none checked.
        classical_mode.setChecked(false);
        sensery_mode.setChecked(false);
        rocker_mode.setChecked(false);
        hide_mode.setChecked(false);

        if(operateMode==0){
            classical_mode.setChecked(true);
        }else if(operateMode==1){
            sensery_mode.setChecked(true);
        }else if(operateMode==2){
            rocker_mode.setChecked(true);
        }else if(operateMode==3){
            hide_mode.setChecked(true);
        }
        operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to 0 to 3; an id matching none of the four leaves the
                // key unchanged but still commits.
                if(group.getCheckedRadioButtonId()==R.id.classical_mode){
                    editor.putInt("operateMode",0);
                }else if(group.getCheckedRadioButtonId()==R.id.sensery_mode){
                    editor.putInt("operateMode",1);
                }else if(group.getCheckedRadioButtonId()==R.id.rocker_mode){
                    editor.putInt("operateMode",2);
                }else if(group.getCheckedRadioButtonId()==R.id.hide_mode){
                    editor.putInt("operateMode",3);
                }
                editor.commit();
            }
        });
        //切换语言
        RadioButton ZH= findViewById(R.id.chinese);
        RadioButton EN= findViewById(R.id.english);
        RadioButton Deu= findViewById(R.id.german);
        RadioButton Fra= findViewById(R.id.fance);
        RadioButton Jpn= findViewById(R.id.japan);
        RadioButton Ita= findViewById(R.id.italian);
        RadioButton Rus= findViewById(R.id.russian);

        // The Japanese, Italian and Russian buttons are hidden, yet the checks below still mark
        // one of them when the saved index is 4, 5 or 6.
        Jpn.setVisibility(View.GONE);
        Ita.setVisibility(View.GONE);
        Rus.setVisibility(View.GONE);
        ZH.setChecked(false);
        EN.setChecked(false);
        Deu.setChecked(false);
        Fra.setChecked(false);
        Jpn.setChecked(false);
        Ita.setChecked(false);
        Rus.setChecked(false);
        // An index outside 0 to 6 leaves no language checked.
        if(languageMode==0){
            ZH.setChecked(true);
        }else if (languageMode==1){
            EN.setChecked(true);
        }else if (languageMode==2){
            Deu.setChecked(true);
        }else if (languageMode==3){
            Fra.setChecked(true);
        }else if (languageMode==4){
            Jpn.setChecked(true);
        }else if (languageMode==5){
            Ita.setChecked(true);
        }else if (languageMode==6){
            Rus.setChecked(true);
        }
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // English is the fallback locale if the checked id matches none of the seven
                // buttons.
                Locale locale=Locale.ENGLISH;
                if(group.getCheckedRadioButtonId()==R.id.chinese){
                    locale=Locale.CHINESE;
                    languageMode=0;
                    editor.putInt("languageMode", languageMode);
                }else if(group.getCheckedRadioButtonId()==R.id.english){
                    locale=Locale.ENGLISH;
                    languageMode=1;
                    editor.putInt("languageMode", languageMode);
                }else if(group.getCheckedRadioButtonId()==R.id.german){
                    locale=Locale.GERMAN;
                    languageMode=2;
                    editor.putInt("languageMode", languageMode);

                }else if(group.getCheckedRadioButtonId()==R.id.fance){
                    locale=Locale.FRENCH;
                    languageMode=3;
                    editor.putInt("languageMode", languageMode);
                }else if(group.getCheckedRadioButtonId()==R.id.japan){
                    locale=Locale.JAPANESE;
                    languageMode=4;
                    editor.putInt("languageMode", languageMode);
                }else if(group.getCheckedRadioButtonId()==R.id.italian){
                    locale=Locale.ITALIAN;
                    languageMode=5;
                    editor.putInt("languageMode", languageMode);
                }else if(group.getCheckedRadioButtonId()==R.id.russian){
                    // Locale has no Russian constant, so it is built from language and country
                    // codes.
                    locale=new Locale("ru","RU");
                    languageMode=6;
                    editor.putInt("languageMode", languageMode);
                }
                // Saved before the locale change and refresh, because refresh reruns onCreate,
                // which reads languageMode back from these preferences. Example: saved 1
                // (English), user picks German: languageMode becomes 2, lastLanguage is still 1,
                // so refresh rebuilds and lastLanguage becomes 2.
                editor.commit();
                AppUtils.changeAppLanguage(getApplicationContext(),locale);
                refresh();

            }
        });




        RadioButton save_1m= findViewById(R.id.save_1m);
        RadioButton save_2m= findViewById(R.id.save_2m);
        RadioButton save_8m= findViewById(R.id.save_8m);
        RadioButton save_4k= findViewById(R.id.save_4k);
        RadioButton save_6k= findViewById(R.id.save_6k);
        RadioButton save_8k= findViewById(R.id.save_8k);
        RadioButton save_10k= findViewById(R.id.save_10k);
        RadioButton save_12k= findViewById(R.id.save_12k);
        save_1m.setChecked(false);
        save_2m.setChecked(false);
        save_8m.setChecked(false);
        save_4k.setChecked(false);
        save_6k.setChecked(false);
        save_8k.setChecked(false);
        save_10k.setChecked(false);
        save_12k.setChecked(false);
        // The device's photo-size code picks which buttons are hidden: "0" and "1" hide 8M, 4K and
        // 6K, "2" hides 4K and 6K, "3" and "-1" hide 6K, and "4" to "7" show more sizes up to 12K.
        // Buttons this chain leaves alone keep their layout visibility.
        if (mApplication.getDeviceDesc().getPhoto_size().equals("0")){
            save_8m.setVisibility(View.GONE);
            save_4k.setVisibility(View.GONE);
            save_6k.setVisibility(View.GONE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("1")){//1m/2m
            save_8m.setVisibility(View.GONE);
            save_4k.setVisibility(View.GONE);
            save_6k.setVisibility(View.GONE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("2")){//1m/2m/8m
            save_4k.setVisibility(View.GONE);
            save_6k.setVisibility(View.GONE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("3")){//1m/2m/8m/4k
            save_6k.setVisibility(View.GONE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("4")){//1m/2m/8m/4k/6k
            save_6k.setVisibility(View.VISIBLE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("5")){//1m/2m/8m/4k/6k/8k
            save_6k.setVisibility(View.VISIBLE);
            save_8k.setVisibility(View.VISIBLE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("6")){//1m/2m/8m/4k/6k/8k/10k
            save_6k.setVisibility(View.VISIBLE);
            save_8k.setVisibility(View.VISIBLE);
            save_10k.setVisibility(View.VISIBLE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("7")){//1m/2m/8m/4k/6k/8k/10k/12k
            save_6k.setVisibility(View.VISIBLE);
            save_8k.setVisibility(View.VISIBLE);
            save_10k.setVisibility(View.VISIBLE);
            save_12k.setVisibility(View.VISIBLE);
        }else if (mApplication.getDeviceDesc().getPhoto_size().equals("-1")){
            save_6k.setVisibility(View.GONE);
        }




        // PICTURE_SIZE uses the same 0 to 7 order as the listener below; any other value checks
        // 1M.
        if(mApplication.PICTURE_SIZE ==0){
            save_1m.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==1){
            save_2m.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==2){

            save_8m.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==3){
            save_4k.setChecked(true);

        }else if(mApplication.PICTURE_SIZE ==4){
            save_6k.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==5){
            save_8k.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==6){
            save_10k.setChecked(true);
        }else if(mApplication.PICTURE_SIZE ==7){
            save_12k.setChecked(true);
        }else {
            save_1m.setChecked(true);
        }
        pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Width, height and index are set together on MainApplication, and no preference
                // is written here. Example: choosing 4K sets 3840 × 2160 with PICTURE_SIZE 3.
                if(group.getCheckedRadioButtonId()==R.id.save_1m){
                    mApplication.PICTURE_WIDTH=1280;
                    mApplication.PICTURE_HEIGHT=720;
                    mApplication.PICTURE_SIZE=0;
                }else if(group.getCheckedRadioButtonId()==R.id.save_2m){
                    mApplication.PICTURE_WIDTH=1920;
                    mApplication.PICTURE_HEIGHT=1080;
                    mApplication.PICTURE_SIZE=1;
                }else if(group.getCheckedRadioButtonId()==R.id.save_8m){
                    mApplication.PICTURE_WIDTH=2560;
                    mApplication.PICTURE_HEIGHT=1440;
                    mApplication.PICTURE_SIZE=2;
                }else if(group.getCheckedRadioButtonId()==R.id.save_4k){
                    mApplication.PICTURE_WIDTH=3840;
                    mApplication.PICTURE_HEIGHT=2160;
                    mApplication.PICTURE_SIZE=3;
                }else if(group.getCheckedRadioButtonId()==R.id.save_6k){
                    mApplication.PICTURE_WIDTH=6144;
                    mApplication.PICTURE_HEIGHT=3450;
                    mApplication.PICTURE_SIZE=4;
                }else if(group.getCheckedRadioButtonId()==R.id.save_8k){
                    mApplication.PICTURE_WIDTH=7680;
                    mApplication.PICTURE_HEIGHT=4320;
                    mApplication.PICTURE_SIZE=5;
                }else if(group.getCheckedRadioButtonId()==R.id.save_10k){
                    mApplication.PICTURE_WIDTH=10240;
                    mApplication.PICTURE_HEIGHT=5760;
                    mApplication.PICTURE_SIZE=6;
                }else if(group.getCheckedRadioButtonId()==R.id.save_12k){
                    mApplication.PICTURE_WIDTH=11520;
                    mApplication.PICTURE_HEIGHT=6480;
                    mApplication.PICTURE_SIZE=7;
                }

            }
        });
        RadioButton save_720P= findViewById(R.id.save_720P);
        RadioButton save_2k= findViewById(R.id.save_2k);
        RadioButton save_1080p= findViewById(R.id.save_1080p);
        RadioButton save_video_4k= findViewById(R.id.save_video_4k);
        RadioButton save_video_6k= findViewById(R.id.save_video_6k);
        RadioButton save_video_8k= findViewById(R.id.save_video_8k);
        // VIDEO_SIZE holds the frame width in pixels; only 1280, 2048 and 1920 check a button, and
        // any other value leaves 720P, 2K and 1080P unchecked.
        save_720P.setChecked(false);
        save_2k.setChecked(false);
        save_1080p.setChecked(false);
        if(mApplication.VIDEO_SIZE ==1280){
            save_720P.setChecked(true);
        }else if(mApplication.VIDEO_SIZE ==2048){
            save_2k.setChecked(true);
        }else if(mApplication.VIDEO_SIZE ==1920){
            save_1080p.setChecked(true);
        }
        videoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice updates VIDEO_SIZE and, except for 4K, the stream-resolution level
                // through AppUtils.saveStreamResolutionLevel.
                if(group.getCheckedRadioButtonId()==R.id.save_720P){
                    mApplication.VIDEO_SIZE =1280;
                    AppUtils.saveStreamResolutionLevel(1);
                }else if (group.getCheckedRadioButtonId()==R.id.save_2k){
                    // Without a 2K-capable encoder the pick shows recordtip and falls back to
                    // 720P; checking save_720P re-enters this listener, which stores 1280 and
                    // level 1 again.
                    if (!supported2K){
                        ToastUtils.show(R.string.recordtip);
                        mApplication.VIDEO_SIZE=1280;
                        save_720P.setChecked(true);
                        AppUtils.saveStreamResolutionLevel(1);
                    }else {
                        // With a capable encoder VIDEO_SIZE becomes 2048 either way; the level is
                        // 1 without 1080P support, and 2, with a tip, when the support is there.
                        if (!mApplication.VIDEO1080P_SUPPORT){
                            mApplication.VIDEO_SIZE=2048;
                            AppUtils.saveStreamResolutionLevel(1);
                        }else {
                            ToastUtils.show(R.string.choose_1080_tip);
                            mApplication.VIDEO_SIZE =2048;
                            AppUtils.saveStreamResolutionLevel(2);
                        }
                    }
                }else if (group.getCheckedRadioButtonId()== R.id.save_1080p){

                        // 1080P always sets 1920 and shows the tip; only the saved level depends
                        // on VIDEO1080P_SUPPORT.
                        ToastUtils.show(R.string.choose_1080_tip);
                        mApplication.VIDEO_SIZE=1920;
                    if (!mApplication.VIDEO1080P_SUPPORT){
                        AppUtils.saveStreamResolutionLevel(1);
                    }else {
                        AppUtils.saveStreamResolutionLevel(2);
                    }


                }else if (group.getCheckedRadioButtonId()==R.id.save_video_4k){
                    ToastUtils.show(R.string.choose_1080_tip);
                    mApplication.VIDEO_SIZE=3840;
                }



            }
        });
        // Leaves exactly one of 1080P and 2K visible, chosen by the device's video-save code: "2"
        // shows 1080P, "3" shows 2K, and any other code shows 1080P without 1080P support and 2K
        // with it.
        if(!mApplication.VIDEO1080P_SUPPORT){
            save_1080p.setVisibility(View.VISIBLE);
            save_2k.setVisibility(View.GONE);
            if (mApplication.getDeviceDesc().getVidec_save().equals("2")){
                save_1080p.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            }else if (mApplication.getDeviceDesc().getVidec_save().equals("3")){
                save_1080p.setVisibility(View.GONE);
                save_2k.setVisibility(View.VISIBLE);
            }else {
                save_1080p.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            }

        }else {
            if (mApplication.getDeviceDesc().getVidec_save().equals("2")){
                save_1080p.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            }else if (mApplication.getDeviceDesc().getVidec_save().equals("3")){
                save_1080p.setVisibility(View.GONE);
                save_2k.setVisibility(View.VISIBLE);
            }else {
                save_1080p.setVisibility(View.GONE);
                save_2k.setVisibility(View.VISIBLE);
            }
        }




    }

    /**
     * Calling onCreate again reloads everything and resets lastLanguage, so a second change with
     * no new selection does nothing. The old worker thread is quit, as onCreate starts a new one.
     */
    public void refresh(){

        if(lastLanguage!=languageMode){
            mWorkHandlerThread.quit();
            onCreate(savedInstanceState);
        }
    }


    /**
     * Only looks up the background views and stores them in fields; no colour is applied here.
     */
    private void setColor(){
        setting_bg= findViewById(R.id.setting_bg);
        set_toolbar= findViewById(R.id.set_toolbar);

        scroll= findViewById(R.id.scroll);
        hs_bg= findViewById(R.id.hs_bg);

        hand= findViewById(R.id.hand);
        operation= findViewById(R.id.operation);
        help_bg= findViewById(R.id.help_bg);
        set_bg= findViewById(R.id.set_bg);
        lan_bg= findViewById(R.id.lan_bg);
        photo_bg= findViewById(R.id.photo_bg);
        video_bg= findViewById(R.id.video_bg);

    }
    /**
     * A feature row is shown only when DeviceDesc reports that capability; otherwise it keeps its
     * layout visibility.
     */
    private void showUI() {

        if ( mApplication.getDeviceDesc().isBody_state()) {
            linearFollow.setVisibility(View.VISIBLE);
        }
        if ( mApplication.getDeviceDesc().isPlam_state()) {
            linearPalm.setVisibility(View.VISIBLE);
        }
        if (mApplication.getDeviceDesc().isPano_state()) {
            linearPano.setVisibility(View.VISIBLE);
        }
        if ( mApplication.getDeviceDesc().isBizhang_state()) {
            linearBz.setVisibility(View.VISIBLE);
        }
        linearHold.setVisibility(View.VISIBLE);
        linearRoll.setVisibility(View.VISIBLE);

    }

    /**
     * 获取设备版本信息
     */
    private String getDeviceVersion() {
        // Returns "-null" when no version is found; type 0 parses the "device_version_msg"
        // preference text, and any other type reads the firmware version from DeviceDesc.
        String mDeviceVersion = "-null";
        if(type ==0){
            DeviceVersionInfo versionInfo = ParseHelper.parseDeviceVersionText(
                    PreferencesHelper.getSharedPreferences(getApplicationContext()).getString(
                            "device_version_msg", null));
            Dbug.i(tag,"ac52");
            if (null != versionInfo) {
                mDeviceVersion = versionInfo.getFirmwareVersion();
            }
        }else {
            Dbug.i(tag,"ac54");
            DeviceDesc device = MainApplication.getApplication().getDeviceDesc();
            if (null != device) {
                mDeviceVersion = device.getFirmware_version();
                Dbug.i(tag,"ac56");
            }
        }
        return mDeviceVersion;
    }



    /**
     * 获取设备信息
     */
    private String getDeviceInfo() {
        // Builds one labelled line per Build field, joined by newlines, with the radio firmware
        // version as the only method call.
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" +Build.BOARD);
        sb.append("\n系统启动程序版本号：" +Build.BOOTLOADER);
        sb.append("\n系统定制商："+Build.BRAND);
        sb.append("\ncpu指令集："+Build.CPU_ABI);
        sb.append("\ncpu指令集2："+Build.CPU_ABI2);
        sb.append("\n设置参数："+Build.DEVICE);
        sb.append("\n显示屏参数："+Build.DISPLAY);
        sb.append("\n无线电固件版本："+Build.getRadioVersion());//版本号
        sb.append("\n硬件识别码："+Build.FINGERPRINT);
        sb.append("\n硬件名称："+Build.HARDWARE);
        sb.append("\nHOST:"+Build.HOST);
        sb.append("\n修订版本列表："+Build.ID);
        sb.append("\n硬件制造商："+Build.MANUFACTURER);
        sb.append("\n版本："+Build.MODEL);
        sb.append("\n硬件序列号："+Build.SERIAL);
        sb.append("\n手机制造商："+Build.PRODUCT);
        sb.append("\n描述Build的标签："+Build.TAGS);
        sb.append("\nTIME:"+Build.TIME);
        sb.append("\nbuilder类型："+Build.TYPE);
        sb.append("\nUSER:"+Build.USER);
        return  sb.toString();
    }

    /**
     * 获取内存信息
     */
    public void getTotalMemory() {
        // Logs each line of /proc/meminfo; read errors such as a missing file are swallowed, and
        // try-with-resources closes both readers.
        String path = "/proc/meminfo";// 系统内存信息文件
        String line;
        try (FileReader fileReader = new FileReader(path);
             BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192)) {
            while ((line = bufferedReader.readLine()) != null) {//循环读取每行信息
               Dbug.i("deviceInfo", "---" + line);
            }
        } catch (IOException e) {
        }
    }

    public void getHardware() {
        // Same reader pattern as getTotalMemory, logging each line with the "-hw-" prefix.
        String path = "/proc/hardware";// 系统硬件信息文件
        String line;
        try (FileReader fileReader = new FileReader(path);
             BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192)) {
            while ((line = bufferedReader.readLine()) != null) {//循环读取每行信息
                Dbug.i("deviceInfo", "-hw-" + line);
            }
        } catch (IOException e) {
        }
    }
    public void getfb() {
        // Same reader pattern, logging each line of /proc/fb with the "-fb-" prefix.
        String path = "/proc/fb";// 帧缓冲设备信息文件
        String line;
        try (FileReader fileReader = new FileReader(path);
             BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192)) {
            while ((line = bufferedReader.readLine()) != null) {//循环读取每行信息
                Dbug.i("deviceInfo", "-fb-" + line);
            }
        } catch (IOException e) {
        }
    }



    /**
     * 获取cpu信息
     */
    public void getCpuInfo() {
        // Logs each line of /proc/cpuinfo with the "---" prefix; nothing is returned.
        String path = "/proc/cpuinfo";// 系统CPU信息文件
        String line;
        try (FileReader fileReader = new FileReader(path);
             BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192)) {
            while ((line = bufferedReader.readLine()) != null) {//循环读取每行信息
                Dbug.i("deviceInfo", "---" + line);
                if (line.contains("Hardware")&&line.contains("Qualcomm")){
                    if (!line.contains("SDM")){

                    }
                }
            }
        } catch (IOException e) {
        }
    }





    /**
     * Below 1024 no suffix is added, so 500 gives "500.00". Each step divides by 1024 and stops at
     * GB, so 1048576 gives "1.00MB". Negative sizes take the no-suffix branch.
     */
    public String formatSize(long size) {
        String suffix = null;
        float fSize = 0;
        if (size >= 1024) {
            suffix = "KB";
            // 1536 gives "1.50KB".
            fSize = size / 1024f;
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        } else {
            fSize = size;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }


    /**
     * Both buttons store the answer under "has_agreed_with_agreement" and dismiss the dialog; the
     * text links open a local HTML page in PdfDialog.
     */
    private void showUserDialog() {
        if (userAgreementDialog == null) {
            userAgreementDialog = new UserAgreementDialog(this, new UserAgreementDialog.OnUserAgreementListener() {
                @Override
                public void onPositiveClick() {
                    com.Util.PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "has_agreed_with_agreement", true);
                    userAgreementDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    userAgreementDialog.dismiss();
                    com.Util.PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "has_agreed_with_agreement", false);
                }

                @Override
                public void onTextClick(int type) {
                    // Reads the system locale, not the language picked on this screen, so the page
                    // language can differ from languageMode.
                    Locale locale = Build.VERSION.SDK_INT>=Build.VERSION_CODES.N? Resources.getSystem().getConfiguration().getLocales().get(0):
                            Resources.getSystem().getConfiguration().locale;
                    String loc = locale.getLanguage() + "-" + locale.getCountry();
                    // loc looks like "zh-CN"; a Chinese language or a CN country selects the
                    // Chinese file.
                    boolean isChinese = (loc.contains("zh") || loc.contains("CN"));
                    if(type == 1){//user agreement
                        String filename = isChinese ?"user_agreement.html"
                                : "user_agreement_en.html";
                        new PdfDialog(SettingActivity.this, filename).show();
                    }else if(type == 2){//user policy
                        String filename = isChinese ?"user_policy.html"
                                : "user_policy_en.html";
                        new PdfDialog(SettingActivity.this, filename).show();
                    }

                }
            });

        }
        // Shown on every call, reusing the listener built on the first call.
        userAgreementDialog.show();
    }
}

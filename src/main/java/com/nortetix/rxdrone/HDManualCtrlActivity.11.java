package com.nortetix.rxdrone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.nortetix.widget.AvcDecoder;
import com.nortetix.widget.LeftRockerBgView;
import com.nortetix.widget.ManualView;
import com.nortetix.widget.MicroTrimView;
import com.nortetix.widget.MotionView;
import com.nortetix.widget.RectView;
import com.videooperate.utils.VideoManager;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions,
		VideoManager.Callback {

	public static MainApplication mApplication;
	@Bind(R.id.tip_image1)
	ImageView tip_image1;
	@Bind(R.id.tip_text1)
	TextView tip_text1;
	@Bind(R.id.tip_text3)
	TextView tip_text3;
	@Bind(R.id.con_tips)
	RelativeLayout con_tips;
	@Bind(R.id.trim_1)
	MicroTrimView trim1;
	@Bind(R.id.trim_2)
	MicroTrimView trim2;
	@Bind(R.id.trim_3)
	MicroTrimView trim3;
	@Bind(R.id.trim_4)
	MicroTrimView trim4;
	@Bind(R.id.con_ll_trim)
	LinearLayout ll_trim;
	@Bind(R.id.mode_layout)
	ImageView mode_layout;

	@Bind(R.id.text_on)
	TextView onText;
	@Bind(R.id.text_mode)
	TextView modeText;
	@Bind(R.id.con_rl_stop)
	RelativeLayout con_stop;

	/*经典遥控*/

	@Bind(R.id.left_up_img)
	ImageView leftUp;
	@Bind(R.id.left_down_img)
	ImageView leftDown;
	@Bind(R.id.roll_left_img)
	ImageView leftRLeft;
	@Bind(R.id.roll_right_img)
	ImageView leftRRight;
	@Bind(R.id.pitch_up_img)
	ImageView leftRUp;
	@Bind(R.id.pitch_down_img)
	ImageView leftRDown;
	@Bind(R.id.left_up_imgr)
	ImageView rightUp;
	@Bind(R.id.left_down_imgr)
	ImageView rightDown;
	@Bind(R.id.roll_left_imgr)
	ImageView rightLLeft;
	@Bind(R.id.roll_right_imgr)
	ImageView rightLRight;
	@Bind(R.id.pitch_up_imgr)
	ImageView rightLUp;
	@Bind(R.id.pitch_down_imgr)
	ImageView rightLDown;
	@Bind(R.id.con_nohead)
	ImageView onhead;
	@Bind(R.id.con_bizhang)
	ImageView con_bizhang;

	private AvcDecoder mAvcDecoder;
	private RectView mRectView;

	@Bind(R.id.con_rockercon)
	/*经典遥控和手控的切换*/
	ImageView con_rockercon;
	@Bind(R.id.classic_left_layout)
	RelativeLayout classicLeft;
	@Bind(R.id.classic_right_layout)
	RelativeLayout classicRight;

	@Bind(R.id.hd_con_rev)
	ImageView hd_con_rev;
	@Bind(R.id.con_return)
	ImageView con_return;

	private boolean issave;
	private boolean isRollShow;
	@Bind(R.id.choose_hd)
	ImageView choose_hd;
	@Bind(R.id.con_palm_follow)
	ImageView palm_follow;
	@Bind(R.id.con_palm)
	ImageView open_palmVideo;
	@Bind(R.id.rl_manualview)
	RelativeLayout rl_manual;
	@Bind(R.id.con_music)
	ImageView con_music;
	@Bind(R.id.con_panorama)
	ImageView con_panorama;
	@Bind(R.id.con_body)
	ImageView con_body;
	@Bind(R.id.con_drawline)
	ImageView con_drawline;
	@Bind(R.id.rocker_hide)
	RelativeLayout rocker_hide;
	@Bind(R.id.hd_con_vga)
	ImageView switchCamera;
	@Bind(R.id.con_roll)
	ImageView rollView;
	@Bind(R.id.manualView)
	ManualView manualView;
	@Bind(R.id.motionView)
	MotionView motionView;
	@Bind(R.id.con_vr)
	ImageView vr;
	@Bind(R.id.ptz_layout)
	RelativeLayout ptz_layout;
	@Bind(R.id.con_fix)
	Button con_fix;
	@Bind(R.id.con_zhongli)
	ImageView zhongliBtn;
	@Bind(R.id.con_speed)
	ImageView btn_speed;
	@Bind(R.id.topRudder)
	LeftRockerBgView topRudder;

	private SharedPreferences.Editor editor;
	private int operationgMode;//0经典遥控 1手控器
	private boolean hasFix;//是否为维修模式
	private boolean isManual;//手控器中力作用状态
	private boolean isHold;
	private int languageMode;//语言模式
	private LinearLayout hide_layout;
	private boolean mDetectionHand;
	private boolean mDetectionFace;
	//视频解码是否运行
	private boolean decodecRunning;

	private final Handler mHandler;
	private boolean followFaceMode;
	private boolean palmVideo;
	private boolean followPalm;
	private boolean menuShow;
	private boolean rightmode;
	private boolean flyMode;
	private boolean flightMode;
	private boolean isMotion;
	private Protocol1 protocol1;
	private ProtocolOfQuanzhi protocolHuiYuan;
	private boolean isRoker;
	private boolean isRokerSend;
	private MicroTrimView.ICallBack trim1CB;
	private MicroTrimView.ICallBack trim2CB;
	private MicroTrimView.ICallBack trim3CB;
	private MicroTrimView.ICallBack trim4CB;
	private boolean longPress;
	private int channel1;
	private int channel2;
	private boolean classicalSend;

	/**
	 * 经典遥控
	 */
	private void initClassicalBtn() {
		leftUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
				return true;
			}
		});
		leftDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
				return true;
			}
		});
		leftRLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
				return true;
			}
		});
		leftRRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
				return true;
			}
		});
		leftRUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
				return true;
			}
		});
		leftRDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
				return true;
			}
		});
		rightUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
				return true;
			}
		});
		rightDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
				return true;
			}
		});
		rightLLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
				return true;
			}
		});
		rightLRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
				return true;
			}
		});
		rightLUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
				return true;
			}
		});
		rightLDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
				LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
				return true;
			}
		});
	}

	/**
	 * Drives one classic-control button while it is held. ACTION_DOWN starts a worker thread that
	 * writes the channel value every 100 ms. ACTION_UP clears longPress, which ends that loop on
	 * its next pass, and puts the touched channels back to 128.
	 */
	private void LongTouchSendCmd(final Activity activity, final int cmd, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				longPress = true;
				classicalSend = true;
				// Each ACTION_DOWN starts its own thread. Pressing a second button before
				// releasing the first leaves two threads writing to protocol1 at once.
				new Thread() {
					@Override
					public void run() {
						super.run();
						// The loop only leaves through the break in the else branch, so longPress
						// going false is what stops the thread. classicalSend is never cleared in
						// this method.
						while (classicalSend) {
							if (longPress) {
								// Commands 0 and 1 drive channel 3 to its limits (255 up, 0 down).
								// Commands 2 to 5 write the channel1 or channel2 field into
								// protocol channel 1 or 2. Left and down take channel2, right and
								// up take channel1.
								switch (cmd) {
									case 0:
										protocol1.setChannel3(255);
										break;
									case 1:
										protocol1.setChannel3(0);
										break;
									case 2:
										protocol1.setChannel1(channel2);
										break;
									case 3:
										protocol1.setChannel1(channel1);
										break;
									case 4:
										protocol1.setChannel2(channel1);
										break;
									case 5:
										protocol1.setChannel2(channel2);
										break;

								}
								SystemClock.sleep(100);
							} else {
								// The stick point is re-centred from this worker thread as well as
								// from ACTION_UP. Whichever runs last leaves the manual view at
								// 128,128.
								if (rightmode) {
									manualView.setLeftRudderPoint(new Point(128, 128));
								} else {
									manualView.setRightRudderPoint(new Point(128, 128));
								}
								break;
							}
						}
					}
				}.start();
				break;

			case MotionEvent.ACTION_UP:

				longPress = false;

				// Only the axis the button drove is re-centred. Throttle buttons reset channel 3,
				// and the other buttons reset both channels 1 and 2.
				if ((cmd == 0) || (cmd == 1)) {
					protocol1.setChannel3(128);
				} else {
					protocol1.setChannel1(128);
					protocol1.setChannel2(128);
				}

				if (rightmode) {
					manualView.setLeftRudderPoint(new Point(128, 128));
				} else {
					manualView.setRightRudderPoint(new Point(128, 128));
				}
				// The pressed image is set on whichever button was touched, so every button goes
				// back to its normal image on release.
				leftUp.setBackgroundResource(R.drawable.btn_on1);
				leftDown.setBackgroundResource(R.drawable.btn_under_the1);
				leftRLeft.setBackgroundResource(R.drawable.btn_left);
				leftRRight.setBackgroundResource(R.drawable.btn_right);
				leftRUp.setBackgroundResource(R.drawable.btn_on2);
				leftRDown.setBackgroundResource(R.drawable.btn_under_the);
				rightUp.setBackgroundResource(R.drawable.btn_on1);
				rightDown.setBackgroundResource(R.drawable.btn_under_the1);
				rightLLeft.setBackgroundResource(R.drawable.btn_left);
				rightLRight.setBackgroundResource(R.drawable.btn_right);
				rightLUp.setBackgroundResource(R.drawable.btn_on2);
				rightLDown.setBackgroundResource(R.drawable.btn_under_the);
				break;
		}
	}

	/**
	 * Switches gravity control on or off. When the operating mode is not 1, the screen is rebuilt
	 * around the manual view, and the trim bars are shown only when the device has no rear view.
	 */
	@OnClick(R.id.con_zhongli)
	void manualBtnClick(View view) {
		isMotion = !isMotion;
		if (isMotion) {
			zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
			if (operationgMode != 1) {
				// setZhongli passes the current isManual value to the motion view and then inverts
				// it. Setting true here therefore leaves isManual false after the call.
				isManual = true;
				setZhongli();
				hideFlyMode();
				rocker_hide.setVisibility(View.GONE);
				topRudder.setVisibility(View.VISIBLE);
				rl_manual.setVisibility(View.VISIBLE);
				manualView.setVisibility(View.VISIBLE);
				manualView.setRight(rightmode);
				manualView.setMotion(true);
				con_stop.setVisibility(View.VISIBLE);
				if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
					ll_trim.setVisibility(View.VISIBLE);
					trim1.setVisibility(View.VISIBLE);
					trim2.setVisibility(View.VISIBLE);
					trim3.setVisibility(View.VISIBLE);
				}
				isRoker = true;
				isRokerSend = true;
				con_rockercon.setImageResource(R.mipmap.off);
			} else {
				rokerOn();
				isManual = true;
				setZhongli();
			}
		} else {
			isManual = false;
			setZhongli();
			manualView.setMotion(false);
			rokerOn();
			zhongliBtn.setImageResource(R.mipmap.bg_motion);
		}
		manualView.setMotionPress(isMotion);
	}

	/**
	 * Sends the current isManual value to the motion view, then flips it. For example, true gives
	 * a gray flag of true and leaves isManual false. False gives a gray flag of false, leaves
	 * isManual true, and re-centres the stick of the side that rightmode selects.
	 */
	private void setZhongli() {
		if (isManual) {
			motionView.setGrayFlagr(isManual);
			isManual = false;
		} else {
			motionView.setGrayFlagr(isManual);
			isManual = true;
			if (rightmode) {
				manualView.setLeftRudderPoint(new Point(128, 128));
			} else {
				manualView.setRightRudderPoint(new Point(128, 128));
			}
		}
		Dbug.i("HDManualCtrlActivityTAG", "isManual" + isManual);
	}


	/**
	 * In flight mode, this stops following, decoding and hand/face detection and returns to plain
	 * flight. Otherwise it needs permissions: without them it returns before touching any state,
	 * and with them it starts decoding and face detection.
	 */
	public void showMode() {
		if (flightMode) {
			protocol1.setFollow(false);
			protocolHuiYuan.setFollow(false);
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionFace = false;
			mDetectionHand = false;
			followPalm = false;
			palmVideo = false;
			mRectView.setVisibility(View.GONE);
			initOpencvMode(2);
			mode_layout.setImageResource(R.mipmap.btn_flight_mode);
			onText.setText(R.string.on);
			modeText.setText(R.string.flight_mode);
			manualViewInit();

		} else {
			if (!requestPermissions2()) {//如无权限直接返回
				return;
			}
			menuShow = false;
			hideMenu();
			hideFlyMode();
			mRectView.setLines(false);
			con_music.setVisibility(View.GONE);
			btn_speed.setVisibility(View.INVISIBLE);
			palmVideo = false;
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionHand = false;
			followFaceMode = false;
			mode_layout.setImageResource(R.mipmap.btn_master_mode);
			modeText.setText(R.string.master_mode);
			onText.setText(R.string.on);
			initOpencvMode(1);

			// Message 24 is handled by mHandler 1.5 s later. By then the decoder has already been
			// started on the lines below.
			mHandler.sendEmptyMessageDelayed(24, 1500);
			startDecode();
			startDetectionFace();
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before the method returns.
	 */
	private void setEditor(boolean flight) {
		editor.putBoolean("flight", flight);
		editor.commit();
	}

	/**
	 * Loads the saved settings. With no saved data, flight mode is on, right-hand mode is off and
	 * operateMode is 2. flyMode starts out equal to the restored flight flag.
	 */
	private void getEditor() {
		SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		flightMode = sharedPreferences.getBoolean("flight", true);
		flyMode = flightMode;//恢复记录的操作模式
		rightmode = sharedPreferences.getBoolean("right", false);
		operationgMode = sharedPreferences.getInt("operateMode", 2);
		isHold = sharedPreferences.getBoolean("hold_mode", false);
		languageMode = sharedPreferences.getInt("languageMode", AppUtils.getAppLanguage());
		issave = sharedPreferences.getBoolean("saveparam", false);
		isRollShow = sharedPreferences.getBoolean("roll_mode", false);
	}


	/**
	 * Operating modes 0 to 3 each pick their own tip. Any other value shows the tip container
	 * unchanged. Message 29 is posted after 4 s in every case.
	 */
	private void visibleTip() {
		con_tips.setVisibility(View.VISIBLE);
		if (operationgMode == 0) {
			tip_image1.setImageResource(R.mipmap.tips_top);
			tip_text1.setText(R.string.tips1);
		} else if (operationgMode == 1) {
			tip_image1.setImageResource(R.mipmap.tips_top);
			tip_text1.setText(R.string.tips1);
			tip_text3.setVisibility(View.VISIBLE);
		} else if (operationgMode == 2) {
			tip_text1.setVisibility(View.GONE);
			tip_image1.setVisibility(View.GONE);
		} else if (operationgMode == 3) {
			tip_image1.setImageResource(R.mipmap.tips_top3);
			tip_text1.setText(R.string.tips4);
		}
		mHandler.sendEmptyMessageDelayed(29, 4000);
	}

	/**
	 * Callbacks are attached before positions are restored. Saved trim positions are used only
	 * when saveparam is set, and 128 is the default for a missing key.
	 */
	private void setTrim() {
		trim1.onClickEvent(trim1CB);
		trim2.onClickEvent(trim2CB);
		trim3.onClickEvent(trim3CB);
		trim4.onClickEvent(trim4CB);
		SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
		if (issave) {
			if (trim1 != null) {
				trim1.setPosition(sharedPreferences.getInt("trim1", 128));
				trim2.setPosition(sharedPreferences.getInt("trim2", 128));
				trim3.setPosition(sharedPreferences.getInt("trim4", 128));
				trim4.setPosition(sharedPreferences.getInt("trim4", 128));
			}
		}
		if (rightmode) {
			manualView.setRight(true);
		}
	}

	/**
	 * Buttons tied to a feature appear only when the matching mApplication flag is set. The camera
	 * switch and repair button depend on a rear view being present, and the roll button depends on
	 * the roll_mode setting.
	 */
	private void showMenu() {
		if (mApplication.getDeviceSettingInfo().isExistRearView()) {
			switchCamera.setVisibility(View.VISIBLE);
			rollView.setVisibility(View.GONE);
			if (hasFix) {
				con_fix.setVisibility(View.VISIBLE);
			}
		} else {
			if (isRollShow) {
				rollView.setVisibility(View.VISIBLE);
			}
		}
		zhongliBtn.setVisibility(View.VISIBLE);
		ptz_layout.setVisibility(View.INVISIBLE);
		vr.setVisibility(View.VISIBLE);
		onhead.setVisibility(View.VISIBLE);
		hd_con_rev.setVisibility(View.VISIBLE);
		con_drawline.setVisibility(View.VISIBLE);
		if (mApplication.isBodyFollowShow) {
			con_body.setVisibility(View.VISIBLE);
		}
		if (mApplication.isPalmFollowShow) {
			palm_follow.setVisibility(View.VISIBLE);
		}
		if (mApplication.isPanoShow) {
			con_panorama.setVisibility(View.VISIBLE);
		}
		if (mApplication.isGestureShow) {
			open_palmVideo.setVisibility(View.VISIBLE);
		}
		if (mApplication.isBzShow) {
			con_bizhang.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also resets menuShow, and brings ptz_layout back, which showMenu makes invisible.
	 */
	private void hideMenu() {
		menuShow = false;
		con_panorama.setVisibility(View.GONE);
		open_palmVideo.setVisibility(View.GONE);
		con_fix.setVisibility(View.GONE);
		con_body.setVisibility(View.GONE);
		switchCamera.setVisibility(View.GONE);
		rollView.setVisibility(View.GONE);
		rollView.setVisibility(View.GONE);

		zhongliBtn.setVisibility(View.GONE);

		vr.setVisibility(View.GONE);
		onhead.setVisibility(View.GONE);
		con_return.setVisibility(View.GONE);
		palm_follow.setVisibility(View.GONE);
		hd_con_rev.setVisibility(View.GONE);
		con_drawline.setVisibility(View.GONE);
		choose_hd.setVisibility(View.GONE);
		ptz_layout.setVisibility(View.VISIBLE);
		con_bizhang.setVisibility(View.GONE);
	}

	/**
	 * The hidden-rocker setup is done only for operating mode 3.
	 */
	private void initFlyMode() {
		manualViewInit();
		motionViewInit();
		initClassicalBtn();
		topRudderInit();
		if (operationgMode == 3) {
			hideRockerInit();
		}
	}

	private void showFlyMode() {
		if (flyMode) {
			con_face.setVisibility(View.GONE);
		}
		// The rocker is switched on only once. isRoker is set first, so a repeated call does not
		// call rokerOn again.
		if (!isRoker) {
			isRoker = true;
			rokerOn();
		}
		// Mode 0 shows the classic buttons, mode 1 the manual view with motion, mode 2 the manual
		// view without the top rudder, and mode 3 the hidden rocker layout.
		if (operationgMode == 0) {
			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.VISIBLE);
			rl_manual.setVisibility(View.INVISIBLE);
			manualView.setVisibility(View.INVISIBLE);
			if (rightmode) {
				rightClassicLeft.setVisibility(View.VISIBLE);
				rightClassicRight.setVisibility(View.VISIBLE);
			} else {
				classicLeft.setVisibility(View.VISIBLE);
				classicRight.setVisibility(View.VISIBLE);
			}
		} else if (operationgMode == 1) {

			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.VISIBLE);
			rl_manual.setVisibility(View.VISIBLE);
			manualView.setVisibility(View.VISIBLE);
			manualView.setRight(rightmode);
			manualView.setMotion(true);
			// The 500 ms delay runs after the view setup above. If isManual is still set at that
			// point, setZhongli flips it and rocker sending is enabled.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isManual) {
						setZhongli();
						isRokerSend = true;
					}
				}
			}, 500);
		} else if (operationgMode == 2) {
			rocker_hide.setVisibility(View.GONE);
			topRudder.setVisibility(View.INVISIBLE);
			rl_manual.setVisibility(View.VISIBLE);
			manualView.setVisibility(View.VISIBLE);
		} else if (operationgMode == 3) {
			rl_manual.setVisibility(View.INVISIBLE);
			manualView.setVisibility(View.INVISIBLE);
			topRudder.setVisibility(View.INVISIBLE);
			hide_layout.setVisibility(View.VISIBLE);
			rocker_hide.setVisibility(View.VISIBLE);
		}
	}


}

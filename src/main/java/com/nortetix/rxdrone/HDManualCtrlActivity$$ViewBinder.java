/*
 * Connects HDManualCtrlActivity's view fields and click handlers to the views of its layout by
 * resource id, using the ButterKnife library. bind works through a fixed list of ids. It looks
 * each one up under the source root, casts it to the type of the matching field and stores it on
 * the activity. Ids tied to a handler also get a debounced click listener that passes the tapped
 * view to an activity method, and a few ids get only a listener and are never stored. unbind later
 * sets the stored fields back to null; the views must already exist under source when bind runs.
 */
package com.nortetix.rxdrone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The bound T extends HDManualCtrlActivity, so this binder serves the activity and any subclass of
 * it. bind and unbind write target's fields directly from this class in the same package, so every
 * field named here must stay non-private. Renaming a field in the activity means renaming it here
 * too.
 */
public class HDManualCtrlActivity$$ViewBinder<T extends HDManualCtrlActivity>
    implements ButterKnife.ViewBinder<T>
{

    /**
     * The source argument is the root the finder searches, usually the activity itself. Every lookup
     * here uses findRequiredView, so there are no optional views. If any id is absent from the
     * inflated layout, binding stops with an exception naming the field or method from the
     * description string. Fields assigned before that point stay set, and the ones after it stay
     * null.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // This one local is reused for each control that needs both a field and a listener. It is
        // reassigned by findRequiredView just before each use, so the same View instance gets the
        // field assignment and the listener. Fields without a listener skip it and pass the lookup
        // result straight into castView.
        View clickable;
        // Each assignment checks the found view against the field's type: a widget of another
        // type throws a ClassCastException. Changing a widget type in the layout means changing
        // the activity field too.
        target.total_time = finder.castView(finder.findRequiredView(source, R.id.total_time, "field 'total_time'"), R.id.total_time, "field 'total_time'");
        target.current_time = finder.castView(finder.findRequiredView(source, R.id.current_time, "field 'current_time'"), R.id.current_time, "field 'current_time'");
        target.scale_num = finder.castView(finder.findRequiredView(source, R.id.scale_num, "field 'scale_num'"), R.id.scale_num, "field 'scale_num'");
        // When the description names both a field and a method, a missing id reports both in the
        // exception. That points at the activity field and the handler that depend on the id,
        // rather than at the id alone.
        clickable = finder.findRequiredView(source, R.id.con_bizhang, "field 'con_bizhang' and method 'onClick'");
        target.con_bizhang = finder.castView(clickable, R.id.con_bizhang, "field 'con_bizhang'");
        // The ButterKnife DebouncingOnClickListener drops a click that arrives while an earlier
        // one is still being debounced, so a quick double tap reaches the handler once. The work
        // goes in doClick, which is what each listener in this method overrides.
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                // target is the final parameter captured by this anonymous class, so the listener
                // keeps a reference to the activity for as long as the view holds the listener.
                target.onClick(view);
            }
        });
        // tip_bizhang is stored without a listener, unlike con_bizhang just before it; nothing in
        // bind makes it clickable.
        target.tip_bizhang = finder.castView(finder.findRequiredView(source, R.id.tip_bizhang, "field 'tip_bizhang'"), R.id.tip_bizhang, "field 'tip_bizhang'");
        clickable = finder.findRequiredView(source, R.id.con_panorama, "field 'con_panorama' and method 'onClick'");
        target.con_panorama = finder.castView(clickable, R.id.con_panorama, "field 'con_panorama'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // The tip fields from con_tips through tip_text2 are stored only, and none of them gets a
        // listener here. Their order matters only when an id is missing: fields earlier in the
        // sequence are already set when the exception is thrown, and later ones stay null.
        target.con_tips = finder.castView(finder.findRequiredView(source, R.id.con_tips, "field 'con_tips'"), R.id.con_tips, "field 'con_tips'");
        target.con_tips1 = finder.castView(finder.findRequiredView(source, R.id.con_tips1, "field 'con_tips1'"), R.id.con_tips1, "field 'con_tips1'");
        target.tip_image1 = finder.castView(finder.findRequiredView(source, R.id.tip_image1, "field 'tip_image1'"), R.id.tip_image1, "field 'tip_image1'");
        target.tip_text1 = finder.castView(finder.findRequiredView(source, R.id.tip_text1, "field 'tip_text1'"), R.id.tip_text1, "field 'tip_text1'");
        target.tip_text3 = finder.castView(finder.findRequiredView(source, R.id.tip_text3, "field 'tip_text3'"), R.id.tip_text3, "field 'tip_text3'");
        target.tip_image2 = finder.castView(finder.findRequiredView(source, R.id.tip_image2, "field 'tip_image2'"), R.id.tip_image2, "field 'tip_image2'");
        target.tip_text2 = finder.castView(finder.findRequiredView(source, R.id.tip_text2, "field 'tip_text2'"), R.id.tip_text2, "field 'tip_text2'");
        // The field and the id are spelled the same way here, so a rename has to change both the
        // layout id and the field.
        target.waitting = finder.castView(finder.findRequiredView(source, R.id.waitting, "field 'waitting'"), R.id.waitting, "field 'waitting'");
        // choose_hd, ivAddMusic, tvMusicName and ivMusicDel all forward to the one onClick. That
        // method gets the tapped View as its only input, so it must tell these controls apart from
        // that view, for example by its id.
        clickable = finder.findRequiredView(source, R.id.choose_hd, "field 'choose_hd' and method 'onClick'");
        target.choose_hd = finder.castView(clickable, R.id.choose_hd, "field 'choose_hd'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // From here on, field names often differ from ids: iv_add_music fills ivAddMusic and
        // tv_music_name fills tvMusicName. When renaming a layout id, search for the R.id constant
        // rather than the field name.
        clickable = finder.findRequiredView(source, R.id.iv_add_music, "field 'ivAddMusic' and method 'onClick'");
        target.ivAddMusic = finder.castView(clickable, R.id.iv_add_music, "field 'ivAddMusic'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName' and method 'onClick'");
        target.tvMusicName = finder.castView(clickable, R.id.tv_music_name, "field 'tvMusicName'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.iv_music_del, "field 'ivMusicDel' and method 'onClick'");
        target.ivMusicDel = finder.castView(clickable, R.id.iv_music_del, "field 'ivMusicDel'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // ptz_picture and ptz_layout are stored only. The separate id ptz, looked up near the end
        // of this method, is a listener-only view that forwards to onClick.
        target.ptz_picture = finder.castView(finder.findRequiredView(source, R.id.ptz_picture, "field 'ptz_picture'"), R.id.ptz_picture, "field 'ptz_picture'");
        target.ptz_layout = finder.castView(finder.findRequiredView(source, R.id.ptz_layout, "field 'ptz_layout'"), R.id.ptz_layout, "field 'ptz_layout'");
        target.tranRudder = finder.castView(finder.findRequiredView(source, R.id.tranRudder, "field 'tranRudder'"), R.id.tranRudder, "field 'tranRudder'");
        target.hd_ac = finder.castView(finder.findRequiredView(source, R.id.hd_ac, "field 'hd_ac'"), R.id.hd_ac, "field 'hd_ac'");
        target.video_layout = finder.castView(finder.findRequiredView(source, R.id.video_layout, "field 'video_layout'"), R.id.video_layout, "field 'video_layout'");
        // mode_layout goes to setMode rather than to the shared onClick, so the activity needs its
        // own setMode taking a View. A branch for mode_layout inside onClick would never run,
        // because this listener calls only setMode.
        clickable = finder.findRequiredView(source, R.id.mode_layout, "field 'mode_layout' and method 'setMode'");
        target.mode_layout = finder.castView(clickable, R.id.mode_layout, "field 'mode_layout'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.setMode(view);
            }
        });
        // modeText and onText come from text_mode and text_on; the field names reverse the id's
        // word order.
        target.modeText = finder.castView(finder.findRequiredView(source, R.id.text_mode, "field 'modeText'"), R.id.text_mode, "field 'modeText'");
        target.onText = finder.castView(finder.findRequiredView(source, R.id.text_on, "field 'onText'"), R.id.text_on, "field 'onText'");
        // con_drawline stores the view and calls drawline. pathview below is filled from
        // con_pathview, another case where field and id differ.
        clickable = finder.findRequiredView(source, R.id.con_drawline, "field 'con_drawline' and method 'drawline'");
        target.con_drawline = finder.castView(clickable, R.id.con_drawline, "field 'con_drawline'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.drawline(view);
            }
        });
        target.pathview = finder.castView(finder.findRequiredView(source, R.id.con_pathview, "field 'pathview'"), R.id.con_pathview, "field 'pathview'");
        // The field is palm_follow, the id is con_palm_follow and the handler is setPalmFollow.
        // The description carries the field and method names, so an error message points at the
        // activity members, not at the id.
        clickable = finder.findRequiredView(source, R.id.con_palm_follow, "field 'palm_follow' and method 'setPalmFollow'");
        target.palm_follow = finder.castView(clickable, R.id.con_palm_follow, "field 'palm_follow'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.setPalmFollow(view);
            }
        });
        // flyText and fileText read text_fly and text_file, the same reversed naming as modeText.
        target.flyText = finder.castView(finder.findRequiredView(source, R.id.text_fly, "field 'flyText'"), R.id.text_fly, "field 'flyText'");
        target.fileText = finder.castView(finder.findRequiredView(source, R.id.text_file, "field 'fileText'"), R.id.text_file, "field 'fileText'");
        // The twelve image fields below form a left set and a right set. Ids ending in r, such as
        // left_up_imgr, fill the right* fields, and the roll_* and pitch_* ids fill fields named
        // by Left, Right, Up and Down. Keep each id on its own field when editing: two swapped
        // views of the same type bind without any error.
        target.leftUp = finder.castView(finder.findRequiredView(source, R.id.left_up_img, "field 'leftUp'"), R.id.left_up_img, "field 'leftUp'");
        target.leftDown = finder.castView(finder.findRequiredView(source, R.id.left_down_img, "field 'leftDown'"), R.id.left_down_img, "field 'leftDown'");
        target.leftRLeft = finder.castView(finder.findRequiredView(source, R.id.roll_left_img, "field 'leftRLeft'"), R.id.roll_left_img, "field 'leftRLeft'");
        target.leftRRight = finder.castView(finder.findRequiredView(source, R.id.roll_right_img, "field 'leftRRight'"), R.id.roll_right_img, "field 'leftRRight'");
        target.leftRUp = finder.castView(finder.findRequiredView(source, R.id.pitch_up_img, "field 'leftRUp'"), R.id.pitch_up_img, "field 'leftRUp'");
        target.leftRDown = finder.castView(finder.findRequiredView(source, R.id.pitch_down_img, "field 'leftRDown'"), R.id.pitch_down_img, "field 'leftRDown'");
        target.rightUp = finder.castView(finder.findRequiredView(source, R.id.left_up_imgr, "field 'rightUp'"), R.id.left_up_imgr, "field 'rightUp'");
        target.rightDown = finder.castView(finder.findRequiredView(source, R.id.left_down_imgr, "field 'rightDown'"), R.id.left_down_imgr, "field 'rightDown'");
        target.rightLLeft = finder.castView(finder.findRequiredView(source, R.id.roll_left_imgr, "field 'rightLLeft'"), R.id.roll_left_imgr, "field 'rightLLeft'");
        target.rightLRight = finder.castView(finder.findRequiredView(source, R.id.roll_right_imgr, "field 'rightLRight'"), R.id.roll_right_imgr, "field 'rightLRight'");
        target.rightLUp = finder.castView(finder.findRequiredView(source, R.id.pitch_up_imgr, "field 'rightLUp'"), R.id.pitch_up_imgr, "field 'rightLUp'");
        target.rightLDown = finder.castView(finder.findRequiredView(source, R.id.pitch_down_imgr, "field 'rightLDown'"), R.id.pitch_down_imgr, "field 'rightLDown'");
        // rocker_hide is stored only, with no listener.
        target.rocker_hide = finder.castView(finder.findRequiredView(source, R.id.rocker_hide, "field 'rocker_hide'"), R.id.rocker_hide, "field 'rocker_hide'");
        // topRudder is cast to LeftRockerBgView, while tranRudder above uses TranRockerBgView. The
        // two joystick backgrounds are different classes and cannot be swapped in the layout
        // without changing the activity fields' types.
        target.topRudder = finder.castView(finder.findRequiredView(source, R.id.topRudder, "field 'topRudder'"), R.id.topRudder, "field 'topRudder'");
        // The four classic layouts form two pairs. The righthand_ prefixed ids fill
        // rightClassicLeft and rightClassicRight, and the unprefixed ones fill classicLeft and
        // classicRight.
        target.classicLeft = finder.castView(finder.findRequiredView(source, R.id.classic_left_layout, "field 'classicLeft'"), R.id.classic_left_layout, "field 'classicLeft'");
        target.classicRight = finder.castView(finder.findRequiredView(source, R.id.classic_right_layout, "field 'classicRight'"), R.id.classic_right_layout, "field 'classicRight'");
        target.rightClassicLeft = finder.castView(finder.findRequiredView(source, R.id.righthand_classic_left_layout, "field 'rightClassicLeft'"), R.id.righthand_classic_left_layout, "field 'rightClassicLeft'");
        target.rightClassicRight = finder.castView(finder.findRequiredView(source, R.id.righthand_classic_right_layout, "field 'rightClassicRight'"), R.id.righthand_classic_right_layout, "field 'rightClassicRight'");
        // tvRecTime, record_flag and rl_rec_time are three separate views, each stored without a
        // listener.
        target.tvRecTime = finder.castView(finder.findRequiredView(source, R.id.tvRecTime, "field 'tvRecTime'"), R.id.tvRecTime, "field 'tvRecTime'");
        target.record_flag = finder.castView(finder.findRequiredView(source, R.id.record_flag, "field 'record_flag'"), R.id.record_flag, "field 'record_flag'");
        target.rl_rec_time = finder.castView(finder.findRequiredView(source, R.id.rl_rec_time, "field 'rl_rec_time'"), R.id.rl_rec_time, "field 'rl_rec_time'");
        // rl_manual is filled from rl_manualview, while manualView below comes from a different
        // id, manualView, so the two fields hold distinct views.
        target.rl_manual = finder.castView(finder.findRequiredView(source, R.id.rl_manualview, "field 'rl_manual'"), R.id.rl_manualview, "field 'rl_manual'");
        // zhongliBtn is filled from con_zhongli and forwards to manualBtnClick, not to the shared
        // onClick.
        clickable = finder.findRequiredView(source, R.id.con_zhongli, "field 'zhongliBtn' and method 'manualBtnClick'");
        target.zhongliBtn = finder.castView(clickable, R.id.con_zhongli, "field 'zhongliBtn'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.manualBtnClick(view);
            }
        });
        target.manualView = finder.castView(finder.findRequiredView(source, R.id.manualView, "field 'manualView'"), R.id.manualView, "field 'manualView'");
        target.motionView = finder.castView(finder.findRequiredView(source, R.id.motionView, "field 'motionView'"), R.id.motionView, "field 'motionView'");
        // con_takeoff calls takeoff, and con_land further down calls land. Each has its own
        // handler, so neither goes through the shared onClick.
        clickable = finder.findRequiredView(source, R.id.con_takeoff, "field 'con_takeoff' and method 'takeoff'");
        target.con_takeoff = finder.castView(clickable, R.id.con_takeoff, "field 'con_takeoff'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.takeoff(view);
            }
        });
        // open_palmVideo takes the id con_palm, while palm_follow above took con_palm_follow.
        // These are two different views with two handlers, openPalmVideo and setPalmFollow.
        clickable = finder.findRequiredView(source, R.id.con_palm, "field 'open_palmVideo' and method 'openPalmVideo'");
        target.open_palmVideo = finder.castView(clickable, R.id.con_palm, "field 'open_palmVideo'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.openPalmVideo(view);
            }
        });
        // con_face forwards to chooseMode, which is a different method from the setMode bound to
        // mode_layout.
        clickable = finder.findRequiredView(source, R.id.con_face, "field 'con_face' and method 'chooseMode'");
        target.con_face = finder.castView(clickable, R.id.con_face, "field 'con_face'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.chooseMode(view);
            }
        });
        // con_file and con_music join the shared onClick. con_file1, near the end, is a separate
        // id that also goes to onClick.
        clickable = finder.findRequiredView(source, R.id.con_file, "field 'con_file' and method 'onClick'");
        target.con_file = finder.castView(clickable, R.id.con_file, "field 'con_file'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_music, "field 'con_music' and method 'onClick'");
        target.con_music = finder.castView(clickable, R.id.con_music, "field 'con_music'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_land, "field 'con_land' and method 'land'");
        target.con_land = finder.castView(clickable, R.id.con_land, "field 'con_land'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.land(view);
            }
        });
        // The field con_stop is filled from con_rl_stop and gets no listener. The id con_stop
        // itself is looked up again near the end only to attach the stop handler and is never
        // stored, so the field and the view that triggers stop are different views.
        target.con_stop = finder.castView(finder.findRequiredView(source, R.id.con_rl_stop, "field 'con_stop'"), R.id.con_rl_stop, "field 'con_stop'");
        // con_rockercon stores the view and forwards to rockercon.
        clickable = finder.findRequiredView(source, R.id.con_rockercon, "field 'con_rockercon' and method 'rockercon'");
        target.con_rockercon = finder.castView(clickable, R.id.con_rockercon, "field 'con_rockercon'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.rockercon(view);
            }
        });
        // change_fix and con_fix are the only Buttons among the clickable controls. The rest are
        // ImageViews, and the activity's fields must match that.
        clickable = finder.findRequiredView(source, R.id.change_fix, "field 'change_fix' and method 'changeFix'");
        target.change_fix = finder.castView(clickable, R.id.change_fix, "field 'change_fix'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.changeFix(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_fix, "field 'con_fix' and method 'openFix'");
        target.con_fix = finder.castView(clickable, R.id.con_fix, "field 'con_fix'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.openFix(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_body, "field 'con_body' and method 'onClick'");
        target.con_body = finder.castView(clickable, R.id.con_body, "field 'con_body'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // The field calibration and the handler calibration share a name, as vr and switchCamera
        // do below. Java keeps fields and methods in separate namespaces, so target.calibration
        // and target.calibration(view) do not clash.
        clickable = finder.findRequiredView(source, R.id.con_calibration, "field 'calibration' and method 'calibration'");
        target.calibration = finder.castView(clickable, R.id.con_calibration, "field 'calibration'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.calibration(view);
            }
        });
        // takephoto and takevideo come from con_takephoto and con_video. They call takePhoto and
        // takeVideo, whose capitalisation differs from the fields.
        clickable = finder.findRequiredView(source, R.id.con_takephoto, "field 'takephoto' and method 'takePhoto'");
        target.takephoto = finder.castView(clickable, R.id.con_takephoto, "field 'takephoto'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.takePhoto(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_video, "field 'takevideo' and method 'takeVideo'");
        target.takevideo = finder.castView(clickable, R.id.con_video, "field 'takevideo'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.takeVideo(view);
            }
        });
        // ll_trim and trim1 to trim4 are stored only. The ids trim_1 to trim_4 carry an underscore
        // that the fields drop.
        target.ll_trim = finder.castView(finder.findRequiredView(source, R.id.con_ll_trim, "field 'll_trim'"), R.id.con_ll_trim, "field 'll_trim'");
        target.trim1 = finder.castView(finder.findRequiredView(source, R.id.trim_1, "field 'trim1'"), R.id.trim_1, "field 'trim1'");
        target.trim2 = finder.castView(finder.findRequiredView(source, R.id.trim_2, "field 'trim2'"), R.id.trim_2, "field 'trim2'");
        target.trim3 = finder.castView(finder.findRequiredView(source, R.id.trim_3, "field 'trim3'"), R.id.trim_3, "field 'trim3'");
        target.trim4 = finder.castView(finder.findRequiredView(source, R.id.trim_4, "field 'trim4'"), R.id.trim_4, "field 'trim4'");
        // btn_speed is filled from con_speed and calls speed.
        clickable = finder.findRequiredView(source, R.id.con_speed, "field 'btn_speed' and method 'speed'");
        target.btn_speed = finder.castView(clickable, R.id.con_speed, "field 'btn_speed'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.speed(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_vr, "field 'vr' and method 'vr'");
        target.vr = finder.castView(clickable, R.id.con_vr, "field 'vr'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.vr(view);
            }
        });
        // rollView comes from con_roll and calls roll.
        clickable = finder.findRequiredView(source, R.id.con_roll, "field 'rollView' and method 'roll'");
        target.rollView = finder.castView(clickable, R.id.con_roll, "field 'rollView'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.roll(view);
            }
        });
        // This call must match the activity's method name exactly as written. A rename there has
        // to be repeated here, or this class no longer compiles.
        clickable = finder.findRequiredView(source, R.id.con_return, "field 'con_return' and method 'retrun'");
        target.con_return = finder.castView(clickable, R.id.con_return, "field 'con_return'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.retrun(view);
            }
        });
        // hd_con_rev calls hdRev, and onhead below takes con_nohead and calls onHead. In each case
        // the field, the id and the method are spelled differently.
        clickable = finder.findRequiredView(source, R.id.hd_con_rev, "field 'hd_con_rev' and method 'hdRev'");
        target.hd_con_rev = finder.castView(clickable, R.id.hd_con_rev, "field 'hd_con_rev'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.hdRev(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_nohead, "field 'onhead' and method 'onHead'");
        target.onhead = finder.castView(clickable, R.id.con_nohead, "field 'onhead'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onHead(view);
            }
        });
        // These two lookups skip castView, so left_layout_hide and right_layout_hide get the plain
        // View from findRequiredView, and any widget type in the layout is accepted for them.
        target.left_layout_hide = finder.findRequiredView(source, R.id.left_layout_hide, "field 'left_layout_hide'");
        target.right_layout_hide = finder.findRequiredView(source, R.id.right_layout_hide, "field 'right_layout_hide'");
        // mLoadingView is filled from ctrl_progressbar, and tv_time below from hd_con_time.
        target.mLoadingView = finder.castView(finder.findRequiredView(source, R.id.ctrl_progressbar, "field 'mLoadingView'"), R.id.ctrl_progressbar, "field 'mLoadingView'");
        target.tv_time = finder.castView(finder.findRequiredView(source, R.id.hd_con_time, "field 'tv_time'"), R.id.hd_con_time, "field 'tv_time'");
        target.gesture_thum = finder.castView(finder.findRequiredView(source, R.id.gesture_thum, "field 'gesture_thum'"), R.id.gesture_thum, "field 'gesture_thum'");
        // switchCamera and switchCamera2 come from two ids, hd_con_vga and hd_con_vga2, and each
        // has its own handler.
        clickable = finder.findRequiredView(source, R.id.hd_con_vga, "field 'switchCamera' and method 'switchCamera'");
        target.switchCamera = finder.castView(clickable, R.id.hd_con_vga, "field 'switchCamera'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.switchCamera(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.hd_con_vga2, "field 'switchCamera2' and method 'switchCamera2'");
        target.switchCamera2 = finder.castView(clickable, R.id.hd_con_vga2, "field 'switchCamera2'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.switchCamera2(view);
            }
        });
        // con_rotate goes to the shared onClick.
        clickable = finder.findRequiredView(source, R.id.con_rotate, "field 'con_rotate' and method 'onClick'");
        target.con_rotate = finder.castView(clickable, R.id.con_rotate, "field 'con_rotate'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // con_backc calls back, and con_menu below calls setMenu.
        clickable = finder.findRequiredView(source, R.id.con_backc, "field 'con_backc' and method 'back'");
        target.con_backc = finder.castView(clickable, R.id.con_backc, "field 'con_backc'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.back(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_menu, "field 'con_menu' and method 'setMenu'");
        target.con_menu = finder.castView(clickable, R.id.con_menu, "field 'con_menu'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.setMenu(view);
            }
        });
        // return_control, con_music_select, con_hide, con_file1 and con_filter all forward to the
        // shared onClick, adding to the set of views that method has to tell apart.
        clickable = finder.findRequiredView(source, R.id.con_return_control, "field 'return_control' and method 'onClick'");
        target.return_control = finder.castView(clickable, R.id.con_return_control, "field 'return_control'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_music_select, "field 'con_music_select' and method 'onClick'");
        target.con_music_select = finder.castView(clickable, R.id.con_music_select, "field 'con_music_select'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_hide, "field 'con_hide' and method 'onClick'");
        target.con_hide = finder.castView(clickable, R.id.con_hide, "field 'con_hide'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_file1, "field 'con_file1' and method 'onClick'");
        target.con_file1 = finder.castView(clickable, R.id.con_file1, "field 'con_file1'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        clickable = finder.findRequiredView(source, R.id.con_filter, "field 'con_filter' and method 'onClick'");
        target.con_filter = finder.castView(clickable, R.id.con_filter, "field 'con_filter'");
        clickable.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        // The last three stored fields, linear_bat, img_baterry and tv_height, are display views
        // with no listener.
        target.linear_bat = finder.castView(finder.findRequiredView(source, R.id.linear_bat, "field 'linear_bat'"), R.id.linear_bat, "field 'linear_bat'");
        target.img_baterry = finder.castView(finder.findRequiredView(source, R.id.img_baterry, "field 'img_baterry'"), R.id.img_baterry, "field 'img_baterry'");
        target.tv_height = finder.castView(finder.findRequiredView(source, R.id.tv_height, "field 'tv_height'"), R.id.tv_height, "field 'tv_height'");
        ((View)finder.findRequiredView(source, R.id.con_stop, "method 'stop'")).setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                // The stop handler runs on the view with id con_stop. That view is looked up only
                // for its listener and keeps no field, so unbind has nothing of it to clear.
                target.stop(view);
            }
        });
        ((View)finder.findRequiredView(source, R.id.test, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            // test, test2, know, know1 and ptz are listener-only in the same way, and all forward
            // to onClick. The cast to View lets setOnClickListener be called on the lookup result.
            // Each description names only the method, so a missing id reports the handler that
            // needed it.
            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        ((View)finder.findRequiredView(source, R.id.test2, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        ((View)finder.findRequiredView(source, R.id.know, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        ((View)finder.findRequiredView(source, R.id.know1, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
        ((View)finder.findRequiredView(source, R.id.ptz, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {

            // ptz is the last lookup in bind. If its id is missing, every field and listener above
            // is already set when the exception is thrown.
            public void doClick(View view)
            {
                target.onClick(view);
            }
        });
    }

    /**
     * Nulls the stored view fields in the same order bind assigns them, so the activity no longer
     * holds those views. Listener-only views have no field here, and the listeners set in bind
     * stay on their views. A stored view added to bind needs its matching null assignment added
     * here as well.
     */
    public void unbind(T t)
    {
        // Clearing does no lookups, so unbind cannot throw for a missing id the way bind can.
        // Afterwards, any activity code that reads these fields gets null.
        t.total_time = null;
        t.current_time = null;
        t.scale_num = null;
        t.con_bizhang = null;
        t.tip_bizhang = null;
        t.con_panorama = null;
        t.con_tips = null;
        t.con_tips1 = null;
        t.tip_image1 = null;
        t.tip_text1 = null;
        t.tip_text3 = null;
        t.tip_image2 = null;
        t.tip_text2 = null;
        t.waitting = null;
        t.choose_hd = null;
        t.ivAddMusic = null;
        t.tvMusicName = null;
        t.ivMusicDel = null;
        t.ptz_picture = null;
        t.ptz_layout = null;
        t.tranRudder = null;
        t.hd_ac = null;
        t.video_layout = null;
        t.mode_layout = null;
        t.modeText = null;
        t.onText = null;
        t.con_drawline = null;
        t.pathview = null;
        t.palm_follow = null;
        t.flyText = null;
        t.fileText = null;
        t.leftUp = null;
        t.leftDown = null;
        t.leftRLeft = null;
        t.leftRRight = null;
        t.leftRUp = null;
        t.leftRDown = null;
        t.rightUp = null;
        t.rightDown = null;
        t.rightLLeft = null;
        t.rightLRight = null;
        t.rightLUp = null;
        t.rightLDown = null;
        t.rocker_hide = null;
        t.topRudder = null;
        t.classicLeft = null;
        t.classicRight = null;
        t.rightClassicLeft = null;
        t.rightClassicRight = null;
        t.tvRecTime = null;
        t.record_flag = null;
        t.rl_rec_time = null;
        t.rl_manual = null;
        t.zhongliBtn = null;
        t.manualView = null;
        t.motionView = null;
        t.con_takeoff = null;
        t.open_palmVideo = null;
        t.con_face = null;
        t.con_file = null;
        t.con_music = null;
        t.con_land = null;
        // This clears the field that holds the con_rl_stop view. The stop listener attached to the
        // con_stop id is not touched by unbind.
        t.con_stop = null;
        t.con_rockercon = null;
        t.change_fix = null;
        t.con_fix = null;
        t.con_body = null;
        t.calibration = null;
        t.takephoto = null;
        t.takevideo = null;
        t.ll_trim = null;
        t.trim1 = null;
        t.trim2 = null;
        t.trim3 = null;
        t.trim4 = null;
        t.btn_speed = null;
        t.vr = null;
        t.rollView = null;
        t.con_return = null;
        t.hd_con_rev = null;
        t.onhead = null;
        // left_layout_hide and right_layout_hide are cleared like the others, even though bind
        // stored them without castView.
        t.left_layout_hide = null;
        t.right_layout_hide = null;
        t.mLoadingView = null;
        t.tv_time = null;
        t.gesture_thum = null;
        t.switchCamera = null;
        t.switchCamera2 = null;
        t.con_rotate = null;
        t.con_backc = null;
        t.con_menu = null;
        t.return_control = null;
        t.con_music_select = null;
        t.con_hide = null;
        t.con_file1 = null;
        t.con_filter = null;
        t.linear_bat = null;
        t.img_baterry = null;
        // tv_height is the last stored field. The listener-only views bound after it in bind have
        // no counterpart here.
        t.tv_height = null;
    }
}

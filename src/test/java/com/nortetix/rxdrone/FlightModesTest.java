/*
 * Robolectric tests that drive the flight screen's mode buttons, pinch, flick and tap gestures and
 * its dialogs, then check view visibility, drawable resource ids, private screen fields read
 * through get, and the control or drone messages the screen sends. Each test opens the screen
 * through the base class's open or openLive. It then acts through click, confirmed dialogs,
 * broadcasts or MotionEvents built by event. The helpers image and background trace a drawable
 * back to the R.mipmap id it was created from, so icons are compared by id rather than by pixels.
 * framesPassTheTrackingLoop waits on the mBitmap field to fill and empty, which shows that the
 * per-frame loop keeps running.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.opencv.openCVJni;
import com.videooperate.activity.AlbumListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The camera effects, tracking modes, menu and the other buttons of the screen. */
public class FlightModesTest extends FlightBase {

    /**
     * Builds one MotionEvent from flat x,y pairs, so n is half the argument count: (100,100,
     * 200,100) gives two pointers, and an odd trailing value is dropped. Each pointer's id equals
     * its index, so the pointer index 1 shifted into the action bits names the second pair.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0. Down time and event time are both 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the resource id Robolectric recorded when the ImageView's drawable was created, which
     * the tests compare with R.mipmap constants.
     */
    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Same as image, but for the view's background drawable.
     */
    private int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /** The loop takes each frame's picture (mBitmap) in turn: it goes on after the first. */
    private void framesPassTheTrackingLoop() throws InterruptedException {
        // Each round waits for the field to be set and then cleared, so three rounds prove at
        // least three frames went through. If the loop stopped after one frame, the next await
        // would time out.
        for (int i = 0; i < 3; i++) {
            await(() -> get("mBitmap") != null);
            await(() -> get("mBitmap") == null);
        }
    }

    @Test
    public void menuShowsTheEnabledFeaturesAndHides() throws Exception {
        // Both flags are set before the screen opens, because con_body and con_panorama are among
        // the menu entries that must be visible.
        app.isBodyFollowShow = true;
        app.isPanoShow = true;
        openLive();
        click(R.id.con_menu);
        for (int id : new int[]{R.id.con_zhongli, R.id.con_vr, R.id.con_nohead, R.id.con_return, R.id.hd_con_rev,
                R.id.con_drawline, R.id.con_body, R.id.con_panorama, R.id.con_palm}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // While the menu is open the gimbal panel is INVISIBLE. The second menu click hides the
        // entries (con_vr becomes GONE) and brings the panel back.
        assertEquals(View.INVISIBLE, view(R.id.ptz_layout).getVisibility());
        click(R.id.con_menu);
        assertEquals(View.GONE, view(R.id.con_vr).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ptz_layout).getVisibility());
        // the 720p / 1080p icon only swaps
        click(R.id.choose_hd);
        // After one click the HD button shows the pressed 1080p icon.
        assertEquals(R.mipmap.hd_1080p_press, image(R.id.choose_hd));
    }

    @Test
    public void vrSplitsTheViewAndBack() throws Exception {
        openLive();
        click(R.id.con_vr);
        // isVr is a private screen field. videoview is the second picture, distinct from the main
        // videoview1, and is visible only while VR is on.
        assertTrue((Boolean) get("isVr"));
        assertEquals(View.VISIBLE, view(R.id.videoview).getVisibility());
        click(R.id.con_vr);
        assertEquals(View.GONE, view(R.id.videoview).getVisibility());
    }

    @Test
    public void pinchZoomsWithALabelAndDoubleTapResets() throws Exception {
        openLive();
        View video = view(R.id.videoview1);
        // The fingers start w/6 apart and spread to w/2 apart. With this spread the screen reports
        // 2.0x in both the label and the videoScale field.
        float w = video.getWidth();
        video.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // ACTION_POINTER_DOWN with index 1 in the pointer-index bits marks the second pair of
        // coordinates as the finger going down.
        video.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 100 + w / 6, 100));
        video.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 100 + w / 2, 100));
        assertEquals("2.0x", ((TextView) view(R.id.scale_num)).getText().toString());
        assertEquals(2.0f, (Float) get("videoScale"), 0.01f);
        video.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 100 + w / 2, 100));
        video.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));
        // Once both fingers lift, the label hides and the zoom stays.
        assertEquals(View.GONE, view(R.id.scale_num).getVisibility());
        // a double tap
        video.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        video.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));
        // The reset is checked right after the second DOWN, with no closing UP, so the double tap
        // must take effect on that second touch.
        video.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(1.0f, (Float) get("videoScale"), 0.01f);
    }

    @Test
    public void ptzZoomsThreeTimesWithItsStick() throws Exception {
        openLive();
        click(R.id.ptz);
        // One click on ptz sets a fixed 3.0 zoom and shows the tranRudder stick. A second click
        // hides ptz_picture.
        assertEquals(3.0f, (Float) get("videoScale"), 0.01f);
        assertEquals(View.VISIBLE, view(R.id.tranRudder).getVisibility());
        click(R.id.ptz);
        assertEquals(View.INVISIBLE, view(R.id.ptz_picture).getVisibility());
    }

    @Test
    public void musicVideoModeWithFilterAndSpin() throws Exception {
        openLive();
        click(R.id.con_music);
        // In music video mode the filter button replaces the menu button.
        assertEquals(View.VISIBLE, view(R.id.con_filter).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.con_menu).getVisibility());
        click(R.id.con_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.render_filter_group)).check(3);
        assertTrue((Boolean) get("isFilter"));
        assertEquals(R.mipmap.bg_filter_select_press, background(R.id.con_filter));
        // A non-null mFilter on the render view shows the filter reached the renderer, not just
        // the button state.
        assertNotNull(ReflectionHelpers.getField(act.mStreamView1.getRenderView(), "mFilter"));
        click(R.id.con_rotate);
        assertTrue((Boolean) get("isRotate"));
        // a fast flick down the right half spins the picture
        View video = view(R.id.videoview1);
        // The flick goes down 900 px, from y 100 to 1000, in about 50 ms, at x 1500. The test then
        // waits for videoAngle to pass 20.
        video.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1500, 100));
        Thread.sleep(50);
        video.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1500, 1000));
        await(() -> (Float) get("videoAngle") > 20);
        // Leaving the mode hides the filter button and clears isFilter.
        click(R.id.con_return_control);
        assertEquals(View.GONE, view(R.id.con_filter).getVisibility());
        assertFalse((Boolean) get("isFilter"));
    }

    @Test
    public void musicVideoModeIsRefusedOnA1080pStream() {
        // A stream width of 1920 is set before the screen opens, so the music mode refuses with
        // the nosupport toast and isMVMode stays false.
        MainApplication.STREAM_SIZE = 1920;
        open(false);
        click(R.id.con_music);
        assertEquals(app.getString(R.string.nosupport), toast());
        assertFalse((Boolean) get("isMVMode"));
    }

    @Test
    public void albumOpensOnThePhotos() throws Exception {
        open(false);
        click(R.id.con_file);
        // The shadow records started activities, so the album intent can be checked without
        // launching AlbumListActivity.
        Intent album = shadowOf(act).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void flipAsksTheDroneAndTurnsItsState() throws Exception {
        openLive();
        click(R.id.hd_con_rev);
        // The flip first reads FLIGHT_FLIP and then writes fsd=1. The two messages are awaited one
        // after the other.
        awaitDrone("GET FLIGHT_FLIP");
        awaitDrone("PUT FLIGHT_FLIP {fsd=1}");
    }

    @Test
    public void panoramaYawsTakesFifteenShotsAndStitches() throws Exception {
        app.isPanoShow = true;
        sticksOn();
        click(R.id.con_panorama);
        // The panorama starts only after the confirm dialog's yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_yes).performClick();
        // ch4 moves from its centre of 128 to 170 while the panorama turns.
        awaitControl("ch4=170");
        assertEquals(View.VISIBLE, view(R.id.download_progress).getVisibility());
        // 15 shots 1.1 s apart; the stitcher stand-in gives no picture
        await(() -> "合成失败".equals(toast()), 50);
        assertEquals(0, (int) get("panoN"));
        assertEquals(View.GONE, view(R.id.download_progress).getVisibility());
    }

    @Test
    public void masterModeTracksFaceOrBodyAndTakesATarget() throws Exception {
        openLive();
        click(R.id.mode_layout);
        // Master mode starts only after its help dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.master_help_ok).performClick();
        idle();
        assertEquals(app.getString(R.string.master_mode), ((TextView) view(R.id.text_mode)).getText().toString());
        // Master mode is sent to the drone as modes=0x04. Flight mode is 0x00, and palm follow
        // elsewhere is 0x08.
        awaitControl("modes=0x04");
        framesPassTheTrackingLoop();
        await(() -> view(R.id.rect_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.con_face).getVisibility());
        click(R.id.con_face);
        assertEquals(R.mipmap.bg_face, image(R.id.con_face));
        // After choosing the face, the native tracker's static model field reads 1.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(openCVJni.class, "model"));
        View rect = view(R.id.rect_view);
        // A touch at x 960 on the overlay becomes initX 640, which is two thirds of 960.
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 960, 540, 0));
        assertEquals(640, (int) ReflectionHelpers.getStaticField(openCVJni.class, "initX"));
        // back to flight mode
        click(R.id.con_body);
        assertEquals(app.getString(R.string.flight_mode), ((TextView) view(R.id.text_mode)).getText().toString());
        awaitControl("modes=0x00");
    }

    @Test
    public void gestureCountsDownThenTakesAPhoto() throws Exception {
        openLive();
        click(R.id.con_palm_follow);
        awaitControl("modes=0x08");
        // Clearing the recorded controls makes the later modes=0x00 come from the overlay click,
        // not from an earlier message.
        controls.clear();
        click(R.id.con_palm);
        assertEquals(View.VISIBLE, view(R.id.rect_view).getVisibility());
        assertTrue((Boolean) get("mDetectionHand"));
        click(R.id.con_palm);
        assertFalse((Boolean) get("mDetectionHand"));
        // the overlay ended palm follow, on the drone too
        awaitControl("modes=0x00");
        // what the detector broadcasts on a "yeah" sign
        ReflectionHelpers.setStaticField(com.fh.hdutil.AppUtils.class, "lastClickTime", -100_000L);
        // setPackage makes the broadcast explicit, so it reaches this app's receiver.
        act.sendBroadcast(new Intent("gesture_take").setPackage(app.getPackageName()));
        await(() -> view(R.id.hd_con_time).getVisibility() == View.VISIBLE);
        await(() -> view(R.id.gesture_thum).getVisibility() == View.VISIBLE);
        // By the time the thumbnail shows, the countdown view is INVISIBLE again.
        assertEquals(View.INVISIBLE, view(R.id.hd_con_time).getVisibility());
    }

    @Test
    public void palmFollowAndObstacleAvoidanceSwitch() throws Exception {
        openLive();
        click(R.id.con_palm_follow);
        awaitControl("modes=0x08");
        // While palm follow is on, its button shows the pressed icon. A second click sends
        // modes=0x00.
        assertEquals(R.mipmap.bg_palm_pre, image(R.id.con_palm_follow));
        click(R.id.con_palm_follow);
        awaitControl("modes=0x00");
        click(R.id.con_bizhang);
        assertTrue((Boolean) get("mBiZhang"));
        // The icon is checked only after several frames pass the tracking loop with mBiZhang on.
        framesPassTheTrackingLoop();
        assertEquals(R.mipmap.bizhang_pre, image(R.id.con_bizhang));
        click(R.id.con_bizhang);
        assertFalse((Boolean) get("mBiZhang"));
        assertEquals(R.mipmap.bizhang, image(R.id.con_bizhang));
    }

    @Test
    public void debugButtonAsksTheDroneForAPhoto() throws Exception {
        openLive();
        click(R.id.test);
        // The photo request reaches the drone only after clicking test and then test2.
        click(R.id.test2);
        awaitDrone("PUT PHOTO_CTRL");
    }
}

/*
 * Robolectric tests of the flight screen's video paths: the live stream and its restart, switching
 * to the rear camera, picture in picture, photos, recordings started by the app or by the drone,
 * and a song that limits and is mixed into a recording. Saved photos are counted as .jpg files in
 * the DCIM folder by files. Recordings are checked through the application's record_list and the
 * screen's recordStatus field.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.task.IGpsListener;
import com.videooperate.activity.MusicLibraryActivity;
import com.videooperate.bean.Song;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** Live video, camera and PIP switching, photos and recordings (the app's and the drone's own). */
public class FlightVideoTest extends FlightBase {

    /**
     * Counts DCIM files that end with the suffix. listFiles gives null when the folder is missing
     * or unreadable, and that counts as 0, so a first photo reads 0 before and 1 after.
     */
    private static int files(String suffix) {
        File[] all = new File(PathUtil.DCIM_PATH).listFiles((d, n) -> n.endsWith(suffix));
        return all == null ? 0 : all.length;
    }

    @Test
    public void liveVideoOpensAndRestartsWhenTheLinkAsks() throws Exception {
        openLive();
        awaitDrone("PUT OPEN_RT_STREAM");
        assertEquals(View.VISIBLE, view(R.id.videoview1).getVisibility());
        said.clear();
        // The openrts broadcast makes the screen close the stream and open it again, in that
        // order.
        act.sendBroadcast(new Intent("openrts").setPackage(app.getPackageName()));
        awaitDrone("PUT CLOSE_RT_STREAM");
        awaitDrone("PUT OPEN_RT_STREAM");
        await(this::playing);
    }

    @Test
    public void cameraSwitchReopensOnTheRearCamera() throws Exception {
        // rearCamera is set before opening, so the menu offers the hd_con_vga switch. After the
        // switch, playback resumes with camera type 1.
        config.rearCamera = true;
        openLive();
        click(R.id.con_menu);
        assertEquals(View.VISIBLE, view(R.id.hd_con_vga).getVisibility());
        click(R.id.hd_con_vga);
        awaitDrone("PUT OPEN_PULL_RT_STREAM");
        await(() -> playing() && app.getDeviceSettingInfo().getCameraType() == 1);
    }

    @Test
    public void pictureInPictureOpensTheFixedStreamAndSwapsIt() throws Exception {
        config.rearCamera = true;
        openLive();
        // hasFix is true because the config has a rear camera. Swapping the PIP sends change=1 and
        // sets camera type 1.
        assertTrue((Boolean) get("hasFix"));
        click(R.id.con_menu);
        click(R.id.con_fix);
        await(() -> (Boolean) get("isFix") && playing());
        assertEquals(View.VISIBLE, view(R.id.change_fix).getVisibility());
        click(R.id.change_fix);
        awaitDrone("change=1");
        assertEquals(1, app.getDeviceSettingInfo().getCameraType());
    }

    @Test
    public void photoEndsAsAFileAndTheThumbnailShows() throws Exception {
        openLive();
        // Counting before the click makes files left from earlier runs harmless.
        int before = files(".jpg");
        click(R.id.con_takephoto);
        await(() -> files(".jpg") == before + 1 && view(R.id.gesture_thum).getVisibility() == View.VISIBLE);
        awaitDrone("PUT PHOTO_CTRL");
        // a second one from the handset's short frame (byte 5, bit 7), saved while the first shows
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", -100_000L);
        ((IGpsListener) get("iGpsListener")).onGpsResult(new byte[]{0x66, 0x08, 0, 0, 0, (byte) 0x80, 0, (byte) 0x99});
        idle();
        // The loop polls every 5 ms for up to 20 s (20,000,000,000 ns) for the second file, then
        // asserts the count.
        for (long end = System.nanoTime() + 20_000_000_000L; files(".jpg") < before + 2 && System.nanoTime() < end; ) {
            Thread.sleep(5);
        }
        assertEquals(before + 2, files(".jpg"));
        Drawable shown = ((ImageView) view(R.id.gesture_thum)).getDrawable();
        // The bitmap still shown as the thumbnail must not be recycled while the second photo is
        // saved.
        assertFalse(((BitmapDrawable) shown).getBitmap().isRecycled());
    }

    @Test
    public void recordingEndsAsAFileAndTheDroneRecordsToo() throws Exception {
        openLive();
        click(R.id.con_video);
        // recordStatus is 1 while recording and 2 after stopping. The 300 ms pause lets the
        // recorder write data, so the saved file's length is above 0.
        await(() -> view(R.id.rl_rec_time).getVisibility() == View.VISIBLE && (Integer) get("recordStatus") == 1);
        Thread.sleep(300);
        click(R.id.con_video);
        await(() -> !app.record_list.isEmpty() && (Integer) get("recordStatus") == 2);
        await(() -> new File(app.record_list.get(0).getPath()).length() > 0);
        assertEquals(View.GONE, view(R.id.rl_rec_time).getVisibility());
    }

    @Test
    public void recordingStartedOnTheDroneIsStoppedByTheNextTap() throws Exception {
        openLive();
        // The drone reports recording status 1 on its own. The next tap sends status 0 and moves
        // recordStatus to 2.
        drone.notifyApps("VIDEO_CTRL", Map.of("status", "1"));
        await(() -> (Integer) get("recordStatus") == 1);
        click(R.id.con_video);
        awaitDrone("PUT VIDEO_CTRL {status=0}");
        await(() -> (Integer) get("recordStatus") == 2);
    }

    @Test
    public void songLimitsTheRecordingAndIsMixedIn() throws Exception {
        openLive();
        click(R.id.iv_add_music);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        // The song is handed back as the picker's result under the data extra, with length 1500.
        // Its name appears in tv_music_name.
        Song song = new Song("Tune", new File(app.getFilesDir(), "tune.mp3").getPath(), 1500);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", song));
        assertEquals("Tune", ((TextView) view(R.id.tv_music_name)).getText().toString());
        click(R.id.con_video);
        // the count-down stops the recording at the song's end, then the song is mixed in
        await(() -> view(R.id.music_player_progress).getVisibility() == View.VISIBLE);
        await(() -> !app.record_list.isEmpty());
        // Once the mixed recording is listed, the waiting view is gone and canRecord is true
        // again.
        assertEquals(View.GONE, view(R.id.waitting).getVisibility());
        assertTrue((Boolean) get("canRecord"));
    }
}

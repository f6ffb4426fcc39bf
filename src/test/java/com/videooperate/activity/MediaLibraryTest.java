/*
 * Drives the music picker and the photo album screens. Each screen asks for a scan by starting
 * ScanLocationService; scanInto takes that request, runs the service by hand and waits for the
 * screen's list to fill, and click then picks a row. The music case follows a picked Song back to
 * the caller as the activity result; the album case follows a picked photo into GenericActivity
 * and then switches the list to videos.
 */
package com.videooperate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.nortetix.rxdrone.GenericActivity;
import com.nortetix.rxdrone.R;
import com.videooperate.bean.Song;
import com.videooperate.service.ScanLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // as the home screen does before it starts the scan
        PathUtil.initPath(app);
    }

    /** Runs the scan the screen asked for and waits until its list has count rows. */
    private ListView scanInto(Activity activity, int count) throws Exception {
        // Takes the app's next recorded service start; if the screen asked for none this is null
        // and the next line throws.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(ScanLocationService.CMD_SCAN, request.getIntExtra("cmd", 0));
        // Robolectric records started services without running them, so the request is replayed
        // into a built service: create, then startCommand with flags 0 and start id 1.
        Robolectric.buildService(ScanLocationService.class, request).create().startCommand(0, 1);
        ListView list = activity.findViewById(activity instanceof MusicLibraryActivity ? R.id.music_list : R.id.album_list);
        // Waits up to 1000 rounds of 10 ms, about 10 s, idling the main looper so scan results
        // posted there reach the list; the count is then checked exactly.
        for (int i = 0; i < 1000 && list.getCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getCount());
        return list;
    }

    private static void click(ListView list, int position) {
        // The list is laid out at 480x800 before the click, and the row view is built fresh from
        // the adapter with nothing to reuse.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickedSongGoesBackToTheCaller() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File song = new File(music, "Skyline.m4a");
        song.createNewFile();
        // The text file must not be listed, so one row is expected.
        new File(music, "notes.txt").createNewFile();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 10086 is only checked to come back unchanged as the request code.
        MusicLibraryActivity.startForResult(caller, 10086);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10086, started.requestCode);

        // The picker gets the exact intent the caller sent, so its extras carry over.
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, started.intent).setup().get();
        click(scanInto(library, 1), 0);
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        Song picked = shadowOf(library).getResultIntent().getParcelableExtra("data");
        // The song's name is the file name without its extension, and its path is the full file
        // path.
        assertEquals("Skyline", picked.songName);
        assertEquals(song.getPath(), picked.getPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumListsTheCameraFolderAndOpensAFile() throws Exception {
        // A real 8x6 JPEG, so the viewer has a picture to decode; native graphics mode makes
        // compress write it.
        File photo = new File(AppUtils.getCameraPath(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty video in the same folder must not show in the photo list.
        new File(AppUtils.getCameraPath(), "REC_1.mp4").createNewFile();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumListActivity.start(caller, true);

        AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        click(scanInto(album, 1), 0);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), viewer.getComponent().getClassName());
        // key_data holds the path list and the index of the photo within it.
        assertEquals(7, viewer.getIntExtra("key_fragment_tag", 0));
        Bundle data = viewer.getBundleExtra("key_data");
        assertEquals(photo.getPath(), data.getStringArrayList("path_list").get(data.getInt("position")));

        GenericActivity shown = Robolectric.buildActivity(GenericActivity.class, viewer).setup().get();
        ImageView image = shown.findViewById(R.id.generic_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Width 8 shows the picture was decoded from the file written above.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The videos tab fills the list with the video file, whose item is its path.
        album.findViewById(R.id.album_videos).performClick();
        assertEquals("REC_1.mp4", new File((String) ((ListView) album.findViewById(R.id.album_list))
                .getAdapter().getItem(0)).getName());
    }
}

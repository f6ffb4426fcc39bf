/*
 * Feeds a real JPEG to VideoCapture and checks both ways out of it: a normal frame goes to the
 * listener as a single image and is written unchanged to a file under DCIM_PATH, while a panorama
 * frame only reaches the listener.
 */
package com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fh.hdutil.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A stream frame becomes a photo (or a panorama frame). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCaptureTest {
    private byte[] image;
    /**
     * onFailed sets this to null, so the later assertTrue fails on unboxing.
     */
    private Boolean single;
    private String path;

    @Test
    public void jpegFrameBecomesSavedPhoto() throws Exception {
        PathUtil.initPath(RuntimeEnvironment.getApplication());
        // Native graphics mode makes compress write a real JPEG: 64x36 in one flat colour at
        // quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3060c0);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        VideoCapture capture = new VideoCapture(RuntimeEnvironment.getApplication(), 1280, 720);
        capture.setOnCaptureListener(new OnVideoCaptureListener() {
            @Override
            public void onSuccess(byte[] data, boolean isSingle) {
                image = data;
                single = isSingle;
            }

            @Override
            public void onCompleted(String p) {
                path = p;
            }

            @Override
            public void onFailed() {
                single = null;
            }
        });

        // The checks come right after the call with no looper step, so the listener must be called
        // before capture returns.
        capture.capture(jpeg.toByteArray(), true);
        assertTrue(single);
        assertArrayEquals(jpeg.toByteArray(), image);
        assertTrue(path.startsWith(PathUtil.DCIM_PATH));
        // The file holds exactly the input bytes, not a re-encoded picture.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(path).toPath()));

        // a panorama frame goes to the listener only
        path = null;
        capture.setPano(true);
        capture.capture(jpeg.toByteArray(), true);
        assertEquals(Boolean.FALSE, single);
        assertNull(path);
        // The folder still holds only the first photo.
        assertEquals(1, new File(PathUtil.DCIM_PATH).list().length);
    }
}

/*
 * Robolectric checks of AppUtils and its helpers with fixed inputs: where a parsed FileInfo is
 * saved locally, the values read from it, local photo names, frame types from raw bytes, the
 * double-click guard, and the angle and resolution helpers.
 */
package com.fh.hdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Util.json.JSonManager;
import com.nortetix.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void droneFilesLandInTheirCameraFolder() {
        // Must run first: it creates the folders and sets the DCIM_PATH and VERSION_PATH used
        // below.
        PathUtil.initPath(RuntimeEnvironment.getApplication());
        assertTrue(new File(PathUtil.DCIM_PATH).isDirectory());
        FileInfo rear = JSonManager.parseFileInfo(
                "{\"path\":\"/DCIM/rear/IMG_0001.JPG\",\"size\":42,\"time\":\"2024-01-02 03:04:05\"}");
        assertEquals("IMG_0001.JPG", rear.getName());
        // A path under /DCIM/rear/ is expected to parse as camera type 1 and to go into a "rear"
        // folder.
        assertEquals(1, rear.getCameraType());
        assertFalse(rear.isVideo());
        FileInfo front = JSonManager.parseFileInfo("{\"path\":\"/DCIM/front/VID_2.MP4\"}");
        assertTrue(front.isVideo());
        // The next assertion expects the returned folder to exist already.
        String dir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(rear), "Download", null);
        assertEquals(PathUtil.VERSION_PATH + "/rear/Download", dir);
        assertTrue(new File(dir).isDirectory());
        assertEquals(PathUtil.VERSION_PATH + "/front/Download",
                AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(front), "Download", null));
        String local = dir + File.separator + AppUtils.getDownloadFilename(rear);
        // Nothing has been downloaded yet, so the local file must not exist.
        assertFalse(AppUtils.checkFileExist(local));
        assertEquals("http://10.0.0.2:8080/DCIM/rear/IMG_0001.JPG", AppUtils.formatUrl("10.0.0.2", 8080, rear.getPath()));
    }

    @Test
    public void photoNames() {
        assertTrue(AppUtils.getLocalPhotoName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        assertTrue(AppUtils.getLocalPhotoName("dl").startsWith("dl_"));
        assertTrue(AppUtils.getQJPhotoName().startsWith("QJ_"));
    }

    @Test
    public void keyFrames() {
        // Only these three buffers are checked: FRAME_KEY, FRAME_OTHER, and -1 for a buffer not
        // starting with 0, 0, 0, 1.
        assertEquals(AppUtils.FRAME_KEY, AppUtils.checkFrameType(new byte[]{0, 0, 0, 1, 0x67, 1, 0, 0, 1, 0x65}));
        assertEquals(AppUtils.FRAME_OTHER, AppUtils.checkFrameType(new byte[]{0, 0, 0, 1, 0x41, 9}));
        assertEquals(-1, AppUtils.checkFrameType(new byte[]{(byte) 0xFF, (byte) 0xD8, 0}));
    }

    @Test
    public void fastDoubleClickAndAngles() {
        // Order matters: the first call returns false and the second, made right after it within
        // 500, returns true.
        assertFalse(AppUtils.isFastDoubleClick(500));
        assertTrue(AppUtils.isFastDoubleClick(500));
        assertEquals(22, AppUtils.getSubtract(150, 128));
        assertEquals(90, AppUtils.computeCurrentAngle(100, 200, 100, 100));
        assertEquals(180, AppUtils.computeCurrentAngle(0, 100, 100, 100));
        assertEquals(640, AppUtils.getRtsResolution(0)[0]);
        assertEquals(1080, AppUtils.getRtsResolution(2)[1]);
    }
}

/*
 * Converts a tiny I420 frame to NV21 with YuvUtil, then has MatUtil copy its luma plane into a
 * single-channel OpenCV Mat, given by native address.
 */
package com.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.libyuv.util.YuvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

/** A decoded I420 frame becomes NV21, and its luma fills the detectors' grey Mat. */
@RunWith(RobolectricTestRunner.class)
public class MatUtilTest {
    @Test
    public void i420ToNv21AndIntoGreyMat() {
        // 4x2: Y 1..8, U 11 12, V 21 22
        byte[] i420 = {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 21, 22};
        // A 4x2 frame has 8 luma bytes and 4x2/4 = 2 bytes in each chroma plane, 12 in all.
        byte[] nv21 = new byte[12];
        YuvUtil.yuvI420ToNV21(i420, nv21, 4, 2);
        // Luma stays as it is and chroma is interleaved V first: 21 11 22 12.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 21, 11, 22, 12}, nv21);

        // Loads OpenCV's native library, needed before any Mat is made.
        assertTrue(OpenCVLoader.initDebug());
        Mat grey = new Mat(2, 4, CvType.CV_8UC1);
        MatUtil.getMat(nv21, 4, 2, grey.nativeObj);
        // A second call into the same Mat must leave the same 8 bytes.
        MatUtil.getMat(nv21, 4, 2, grey.nativeObj);
        byte[] pixels = new byte[8];
        grey.get(0, 0, pixels);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, pixels);
    }
}

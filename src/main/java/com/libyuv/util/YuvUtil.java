package com.libyuv.util;

/**
 * YUV 4:2:0 layout conversions.
 */
public class YuvUtil {

    /**
     * I420 (Y plane, U plane, V plane) into NV21 (Y plane, then V and U interleaved).
     */
    public static void yuvI420ToNV21(byte[] i420Src, byte[] nv21Dst, int width, int height) {
        int ySize = width * height;
        // Width and height must be even. For 640x480, ySize is 307200 and cSize is 76800. Both
        // arrays need ySize * 3 / 2 bytes.
        int cSize = ySize / 4;
        System.arraycopy(i420Src, 0, nv21Dst, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            // In I420 the V plane starts at ySize + cSize. NV21 puts V before U in each pair.
            nv21Dst[ySize + i * 2] = i420Src[ySize + cSize + i];
            nv21Dst[ySize + i * 2 + 1] = i420Src[ySize + i];
        }
    }
}

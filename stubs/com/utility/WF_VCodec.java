package com.utility;

/**
 * Plain stand-in for the native software H.264 decoder (no registry serves it): handles are
 * handed out, and a decode produces no picture (output size and frame size 0).
 */
public class WF_VCodec {
    private static int nextHandle = 1;

    public static int WFVC_Init() {
        return 0;
    }

    /** Writes a new decoder handle into handleOut[0]. */
    public static int WFVC_Create(int[] handleOut) {
        handleOut[0] = nextHandle++;
        return 0;
    }

    /** Decodes nothing: outSize[0], outWidth[0] and outHeight[0] become 0; returns -1. */
    public static int WFVC_Decode(int handle, byte[] h264, int h264Len, byte[] outI420, int[] outSize,
                                  int[] a, int[] b, int[] c, int[] d, int[] outWidth, int[] outHeight) {
        outSize[0] = 0;
        outWidth[0] = 0;
        outHeight[0] = 0;
        return -1;
    }

    public static int WFVC_Destroy(int[] handle) {
        handle[0] = -1;
        return 0;
    }

    public static int WFVC_Uninit() {
        return 0;
    }
}

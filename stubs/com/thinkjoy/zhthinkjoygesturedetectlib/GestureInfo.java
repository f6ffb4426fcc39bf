package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

/**
 * A detected hand gesture (plain stand-in of the vendor gesture library's result).
 */
public class GestureInfo {
    /** 1 palm, 2 OK, 3 V ("yeah") */
    public int type;
    /** [0] top-left, [1] bottom-right, in frame pixels */
    public Point[] gestureRectangle = new Point[2];
}

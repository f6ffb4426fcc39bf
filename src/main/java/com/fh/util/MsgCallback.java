package com.fh.util;

import android.os.Message;

/**
 * Callback of the stick views: a message with the channels ("Channel1".."Channel4"), "degreeCurrent"
 * and "step" in its Bundle, and the reset when the sticks are let go.
 */
public interface MsgCallback {
    void onCallback(Message msg);

    void onReset(Message msg);
}

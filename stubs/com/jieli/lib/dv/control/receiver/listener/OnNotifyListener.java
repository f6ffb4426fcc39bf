package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/** Every message of the drone, replies included (camera SDK stand-in), main thread. */
public interface OnNotifyListener {
    void onNotify(NotifyInfo info);
}

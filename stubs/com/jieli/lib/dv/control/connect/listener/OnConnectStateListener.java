package com.jieli.lib.dv.control.connect.listener;

/** Link state of the DeviceClient (camera SDK stand-in); states in Constants, main thread. */
public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}

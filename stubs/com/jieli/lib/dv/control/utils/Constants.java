package com.jieli.lib.dv.control.utils;

/**
 * Link states and ports (camera SDK stand-in).
 * A port named here or in the app's code can be moved with the system property
 * "drone.port.&lt;named&gt;" (e.g. -Ddrone.port.3333=40123); the drone stand-in sets these when
 * it runs in-process on ephemeral ports.
 */
public class Constants {
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECT_FAILED = 3;
    public static final int STATE_CONNECTION_LOST = 4;

    /** the drone's command port (TCP JSON lines; the same port on UDP for UDP clients) */
    public static final int CTP_PORT = 3333;

    public static String getConnectDescription(int state) {
        switch (state) {
            case STATE_CONNECTED:
                return "connected";
            case STATE_DISCONNECTED:
                return "disconnected";
            case STATE_CONNECT_FAILED:
                return "connect failed";
            case STATE_CONNECTION_LOST:
                return "connection lost";
            default:
                return "state " + state;
        }
    }

    public static int resolvePort(int named) {
        return Integer.getInteger("drone.port." + named, named);
    }
}

package com.jieli.lib.dv.control.utils;

/**
 * Result and error codes (camera SDK stand-in). SendResponse gets SUCCESS or a negative link
 * code or the drone's error type; NotifyInfo.getErrorType() is 0 or the drone's error type.
 */
public class Code {
    public static final int SUCCESS = 1;
    public static final int NONE = 0;
    public static final int NOT_CONNECTED = -1;
    public static final int SEND_FAILED = -2;
    public static final int TIMEOUT = -3;
    /** drone error types */
    public static final int ERROR_REFUSED = 2;
    public static final int ERROR_NO_SDCARD = 3;
    public static final int ERROR_UNKNOWN_TOPIC = 4;
    public static final int ERROR_NOT_OPEN = 6;
    public static final int ERROR_REAR_BUSY = 15;
    public static final int ERROR_NO_REAR_CAMERA = 16;
    public static final int ERROR_STREAM_BUSY = 17;

    public static String getCodeDescription(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case NONE:
                return "no error";
            case NOT_CONNECTED:
                return "not connected";
            case SEND_FAILED:
                return "send failed";
            case TIMEOUT:
                return "no reply in time";
            case ERROR_REFUSED:
                return "refused by the device";
            case ERROR_NO_SDCARD:
                return "no sd card";
            case ERROR_UNKNOWN_TOPIC:
                return "unknown command";
            case ERROR_NOT_OPEN:
                return "stream not open";
            case ERROR_REAR_BUSY:
                return "rear camera busy";
            case ERROR_NO_REAR_CAMERA:
                return "no rear camera";
            case ERROR_STREAM_BUSY:
                return "stream busy";
            default:
                return "error " + code;
        }
    }
}

package com.fh.hdutil;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Code;

/**
 * The camera commands that have no tryTo... of their own in the client: the fixed stream, the
 * image flip and the drone's 5 GHz Wi-Fi. The drone answers each with a notification of the same
 * topic.
 */
public class DeviceClientCmd {
    private static final String TAG = "DeviceClientCmd";
    private static DeviceClientCmd instance;

    /**
     * One shared callback for every command: a failure is only logged and never reaches the
     * caller.
     */
    private final SendResponse response = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
            if (code != Code.SUCCESS) {
                Dbug.w(TAG, "command failed: " + code);
            }
        }
    };

    /**
     * Created on first use. synchronized, so two threads cannot make two instances.
     */
    public static synchronized DeviceClientCmd getInstance() {
        if (instance == null) {
            instance = new DeviceClientCmd();
        }
        return instance;
    }

    /**
     * params are name/value pairs; an odd last entry without a value is dropped.
     */
    private void put(String operation, String topic, String... params) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation(operation);
        for (int i = 0; i + 1 < params.length; i += 2) {
            cmd.setParams(params[i], params[i + 1]);
        }
        // Goes out on ClientManager's TCP client.
        ClientManager.getClient().tryToPut(cmd, response);
    }

    /** Switches the fixed stream to the other camera with these settings. */
    public void changeFixRTS(int format, int w, int h, int fps, int sampleRate) {
        put("PUT", "OPEN_FIX_RT_STREAM", "format", String.valueOf(format), "w", String.valueOf(w),
                "h", String.valueOf(h), "fps", String.valueOf(fps), "rate", String.valueOf(sampleRate),
                "change", "1");
    }

    public void changeWifiOn5G(boolean on) {
        put("PUT", "WIFI_5G", "status", on ? "1" : "0");
    }

    /**
     * Asks whether the drone has the fixed stream: it answers CLOSE_FIX_RT_STREAM, with error 6
     * when it has none (the flight screen then hides its picture-in-picture button).
     */
    public void checkFixRTS() {
        // The same request as closeFixRTS; only the drone's answer tells whether the stream
        // exists.
        put("PUT", "CLOSE_FIX_RT_STREAM");
    }

    public void closeFixRTS() {
        put("PUT", "CLOSE_FIX_RT_STREAM");
    }

    /** Turns the image over: the drone's flip state revState (0/1) becomes the other one. */
    public void exchangeRev(int revState) {
        // Any state other than 1 is taken as 0, so that request asks for 1.
        put("PUT", "FLIGHT_FLIP", "fsd", revState == 1 ? "0" : "1");
    }

    /** Asks for the flip state: the drone answers FLIGHT_FLIP with "fsd". */
    public void requstFlip() {
        put("GET", "FLIGHT_FLIP");
    }
}

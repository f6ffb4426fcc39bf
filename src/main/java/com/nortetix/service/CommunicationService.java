package com.nortetix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.micro.util.PreferencesHelper;

/**
 * The other drone family's link. Command "service_command" 1 opens the CommandHub socket to the
 * drone; the service tells the home screen by broadcast when it is up, what the drone answers to
 * the status requests (access, card) and when it fails or drops; it keeps the version text under
 * "device_version_msg" for the settings screen.
 */
public class CommunicationService extends Service {
    private static final String TAG = "CommunicationService";
    /** this family's drone on its own Wi-Fi, and its command port */
    private static final String DRONE_IP = "192.168.8.1";
    private static final int HUB_PORT = 8888;

    /**
     * True from onConnected until an error close. This tells a dropped link apart from a
     * connection that never came up.
     */
    private boolean connected;

    private final CommandHub.Callback callback = new CommandHub.Callback() {
        @Override
        public void onConnected() {
            connected = true;
            sendBroadcast(new Intent("com.jieli.dvflying_init_ctp_socket_success"));
        }

        @Override
        public void onState(StateInfo info) {
            String[] param = info.getParam();
            switch (info.getCmdNumber()) {
                case "0001": {
                    Intent intent = new Intent("com.jieli.dvflying_dev_access");
                    // Access is granted only when the first parameter is "1". No parameters counts
                    // as refused.
                    intent.putExtra("allow_access", param.length > 0 && "1".equals(param[0]));
                    sendBroadcast(intent);
                    break;
                }
                case "0027": {
                    Intent intent = new Intent("com.jieli.dvflying_sdcard_state");
                    // The whole StateInfo is passed on. The HD service builds one of the same
                    // shape for its card notices.
                    intent.putExtra("sdcard_state", info);
                    sendBroadcast(intent);
                    break;
                }
                case "0009":
                    // An empty answer leaves the stored version text as it was.
                    if (param.length > 0) {
                        PreferencesHelper.getSharedPreferences(getApplicationContext()).edit()
                                .putString("device_version_msg", param[0]).apply();
                    }
                    break;
                default:
                    Dbug.i(TAG, "state " + info);
                    break;
            }
        }

        @Override
        public void onClosed(boolean error) {
            // A normal close sends nothing. Only an error close is broadcast.
            if (!error) {
                return;
            }
            // An error after onConnected means the link dropped. An error before it means the
            // connection failed.
            sendBroadcast(new Intent(connected ? "com.jieli.dvflying_device_wifi_disconnect"
                    : "com.jieli.dvflying_device_connection_error"));
            connected = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only command 1 acts, and only while the hub is not active, so repeated starts do not
        // open a second socket.
        if (intent != null && intent.getIntExtra("service_command", 0) == 1
                && !CommandHub.getInstance().isActive()) {
            // Reset so an error on this attempt counts as a connection failure.
            connected = false;
            CommandHub.getInstance().createClient(AppUtils.getDroneAddress(DRONE_IP), HUB_PORT, callback);
        }
        // The system does not restart the service after killing it. Command 1 has to be sent
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The link ends with the service.
        CommandHub.getInstance().closeClient();
        super.onDestroy();
    }
}

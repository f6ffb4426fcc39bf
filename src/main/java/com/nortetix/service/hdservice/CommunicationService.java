/*
 * Runs as a started service. Each start with command 1 picks an address (connect_ip or the
 * built-in one, passed through AppUtils.getDroneAddress), and connect hooks two listeners onto the
 * shared client before connecting it. From then on, the state listener clears the app's access
 * flag and closes the UDP client on every state except connected. The notify listener dispatches
 * each message by topic into the shared description and settings in MainApplication or into
 * broadcasts. release unhooks the listeners when the client changes or the service is destroyed.
 */
package com.nortetix.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.nortetix.bean.DeviceDesc;
import com.nortetix.bean.DeviceSettingInfo;
import com.nortetix.rxdrone.MainApplication;

import java.util.Map;

/**
 * The HD drone's link. Command "service_command" 1 connects the camera client (ClientManager) to
 * "connect_ip" or the HD drone's address; the service then follows the drone's messages: it fills
 * the device description and settings, and tells the screens by broadcast (access, stream reopen,
 * card state, lost link, projection, 5 GHz).
 */
public class CommunicationService extends Service {
    private static final String TAG = "HDCommunicationService";
    /** the HD drone's address on its own Wi-Fi */
    private static final String HD_IP = "192.168.80.1";

    /**
     * The client the listeners are registered on. It is compared with ClientManager.getClient() on
     * each connect, so the listeners follow a replaced client and are never registered twice on
     * the same one.
     */
    private DeviceClient mClient;

    private final OnConnectStateListener stateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            Dbug.i(TAG, "state: " + Constants.getConnectDescription(state));
            // Connected changes nothing here; the access flag is set true only by an APP_ACCESS
            // reply.
            if (state == Constants.STATE_CONNECTED) {
                return;
            }
            // Every other state, a plain disconnect included, drops access and the UDP link, but
            // only a lost link is broadcast.
            MainApplication.getApplication().setConncetion(false);
            UDPClientManager.getClient().close();
            // a lost link: the flight screen closes its stream and retries
            if (state == Constants.STATE_CONNECTION_LOST) {
                Intent intent = new Intent("net_lost");
                intent.putExtra("Heartbeat", true);
                sendBroadcast(intent);
            }
        }
    };

    private final OnNotifyListener notifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            String topic = info.getTopic();
            Map<String, String> params = info.getParams();
            // Messages without a topic are dropped. params may be null, and each case checks it
            // before use.
            if (topic == null) {
                return;
            }
            switch (topic) {
                case "APP_ACCESS": {
                    // Error type 0 means the drone let the app in; any other value is a refusal.
                    boolean allow = info.getErrorType() == 0;
                    MainApplication.getApplication().setConncetion(allow);
                    Intent intent = new Intent("com.jieli.dvflying_dev_access");
                    intent.putExtra("allow_access", allow);
                    sendBroadcast(intent);
                    if (allow) {
                        // The stream is asked to open only after access is granted.
                        sendBroadcast(new Intent("openrts"));
                    }
                    break;
                }
                case "DEVICE_DESC":
                    if (params != null) {
                        fillDeviceDesc(params);
                    }
                    break;
                case "DEVICE_SETTING":
                    if (params != null) {
                        fillDeviceSettingInfo(params);
                    }
                    break;
                case "SD_STATUS":
                    if (params != null) {
                        String online = params.get("online");
                        Intent intent = new Intent("com.jieli.dvflying_sdcard_state");
                        // Rewraps the card state into the same StateInfo shape the other family's
                        // service sends for 0027, with the online value first, so receivers read
                        // both the same way.
                        intent.putExtra("sdcard_state", new StateInfo("1", "0027", new String[]{online, "sd0"}));
                        sendBroadcast(intent);
                        // An online value of "0" also tells the screens to stop recording. A
                        // missing value puts null in the state and sends no stop.
                        if ("0".equals(online)) {
                            sendBroadcast(new Intent("stop_record"));
                        }
                    }
                    break;
                case "PROJECTION":
                    if (params != null) {
                        Intent intent = new Intent("com.jieli.dv.running2_projection_status");
                        // Status "1" means on; any other value or a missing key gives false.
                        intent.putExtra("projection_status", "1".equals(params.get("status")));
                        sendBroadcast(intent);
                    }
                    break;
                case "WIFI_5G":
                    if (params != null) {
                        Intent intent = new Intent("com.jieli.dv.running2_5g_state");
                        intent.putExtra("5g_state", "1".equals(params.get("status")));
                        sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other command does nothing.
        if (intent != null && intent.getIntExtra("service_command", 0) == 1) {
            String ip = intent.getStringExtra("connect_ip");
            // An empty or missing connect_ip falls back to the HD address.
            connect(AppUtils.getDroneAddress(TextUtils.isEmpty(ip) ? HD_IP : ip));
        }
        return START_NOT_STICKY;
    }

    private void connect(String address) {
        DeviceClient client = ClientManager.getClient();
        if (client != mClient) {
            release();
            mClient = client;
            mClient.registerConnectStateListener(stateListener);
            mClient.registerNotifyListener(notifyListener);
        }
        // Already connected: repeated start commands do not reconnect.
        if (!mClient.isConnected()) {
            Dbug.i(TAG, "connect " + address);
            // The library's command port; the UDP link below uses the same port.
            mClient.connect(address, Constants.CTP_PORT);
        }
    }

    /**
     * Only the text "1" is true; a missing key or any other value gives false.
     */
    private static boolean flag(Map<String, String> params, String key) {
        return "1".equals(params.get(key));
    }

    private static int number(Map<String, String> params, String key, int def) {
        try {
            // A missing key gives parseInt(null), which also throws NumberFormatException, so
            // missing and non-numeric values both return def.
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void fillDeviceDesc(Map<String, String> p) {
        MainApplication app = MainApplication.getApplication();
        DeviceDesc desc = app.getDeviceDesc();
        // Text fields are overwritten only when their key is present, so a partial message keeps
        // earlier values.
        if (p.containsKey("product_type")) desc.setProduct_type(p.get("product_type"));
        if (p.containsKey("protocol_version")) desc.setProtocol_version(p.get("protocol_version"));
        if (p.containsKey("photo_size")) desc.setPhoto_size(p.get("photo_size"));
        if (p.containsKey("videc_save")) desc.setVidec_save(p.get("videc_save"));
        if (p.containsKey("firmware_version")) desc.setFirmware_version(p.get("firmware_version"));
        // Flags are set on every message, unlike the other fields: a message without ctl_typeB
        // clears it.
        desc.setCtl_typeB(flag(p, "ctl_typeB"));
        // Numbers fall back to the current value, so a missing or bad number leaves the field as
        // it was.
        desc.setNetMode(number(p, "net_mode", desc.getNetMode()));
        desc.setRear_rotation(number(p, "rear_rotation", desc.getRear_rotation()));
        desc.setVideoType(number(p, "video_type", desc.getVideoType()));
        desc.setBody_state(flag(p, "body_state"));
        desc.setPlam_state(flag(p, "plam_state"));
        desc.setPano_state(flag(p, "pano_state"));
        desc.setBizhang_state(flag(p, "bizhang_state"));
        if (p.containsKey("uuid")) app.setUUID(p.get("uuid"));
        // control type B drones also take the flight-control commands over UDP
        if (desc.getCtl_typeB() && !UDPClientManager.getClient().isConnected()) {
            // Opens UDP to the same host as the camera client, only while it is not already
            // connected.
            UDPClientManager.getClient().connect(mClient.getAddress(), Constants.CTP_PORT);
        }
    }

    private void fillDeviceSettingInfo(Map<String, String> p) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        // Same rules as the description: numbers keep their old value when missing or bad, and
        // rear_view is cleared when absent.
        info.setFrontFormat(number(p, "front_format", info.getFrontFormat()));
        info.setExistRearView(flag(p, "rear_view"));
        info.setFrontRate(number(p, "front_rate", info.getFrontRate()));
        info.setRearRate(number(p, "rear_rate", info.getRearRate()));
        info.setFrontSampleRate(number(p, "front_sample_rate", info.getFrontSampleRate()));
        info.setRearSampleRate(number(p, "rear_sample_rate", info.getRearSampleRate()));
    }

    private void release() {
        if (mClient != null) {
            // Unregisters from the old client before mClient moves on, so the old client stops
            // calling into this service.
            mClient.unregisterConnectStateListener(stateListener);
            mClient.unregisterNotifyListener(notifyListener);
            mClient = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only unhooks the listeners; the client itself is not closed here.
        release();
        super.onDestroy();
    }
}

package com.fh.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the app's command client to the drone's camera (TCP). The HD CommunicationService
 * connects it; the screens send through it.
 */
public class ClientManager {
    private static DeviceClient mClient;

    public static synchronized DeviceClient getClient() {
        // synchronized with release, so creating and closing the client never interleave.
        if (mClient == null) {
            mClient = new DeviceClient(DeviceClient.MODE_TCP);
        }
        return mClient;
    }

    /** Closes the client; the next getClient() makes a new one. */
    public static synchronized void release() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }
}

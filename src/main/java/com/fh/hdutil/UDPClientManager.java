package com.fh.hdutil;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the command client that talks to the drone over UDP (control type B drones take the
 * flight-control packets there as well). The HD CommunicationService connects it.
 */
public class UDPClientManager {
    private static DeviceClient mClient;

    public static synchronized DeviceClient getClient() {
        if (mClient == null) {
            // Made on first use in UDP mode; after release the next call makes a fresh client.
            mClient = new DeviceClient(DeviceClient.MODE_UDP);
        }
        return mClient;
    }

    public static synchronized void release() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }
}

package com.task;

/** Receives the drone's datagrams from UDPClientGPS, on the main thread. */
public interface IGpsListener {
    /**
     * One datagram's bytes each call.
     */
    void onGpsResult(byte[] bytes);

    /**
     * A receive failure; its code comes from UDPClientGPS.
     */
    void onError(int code, String msg);
}

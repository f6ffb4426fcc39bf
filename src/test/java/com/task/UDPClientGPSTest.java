/*
 * Runs UDPClientGPS against a loopback DatagramSocket playing the drone's side. The client resends
 * its current packet at a fixed period, picks up data changes from the next period on, hands each
 * reply to its IGpsListener, and sends nothing while paused.
 */
package com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UDPClientGPSTest {

    @Test
    public void sendsCurrentPacketEachPeriodAndDeliversReplies() throws Exception {
        // The run must set drone.host to loopback, the address the socket below is bound to.
        assertEquals("127.0.0.1", System.getProperty("drone.host"));
        // Port 0 lets the system pick a free port, which the client is then given.
        try (DatagramSocket drone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The 2 s timeout makes a silent client fail the receive instead of hanging the test.
            drone.setSoTimeout(2000);
            UDPClientGPS client = new UDPClientGPS(drone.getLocalPort());
            final List<byte[]> got = new ArrayList<>();
            client.registerGpsUdpListener(new IGpsListener() {
                @Override
                public void onGpsResult(byte[] bytes) {
                    got.add(bytes);
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
            client.setRockerData(new byte[]{1, 2, 3});
            client.startGpsUdp(40);
            try {
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                // The first packet still carries the three-byte data.
                drone.receive(p);
                client.setRockerData(new byte[]{4, 5});
                long first = System.nanoTime();
                int count = 0;
                // the new packet goes out from the next period on, one every ~40 ms
                while (count < 5) {
                    drone.receive(p);
                    // Old three-byte packets may still arrive and are skipped; only two-byte ones
                    // count.
                    if (p.getLength() == 2) count++;
                }
                long ms = (System.nanoTime() - first) / 1_000_000;
                // The first two-byte packet can come almost at once, so five span about four
                // periods, 160 ms; the 120 to 1500 ms bounds leave room for timer jitter.
                assertTrue("5 packets in " + ms + " ms", ms >= 120 && ms < 1500);

                byte[] reply = {0x66, 0x07, 0, 75, 0, 0, (byte) 0x99};
                // The reply goes to the address the client's packets come from, so the client's
                // own socket receives it.
                drone.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                long end = System.currentTimeMillis() + 2000;
                // Waits up to 2 s, idling the main looper so a delivery posted there can run.
                while (got.isEmpty() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(1, got.size());
                assertArrayEquals(reply, got.get(0));

                // paused: nothing is sent
                client.pause();
                // The 60 ms wait and the receive loop drain packets sent before the pause; the
                // loop only ends after 150 ms with nothing, which a 40 ms period would never
                // allow.
                Thread.sleep(60);
                drone.setSoTimeout(150);
                boolean quiet = false;
                try {
                    while (true) drone.receive(p);
                } catch (java.net.SocketTimeoutException e) {
                    quiet = true;
                }
                assertTrue(quiet);
            } finally {
                // Closes the client even when an assertion fails.
                client.closeGpsUdp();
            }
        }
    }
}

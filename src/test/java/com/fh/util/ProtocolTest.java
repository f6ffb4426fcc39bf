/*
 * Tests the drone packet builders and the telemetry parser. Protocol1 builds a 17-byte control
 * frame, a neutral frame and a short frame. ProtocolOfQuanzhi takes Protocol1's channel bytes.
 * ProtocolOfGPS sends a verify frame until it is initialised, then command frames with a summed
 * checksum. Expected frames are compared as unsigned ints through u, and the XOR checksums are
 * recomputed with xor.
 */
package com.fh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ProtocolTest {

    /**
     * Masks the byte to 0..255, so a frame byte of (byte) 200 compares equal to 200 instead of
     * -56.
     */
    private static int u(byte[] f, int i) {
        return f[i] & 0xff;
    }

    /**
     * XORs every byte after the header byte and before the last one; the Protocol1-style frames
     * keep this value in their last byte.
     */
    private static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        return x;
    }

    @Test
    public void controlFrameCarriesSticksTrimsAndFlags() {
        Protocol1 p = new Protocol1();
        p.setChannel1(200);
        p.setChannel2(300);            // past the range: full
        p.setChannel3((byte) 200);     // byte-cast value reads unsigned
        p.setChannel4(-500);           // past the range: zero
        p.setTrim1(120);
        p.setTrim2(130);
        p.setTrim4(140);
        p.setOneKeyFly(true);
        p.roll();
        p.rth();
        p.noHead(true);
        p.setPalmFollow(true);
        p.setLocalSpeed(2);
        // 300 is 0x012C, and byte 15 of the frame is expected to hold its low byte, 0x2C = 44.
        p.setData(300);
        byte[] f = p.packaging();
        // Sixteen header, channel, trim and flag bytes, then the checksum at index 16.
        assertEquals(17, f.length);
        assertArrayEquals(new int[]{0x66, 1, 13, 200, 255, 200, 0, 120, 130, 140, 0x09, 0x01, 0x09, 2, 1, 44},
                new int[]{u(f, 0), u(f, 1), u(f, 2), u(f, 3), u(f, 4), u(f, 5), u(f, 6), u(f, 7), u(f, 8),
                        u(f, 9), u(f, 10), u(f, 11), u(f, 12), u(f, 13), u(f, 14), u(f, 15)});
        assertEquals(xor(f), f[16]);
        assertEquals(200, p.getChannel1() & 0xff);

        // the neutral frame centres the sticks and keeps the flags (stop must still reach the drone)
        byte[] n = p.packageOf0();
        assertEquals(128, u(n, 3));
        assertEquals(128, u(n, 6));
        assertEquals(0x09, u(n, 10));
        assertEquals(xor(n), n[16]);

        // Clearing both flag sets and one-key fly still leaves 0x09 at index 9 of the short frame,
        // so that byte is not driven by these flags.
        p.clearFlag1();
        p.clearFlag2();
        p.setOneKeyFly(false);
        byte[] s = p.packageOf8();
        assertArrayEquals(new int[]{0x66, 8, 8, 200, 255, 200, 0, 0, 0, 0x09, 2},
                new int[]{u(s, 0), u(s, 1), u(s, 2), u(s, 3), u(s, 4), u(s, 5), u(s, 6), u(s, 7), u(s, 8),
                        u(s, 9), u(s, 10)});
        // The short frame keeps the four channel bytes at 3..6 and puts its XOR checksum at index
        // 11.
        assertEquals(xor(s), s[11]);
    }

    @Test
    public void rateScalesTheDeflectionFromCentre() {
        Protocol1 p = new Protocol1();
        // The rate scales the distance from 128 by rate/10: 28 is 100 below centre, and 100 * 0.5
        // gives 128 - 50 = 78.
        p.setChannel4(28, 5.0);        // 100 left of centre, half of it
        p.setChannel2(228, 7.0);
        p.setChannel3(256, 4.0);       // past the range counts as 255
        // 228 at rate 7.0 gives 128 + 70 = 198. 256 is clamped to 255, which is 127 above centre,
        // and 127 * 0.4 = 50.8 rounds to 51, giving 179.
        assertEquals(78, p.getChannel4() & 0xff);
        assertEquals(198, p.getChannel2() & 0xff);
        assertEquals(179, p.getChannel3() & 0xff);
    }

    @Test
    public void quanzhiTakesProtocol1ChannelsAndHasNoReturnHome() {
        Protocol1 p = new Protocol1();
        p.setChannel1(250);
        ProtocolOfQuanzhi q = new ProtocolOfQuanzhi();
        // The Protocol1 channel byte is handed over unchanged, so 250 shows up at index 3 of the
        // Quanzhi frame, whose type byte is 2.
        q.setChannel1(p.getChannel1());
        q.stop();
        q.calibration();
        q.setFollow(true);
        q.setTrim4(90);
        byte[] f = q.packaging();
        assertEquals(2, u(f, 1));
        assertEquals(250, u(f, 3));
        assertEquals(90, u(f, 9));
        // After stop and calibration the first flag byte is expected to be 0x14, and index 11
        // stays 0; clearFlag1 then brings index 10 back to 0.
        assertEquals(0x14, u(f, 10));
        assertEquals(0, u(f, 11));
        assertEquals(0x04, u(f, 12));
        assertEquals(xor(f), f[16]);
        q.clearFlag1();
        assertEquals(0, q.packaging()[10]);
    }

    @Test
    public void gpsVerifiesFirstThenSendsPendingCommandWithReceiverId() {
        ProtocolOfGPS g = new ProtocolOfGPS();
        // A new instance still needs initialising, so it builds the 7-byte verify frame. Its last
        // byte is the sum of bytes 2..5: 0 + 0x64 + 0 + 0 = 0x64.
        byte[] v = g.packaging();
        assertArrayEquals(new byte[]{'F', 'H', 0, 0x64, 0, 0, 0x64}, v);

        // With initialisation marked done, the builder switches to command frames of type 0x68
        // with length 10. The pending takeoff and settings fill bytes 6..15, and rxID3 = 4 ends up
        // at index 15.
        g.needInitialized = false;
        g.rxID0 = 1;
        g.rxID3 = 4;
        g.setGpsTakeoff();
        g.setHeadness(true);
        g.setSpeed(1);
        g.setTrim2(100);
        byte[] f = g.packaging();
        assertEquals(17, f.length);
        assertEquals(0x68, f[3]);
        assertEquals(10, f[4]);
        assertArrayEquals(new byte[]{2, (byte) 128, 100, (byte) 128, 1, 1, 1, 0, 0, 4},
                java.util.Arrays.copyOfRange(f, 6, 16));
        // This checksum is an arithmetic sum of bytes 2..15, truncated to a byte, unlike the XOR
        // used by the other frames.
        int sum = 0;
        for (int i = 2; i < 16; i++) sum += f[i] & 0xff;
        assertEquals((byte) sum, f[16]);
        // With no normal command pending, the command byte at index 6 drops to 0.
        g.needNormalCmd = false;
        assertEquals(0, g.packaging()[6]);
    }

    @Test
    public void planeDataIsRead() {
        ProtocolOfGPS g = new ProtocolOfGPS();
        byte[] p = new byte[22];
        // Multi-byte fields are little-endian and scaled. 0x04B0 = 1200 is divided by 100 for
        // volts. 0xFFF6 is the signed value -10, read in decimetres, giving -1.0 m. 0x05F5E100 =
        // 100000000 is divided by 1e7 for a latitude of 10.0.
        p[0] = 'F'; p[1] = 'H'; p[3] = 0x65; p[4] = 15;
        p[6] = (byte) 0xB0; p[7] = 0x04;                  // 1200 -> 12.00 V
        p[8] = 9;
        p[9] = (byte) 0xF6; p[10] = (byte) 0xFF;          // -10 dm
        p[11] = 0x2C; p[12] = 0x01;                       // 300 m
        p[13] = 0x00; p[14] = (byte) 0xE1; p[15] = (byte) 0xF5; p[16] = 0x05;  // 100000000
        g.setPlaneData(p);
        assertEquals(12.0f, g.voltage, 1e-4);
        assertEquals(9, g.satellites);
        assertEquals(-1.0f, g.altitude, 1e-4);
        assertEquals(300, g.distance);
        assertEquals(10.0, g.latitude, 1e-9);
        assertFalse(g.verify);
    }
}

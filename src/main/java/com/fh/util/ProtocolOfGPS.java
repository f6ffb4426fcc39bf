package com.fh.util;

/**
 * Commands of the GPS flight controller, in its "FH" frame (the frame the drone's replies use):
 * <pre>
 *   [0] 'F' [1] 'H' [2] 0x00 (from the app) [3] command [4] length low [5] length high
 *   [6..] payload   [6+length] checksum: sum of bytes [2] .. [5+length], low 8 bits
 * </pre>
 * packaging(): while needInitialized, the verify request (command 0x64, no payload; the drone
 * answers 0x64 with its receiver ID); after that the control frame, command 0x68, payload:
 * <pre>
 *   0 command (only while needNormalCmd, else 0): 1 unlock, 2 take-off, 3 land, 4 stop,
 *     5 return home, 6 calibrate accelerometer
 *   1 trim 1   2 trim 2   3 trim 4   4 headless (0/1)   5 speed level   6..9 receiver ID
 * </pre>
 * setPlaneData reads the drone's plane data frame (command 0x65), payload from byte 6:
 * voltage in 0.01 V (2 bytes), satellites, altitude in dm (2 bytes, signed), distance in m
 * (2 bytes), latitude and longitude in 1e-7 degrees (4 bytes each); multi-byte values low byte first.
 */
public class ProtocolOfGPS {
    public static final int CMD_VERIFY = 0x64;
    public static final int CMD_PLANE_DATA = 0x65;
    public static final int CMD_CONTROL = 0x68;

    public static final int GPS_UNLOCK = 1;
    public static final int GPS_TAKEOFF = 2;
    public static final int GPS_LAND = 3;
    public static final int GPS_STOP = 4;
    public static final int GPS_RTH = 5;
    public static final int GPS_CALIBRATE = 6;

    /** the drone accepted this app (verify reply) */
    public boolean verify;
    /**
     * Sent as payload bytes 6..9 of every control frame; all zero until something sets them.
     */
    public byte rxID0, rxID1, rxID2, rxID3;
    /** the verify request is sent until the drone answers */
    public boolean needInitialized = true;
    /** the pending command is sent until this is cleared */
    public boolean needNormalCmd;

    private int command;
    private int trim1 = 128;
    private int trim2 = 128;
    private int trim4 = 128;
    private boolean headless;
    private int speed;

    /** Plane data from the last 0x65 frame. */
    public float voltage;
    public int satellites;
    public float altitude;
    public int distance;
    public double latitude;
    public double longitude;

    /**
     * A new command replaces one still pending. It goes out in every control frame for as long as
     * needNormalCmd stays true.
     */
    private void command(int cmd) {
        command = cmd;
        needNormalCmd = true;
    }

    public void setGpsUnlock() {
        command(GPS_UNLOCK);
    }

    public void setGpsTakeoff() {
        command(GPS_TAKEOFF);
    }

    public void setGpsLand() {
        command(GPS_LAND);
    }

    public void setGpsStop() {
        command(GPS_STOP);
    }

    public void setGpsRth() {
        command(GPS_RTH);
    }

    public void calibrateAccelerometer() {
        command(GPS_CALIBRATE);
    }

    public void setTrim1(int trim) {
        trim1 = trim;
    }

    public void setTrim2(int trim) {
        trim2 = trim;
    }

    public void setTrim4(int trim) {
        trim4 = trim;
    }

    public void setHeadness(boolean on) {
        headless = on;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setPlaneData(byte[] packet) {
        // The 6 header bytes plus 15 payload bytes end at byte 20. A shorter frame leaves every
        // field at its previous value. The checksum is not read here.
        if (packet == null || packet.length < 21) {
            return;
        }
        // Read unsigned: bytes 0x2C 0x01 give 300, i.e. 3.00 V.
        voltage = le(packet, 6, 2) / 100f;
        satellites = packet[8] & 0xff;
        // The short cast makes the value signed: bytes 0xF6 0xFF give -10 dm, i.e. -1.0.
        altitude = (short) le(packet, 9, 2) / 10f;
        distance = le(packet, 11, 2);
        // Four bytes fill the whole int, so a value with the top bit set comes out negative. For
        // example, 0x1DCD6500 is 500000000, i.e. 50.0 degrees.
        latitude = le(packet, 13, 4) / 1e7;
        longitude = le(packet, 17, 4) / 1e7;
    }

    /**
     * Reads low byte first, with n up to 4, building the value from the highest byte down. With
     * fewer than 4 bytes the result is never negative.
     */
    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    public byte[] packaging() {
        // No control frame goes out until needInitialized is cleared.
        if (needInitialized) {
            return frame(CMD_VERIFY, new byte[0]);
        }
        // Each (byte) cast keeps the low 8 bits: trim 128 is sent as 0x80, and a speed of 256 is
        // sent as 0.
        return frame(CMD_CONTROL, new byte[]{(byte) (needNormalCmd ? command : 0), (byte) trim1,
                (byte) trim2, (byte) trim4, (byte) (headless ? 1 : 0), (byte) speed,
                rxID0, rxID1, rxID2, rxID3});
    }

    private static byte[] frame(int cmd, byte[] payload) {
        // Six header bytes, then the payload, then one checksum byte. out[2] stays 0, which marks
        // the frame as coming from the app.
        byte[] out = new byte[payload.length + 7];
        out[0] = 'F';
        out[1] = 'H';
        out[3] = (byte) cmd;
        out[4] = (byte) payload.length;
        out[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, out, 6, payload.length);
        int sum = 0;
        // For the verify frame, only out[3] = 0x64 is non-zero, so its checksum is 0x64.
        for (int i = 2; i < out.length - 1; i++) {
            sum += out[i] & 0xff;
        }
        // The cast keeps the low 8 bits of the sum.
        out[out.length - 1] = (byte) sum;
        return out;
    }
}

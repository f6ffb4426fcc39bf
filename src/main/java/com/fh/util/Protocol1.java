package com.fh.util;

/**
 * Builds the flight-control packets the app sends to the drone over UDP (UDPClientGPS) and, as
 * hex, in FLIGHT_CONTROL/DRONE_DATA.
 *
 * Frame (Protocol1 and ProtocolOfQuanzhi):
 * <pre>
 *   [0]      0x66 header
 *   [1]      command: 0x01 control (packaging, packageOf0), 0x08 short control (packageOf8),
 *            0x02 Quanzhi control (ProtocolOfQuanzhi.packaging)
 *   [2]      N, payload length (13 for 0x01 and 0x02, 8 for 0x08)
 *   [3..]    payload
 *   [3+N]    checksum: XOR of bytes [1] .. [2+N]
 * </pre>
 * Payload of 0x01 / 0x02, one byte each, unsigned:
 * <pre>
 *   0 channel 1 (roll)   1 channel 2 (pitch)   2 channel 3 (throttle)   3 channel 4 (yaw)
 *     sticks 0..255, 128 = centre
 *   4 trim 1   5 trim 2   6 trim 4   (128 = no trim)
 *   7 flags 1: bit0 take-off, bit1 landing, bit2 stop, bit3 roll, bit4 calibration
 *   8 flags 2: bit0 return home (always 0 for Quanzhi)
 *   9 modes:   bit0 headless, bit1 headless (old firmware), bit2 follow, bit3 palm follow
 *  10 speed level 0..2
 *  11, 12 degree (gravity control heading), high byte first
 * </pre>
 * Payload of 0x08: channels 1..4, flags 1, flags 2, modes, speed level (no trims, no degree).
 * packageOf0 is the neutral 0x01 frame: every channel at 128, the rest as set.
 */
public class Protocol1 {
    public static final int HEADER = 0x66;
    public static final int CMD_CONTROL = 0x01;
    public static final int CMD_QUANZHI = 0x02;
    public static final int CMD_SHORT = 0x08;

    public static final int FLAG1_TAKE_OFF = 0x01;
    public static final int FLAG1_LAND = 0x02;
    public static final int FLAG1_STOP = 0x04;
    public static final int FLAG1_ROLL = 0x08;
    public static final int FLAG1_CALIBRATION = 0x10;
    public static final int FLAG2_RETURN_HOME = 0x01;
    public static final int MODE_HEADLESS = 0x01;
    public static final int MODE_HEADLESS_OLD = 0x02;
    public static final int MODE_FOLLOW = 0x04;
    public static final int MODE_PALM_FOLLOW = 0x08;

    /**
     * Sticks start at the centre and trims at 128, so a new instance sends neutral sticks.
     */
    private byte channel1 = (byte) 128;
    private byte channel2 = (byte) 128;
    private byte channel3 = (byte) 128;
    private byte channel4 = (byte) 128;
    private int trim1 = 128;
    private int trim2 = 128;
    private int trim4 = 128;
    /**
     * Flags, modes, speed and degree start at 0.
     */
    private int flag1;
    private int flag2;
    private int mode;
    private int speed;
    private int degree;

    /**
     * A stick value 0..255. Values above 255 give 255 and below -128 give 0; -128..-1 are read as
     * an unsigned byte (callers pass byte-cast values and other channels' getters).
     */
    static byte toChannel(int value) {
        // Above 255 gives 255, below -128 gives 0, and the rest is cast. So -1 becomes 0xFF (255),
        // and passing a getter's byte back keeps its value.
        if (value > 255) {
            return (byte) 255;
        }
        if (value < -128) {
            return 0;
        }
        return (byte) value;
    }

    /**
     * The stick's deflection from the centre scaled by rate tenths: 128 + (value - 128) * rate / 10
     * (rate 5 halves it).
     */
    static byte toChannel(int value, double rate) {
        // Takes the unsigned stick value, scales its deflection and clamps the result. E.g. value
        // 200 with rate 5: 128 + 72 * 5 / 10 = 164.
        int v = (int) Math.round(128 + ((toChannel(value) & 0xff) - 128) * rate / 10.0);
        return toChannel(Math.max(0, Math.min(255, v)));
    }

    public byte getChannel1() {
        return channel1;
    }

    public byte getChannel2() {
        return channel2;
    }

    public byte getChannel3() {
        return channel3;
    }

    public byte getChannel4() {
        return channel4;
    }

    public void setChannel1(int value) {
        channel1 = toChannel(value);
    }

    public void setChannel2(int value) {
        channel2 = toChannel(value);
    }

    public void setChannel3(int value) {
        channel3 = toChannel(value);
    }

    public void setChannel4(int value) {
        channel4 = toChannel(value);
    }

    public void setChannel2(int value, double rate) {
        channel2 = toChannel(value, rate);
    }

    public void setChannel3(int value, double rate) {
        channel3 = toChannel(value, rate);
    }

    public void setChannel4(int value, double rate) {
        channel4 = toChannel(value, rate);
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

    public void setOneKeyFly(boolean on) {
        flag1 = set(flag1, FLAG1_TAKE_OFF, on);
    }

    public void setOneKeyDown(boolean on) {
        flag1 = set(flag1, FLAG1_LAND, on);
    }

    public void stop() {
        // Stop, roll and calibration are only ever set here. clearFlag1 clears them along with
        // take-off and landing.
        flag1 |= FLAG1_STOP;
    }

    public void roll() {
        flag1 |= FLAG1_ROLL;
    }

    public void calibration() {
        flag1 |= FLAG1_CALIBRATION;
    }

    public void rth() {
        flag2 |= FLAG2_RETURN_HOME;
    }

    /** Clears the one-shot commands of flags 1 (take-off, landing, stop, roll, calibration). */
    public void clearFlag1() {
        // Clears every flags-1 bit, take-off and landing included.
        flag1 = 0;
    }

    /** Clears return home. */
    public void clearFlag2() {
        flag2 = 0;
    }

    public void noHead(boolean on) {
        mode = set(mode, MODE_HEADLESS, on);
    }

    public void noHead_old(boolean on) {
        mode = set(mode, MODE_HEADLESS_OLD, on);
    }

    public void setFollow(boolean on) {
        mode = set(mode, MODE_FOLLOW, on);
    }

    public void setPalmFollow(boolean on) {
        mode = set(mode, MODE_PALM_FOLLOW, on);
    }

    /** Speed level 0..2. */
    public void setLocalSpeed(int speed) {
        // Not range-checked; only the low byte is sent.
        this.speed = speed;
    }

    /** Heading in degrees from the gravity control. */
    public void setData(int degree) {
        // Sent high byte first; only the low 16 bits go out. E.g. 400 -> 0x01 0x90, and -1 -> 0xFF
        // 0xFF.
        this.degree = degree;
    }

    static int set(int bits, int bit, boolean on) {
        return on ? bits | bit : bits & ~bit;
    }

    public byte[] packaging() {
        return control(CMD_CONTROL, flag2);
    }

    /** The control frame with the given command and flags 2 (ProtocolOfQuanzhi sends 0x02 and 0). */
    byte[] control(int cmd, int flags2) {
        // Trims, flags, mode and speed are cut to their low byte.
        return frame(cmd, payload(channel1, channel2, channel3, channel4, trim1, trim2, trim4,
                flag1, flags2, mode, speed, degree));
    }

    /** The control frame with every stick at the centre. */
    public byte[] packageOf0() {
        byte c = (byte) 128;
        // Only the sticks are centred. Flags and modes still go out as set, so a pending take-off
        // or stop is sent with this frame.
        return frame(CMD_CONTROL, payload(c, c, c, c, trim1, trim2, trim4, flag1, flag2, mode, speed, degree));
    }

    public byte[] packageOf8() {
        // An 8-byte payload without trims or degree; the remaining fields keep the same order.
        return frame(CMD_SHORT, new byte[]{channel1, channel2, channel3, channel4,
                (byte) flag1, (byte) flag2, (byte) mode, (byte) speed});
    }

    static byte[] payload(byte c1, byte c2, byte c3, byte c4, int trim1, int trim2, int trim4,
                          int flag1, int flag2, int mode, int speed, int degree) {
        // This order fixes the 13 byte positions the drone reads.
        return new byte[]{c1, c2, c3, c4, (byte) trim1, (byte) trim2, (byte) trim4,
                (byte) flag1, (byte) flag2, (byte) mode, (byte) speed, (byte) (degree >> 8), (byte) degree};
    }

    /** header, command, length, payload, XOR checksum of command .. payload */
    static byte[] frame(int cmd, byte[] payload) {
        // Four framing bytes: header, command, length and checksum.
        byte[] out = new byte[payload.length + 4];
        out[0] = (byte) HEADER;
        out[1] = (byte) cmd;
        // The length fits one byte only for payloads under 256 bytes.
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        byte sum = 0;
        // The XOR runs from the command byte to the last payload byte, leaving out the header. For
        // 0x01 with length 13 it starts 0x01 ^ 0x0D = 0x0C.
        for (int i = 1; i < out.length - 1; i++) {
            sum ^= out[i];
        }
        out[out.length - 1] = sum;
        return out;
    }
}

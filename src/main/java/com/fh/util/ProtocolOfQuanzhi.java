package com.fh.util;

/**
 * Flight-control packets of the Quanzhi family: the Protocol1 frame with command 0x02 and the same
 * payload (see Protocol1); return home is not part of it, so flags 2 is always 0.
 */
public class ProtocolOfQuanzhi {
    private byte channel1 = (byte) 128;
    private byte channel2 = (byte) 128;
    private byte channel3 = (byte) 128;
    private byte channel4 = (byte) 128;
    private int trim1 = 128;
    private int trim2 = 128;
    private int trim4 = 128;
    private int flag1;
    private int mode;
    private int speed;
    private int degree;

    public void setChannel1(int value) {
        channel1 = Protocol1.toChannel(value);
    }

    public void setChannel2(int value) {
        channel2 = Protocol1.toChannel(value);
    }

    public void setChannel3(int value) {
        channel3 = Protocol1.toChannel(value);
    }

    public void setChannel4(int value) {
        channel4 = Protocol1.toChannel(value);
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
        flag1 = Protocol1.set(flag1, Protocol1.FLAG1_TAKE_OFF, on);
    }

    public void setOneKeyDown(boolean on) {
        flag1 = Protocol1.set(flag1, Protocol1.FLAG1_LAND, on);
    }

    public void stop() {
        flag1 |= Protocol1.FLAG1_STOP;
    }

    public void roll() {
        flag1 |= Protocol1.FLAG1_ROLL;
    }

    public void calibration() {
        flag1 |= Protocol1.FLAG1_CALIBRATION;
    }

    /** Clears the one-shot commands (take-off, landing, stop, roll, calibration). */
    public void clearFlag1() {
        flag1 = 0;
    }

    public void noHead(boolean on) {
        mode = Protocol1.set(mode, Protocol1.MODE_HEADLESS, on);
    }

    public void setFollow(boolean on) {
        mode = Protocol1.set(mode, Protocol1.MODE_FOLLOW, on);
    }

    public void setPalmFollow(boolean on) {
        mode = Protocol1.set(mode, Protocol1.MODE_PALM_FOLLOW, on);
    }

    public void setLocalSpeed(int speed) {
        this.speed = speed;
    }

    public void setData(int degree) {
        this.degree = degree;
    }

    public byte[] packaging() {
        return Protocol1.frame(Protocol1.CMD_QUANZHI, Protocol1.payload(channel1, channel2, channel3, channel4,
                trim1, trim2, trim4, flag1, 0, mode, speed, degree));
    }
}

package com.fh.util;

/**
 * Flight-control packets of the Quanzhi family: the Protocol1 frame with command 0x02 and the same
 * payload (see Protocol1); return home is not part of it, so flags 2 is always 0.
 */
public class ProtocolOfQuanzhi extends Protocol1 {

    @Override
    public byte[] packaging() {
        // Every call yields a control frame; no verify request comes before it.
        return control(CMD_QUANZHI, 0);
    }
}

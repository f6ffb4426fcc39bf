package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One message of the stream socket (stand-in of com.jieli.lib.stream): the command type and
 * number it answers and its parameters, e.g. type "1", cmd "0027", param {"1", "sd0"}.
 */
public class StateInfo implements Serializable {
    private String type;
    private String cmdNumber;
    private String[] param = new String[0];

    public StateInfo(String type, String cmdNumber, String[] param) {
        this.type = type;
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "StateInfo{type=" + type + ", cmd=" + cmdNumber + ", param=" + Arrays.toString(param) + "}";
    }
}

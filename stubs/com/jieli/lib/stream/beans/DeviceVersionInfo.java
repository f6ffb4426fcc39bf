package com.jieli.lib.stream.beans;

/** The drone's version description (stand-in of com.jieli.lib.stream), see ParseHelper. */
public class DeviceVersionInfo {
    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}

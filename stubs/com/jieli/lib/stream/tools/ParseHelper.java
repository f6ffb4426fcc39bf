package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.DeviceVersionInfo;

/**
 * Parses the drone's version text (stand-in of com.jieli.lib.stream). The text is what the drone
 * answers to status "0009": "key=value" lines, e.g. "firmware_version=V1.0.2\nproduct_type=54".
 */
public class ParseHelper {

    /** Returns null when the text is null or names no firmware version. */
    public static DeviceVersionInfo parseDeviceVersionText(String text) {
        if (text == null) {
            return null;
        }
        DeviceVersionInfo info = new DeviceVersionInfo();
        for (String line : text.split("[\\r\\n;]+")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if ("firmware_version".equals(key)) {
                info.setFirmwareVersion(value);
            }
        }
        return info.getFirmwareVersion() == null ? null : info;
    }
}

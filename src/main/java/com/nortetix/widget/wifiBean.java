package com.nortetix.widget;

/**
 * One row of the home screen's network list: the SSID, its signal level (0..4) and whether the
 * phone is connected to it.
 */
public class wifiBean {
    private String wifiSSID;
    /**
     * True for the network the phone is on; shows the connected mark.
     */
    private boolean state;
    /**
     * Signal level 0..4, used as the image level of the bars.
     */
    private int level;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

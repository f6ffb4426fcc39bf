/*
 * Holds the drone's self-description as plain fields, each with a getter and a setter and no
 * checks or derived values. Every string starts non-null, so reads made before the drone answers
 * get the defaults below.
 */
package com.nortetix.bean;

/**
 * What the drone says about itself: product, protocol, stream and the features it has.
 * The application keeps one, filled in from the drone's answers; until then it holds these defaults.
 */
public class DeviceDesc {
    /**
     * Empty rather than null until set, so equals or isEmpty on the getter's result cannot throw
     * early.
     */
    private String product_type = "";
    /**
     * Kept as text, and holds "-1" until a setter stores the drone's value.
     */
    private String protocol_version = "-1";
    /**
     * False until set. It is read through getCtl_typeB, while the four state flags below use
     * is-prefixed getters.
     */
    private boolean ctl_typeB;
    /** 0 = TCP, 1 = UDP */
    private int netMode;
    /**
     * Starts at 0 and is stored exactly as given; no range is enforced.
     */
    private int rear_rotation;
    /** the real-time stream format, 1 = H.264 */
    private int videoType = 1;
    /** "0".."7": how many photo sizes the camera takes, "-1" when not known */
    private String photo_size = "-1";
    /** "2" = 1080p, "3" = 2K video */
    private String videc_save = "";
    /**
     * Empty until setFirmware_version runs.
     */
    private String firmware_version = "";
    /**
     * The four state flags below all start false until the drone's answer sets them.
     */
    private boolean body_state;
    private boolean plam_state;
    private boolean pano_state;
    private boolean bizhang_state;

    public String getProduct_type() {
        return product_type;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public boolean getCtl_typeB() {
        return ctl_typeB;
    }

    public int getNetMode() {
        return netMode;
    }

    public int getRear_rotation() {
        return rear_rotation;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getPhoto_size() {
        return photo_size;
    }

    public String getVidec_save() {
        return videc_save;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public boolean isBody_state() {
        return body_state;
    }

    public void setBody_state(boolean body_state) {
        this.body_state = body_state;
    }

    public boolean isPlam_state() {
        return plam_state;
    }

    public boolean isPano_state() {
        return pano_state;
    }

    public boolean isBizhang_state() {
        return bizhang_state;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public void setCtl_typeB(boolean ctl_typeB) {
        this.ctl_typeB = ctl_typeB;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public void setRear_rotation(int rear_rotation) {
        this.rear_rotation = rear_rotation;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Stored as text, so a caller wanting the count must parse it and handle "-1" first.
     */
    public void setPhoto_size(String photo_size) {
        this.photo_size = photo_size;
    }

    public void setVidec_save(String videc_save) {
        this.videc_save = videc_save;
    }

    public void setPlam_state(boolean plam_state) {
        this.plam_state = plam_state;
    }

    public void setPano_state(boolean pano_state) {
        this.pano_state = pano_state;
    }

    public void setBizhang_state(boolean bizhang_state) {
        this.bizhang_state = bizhang_state;
    }
}

/*
 * A plain holder of camera settings. Each field has a getter and a setter, nothing is checked, and
 * each default stands until a setter replaces it.
 */
package com.nortetix.bean;

/**
 * The drone's camera settings: which camera is shown, whether there is a rear one, and each
 * camera's stream format, frame rate and audio sample rate.
 */
public class DeviceSettingInfo {
    /** 0 = JPEG, 1 = H.264 */
    private int frontFormat = 1;
    /** 0 = front, 1 = rear */
    private int cameraType;
    /**
     * Starts false, so no rear camera is reported until setExistRearView(true) runs.
     */
    private boolean existRearView;
    /**
     * Front and rear frame rates both start at 30, and the setters accept any int.
     */
    private int frontRate = 30;
    private int rearRate = 30;
    /**
     * Front and rear sample rates both start at 8000 and stay equal until one of them is set.
     */
    private int frontSampleRate = 8000;
    private int rearSampleRate = 8000;

    public int getFrontFormat() {
        return frontFormat;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }

    public void setFrontFormat(int frontFormat) {
        this.frontFormat = frontFormat;
    }

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }

    public void setFrontRate(int frontRate) {
        this.frontRate = frontRate;
    }

    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public void setFrontSampleRate(int frontSampleRate) {
        this.frontSampleRate = frontSampleRate;
    }

    public void setRearSampleRate(int rearSampleRate) {
        this.rearSampleRate = rearSampleRate;
    }
}

package com.nortetix.bean;

/**
 * A photo or video, on the phone (recordings and snapshots) or on the drone (JSonManager.parseFileInfo).
 */
public class FileInfo {
    private String name;
    private String path;
    private boolean isVideo;
    /**
     * Set only through the constructor, as are createTime, source, selected and state.
     */
    private long size;
    private String createTime;
    /** 1 = a file on the phone, 0 = a file on the drone */
    private int source;
    private boolean selected;
    /** 1 = complete, 0 = not downloaded yet */
    private int state;
    /** 0 = front camera, 1 = rear camera */
    private int cameraType;
    /** seconds */
    private int duration;

    /**
     * cameraType and duration are not in the constructor, so they stay 0 (front camera, 0 seconds)
     * until set.
     */
    public FileInfo(String name, String path, boolean isVideo, long size, String createTime,
                    int source, boolean selected, int state) {
        this.name = name;
        this.path = path;
        this.isVideo = isVideo;
        this.size = size;
        this.createTime = createTime;
        this.source = source;
        this.selected = selected;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Lists every field, including those without a getter.
        return "FileInfo{name=" + name + ", path=" + path + ", isVideo=" + isVideo + ", size=" + size
                + ", createTime=" + createTime + ", source=" + source + ", selected=" + selected
                + ", state=" + state + ", cameraType=" + cameraType + ", duration=" + duration + "}";
    }
}

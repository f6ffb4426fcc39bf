package com.nortetix.bean;

/**
 * A job for com.task.MediaTask: a drone file and what to do with it.
 */
public class MediaTaskInfo {
    /** download the file from the drone */
    public static final int OP_DOWNLOAD = 163;
    /** delete the file's downloaded copy */
    public static final int OP_DELETE = 164;

    private FileInfo info;
    private int op;

    public MediaTaskInfo() {
    }

    public FileInfo getInfo() {
        return info;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }
}

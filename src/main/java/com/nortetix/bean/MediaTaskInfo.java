package com.nortetix.bean;

/**
 * A job for com.task.MediaTask: a drone file and what to do with it.
 */
public class MediaTaskInfo {
    /** delete the file's downloaded copy; any other op (the flight screen's 163) downloads the file */
    public static final int OP_DELETE = 164;

    /**
     * null until setInfo is called.
     */
    private FileInfo info;
    /**
     * A new task has op 0, which is not OP_DELETE, so it downloads.
     */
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

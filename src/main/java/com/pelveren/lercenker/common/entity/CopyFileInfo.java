package com.pelveren.lercenker.common.entity;

/**
 * One file of a camera-side copy: its name, the camera's file id (LinkFile.extra, empty when the
 * copy is already running on the camera) and its progress in percent.
 */
public class CopyFileInfo {
    private final String name;
    private final String extra;
    private int progress;

    public CopyFileInfo(String name, String extra, int progress) {
        this.name = name;
        this.extra = extra;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

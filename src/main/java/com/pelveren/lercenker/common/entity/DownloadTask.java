package com.pelveren.lercenker.common.entity;

import com.pelveren.android.corebase.download.Task;

/**
 * A download with the file size the camera reported (a byte count string), for the download list.
 */
public class DownloadTask {
    private final Task task;
    private final String size;

    public DownloadTask(Task task, String size) {
        this.task = task;
        this.size = size;
    }

    public Task getTask() {
        return task;
    }

    public String getSize() {
        return size;
    }
}

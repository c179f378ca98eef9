package com.pelveren.lercenker.common.entity;

/**
 * What the photo browser or the video player reports back to the file list.
 */
public class BrowseOutput {
    private boolean downloadEvent;
    private boolean deleteEvent;
    private int position;

    public boolean isDownloadEvent() {
        return downloadEvent;
    }

    public void setDownloadEvent(boolean downloadEvent) {
        this.downloadEvent = downloadEvent;
    }

    public boolean isDeleteEvent() {
        return deleteEvent;
    }

    public void setDeleteEvent(boolean deleteEvent) {
        this.deleteEvent = deleteEvent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

/*
 * Plain Serializable record of one camera file listing. All seven fields are filled either at once
 * by the full constructor or one by one through setters after the empty constructor. Getters hand
 * the values back unchanged, with no checks or defaults.
 */
package com.pelveren.open.link;

import java.io.Serializable;

/**
 * A file on the camera. size in bytes, timestamp in ms since epoch; extra is the camera-side id
 * passed back to deleteFile / copyFile / getFileGPSInfo.
 */
public class LinkFile implements Serializable {
    private String name;
    private long size;
    private long timestamp;
    private String downloadUrl;
    private String showUrl;
    private String thumbUrl;
    private String extra;

    /**
     * This form leaves every string null and both numbers 0 until the setters fill them.
     */
    public LinkFile() {
    }

    /**
     * Arguments follow field order; nothing is validated, so nulls and negative sizes are stored
     * as given.
     */
    public LinkFile(String name, long size, long timestamp, String downloadUrl, String showUrl, String thumbUrl, String extra) {
        this.name = name;
        this.size = size;
        this.timestamp = timestamp;
        this.downloadUrl = downloadUrl;
        this.showUrl = showUrl;
        this.thumbUrl = thumbUrl;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // showUrl and thumbUrl are left out, so two files that differ only in those fields print
        // the same.
        return "LinkFile{name='" + name + "', size=" + size + ", timestamp=" + timestamp
                + ", downloadUrl='" + downloadUrl + "', extra='" + extra + "'}";
    }
}

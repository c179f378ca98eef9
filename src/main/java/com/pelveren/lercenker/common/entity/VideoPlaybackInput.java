/*
 * Pairs an int position with one FileDetail in a mutable holder whose equals and hashCode compare
 * both values.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class VideoPlaybackInput {
    private int position;
    private FileDetail fileDetail;

    /**
     * Stores both values as given: fileDetail may be null and position is not checked.
     */
    public VideoPlaybackInput(int position, FileDetail fileDetail) {
        this.position = position;
        this.fileDetail = fileDetail;
    }

    /**
     * getClass admits only exact VideoPlaybackInput instances, unlike FileDetail's instanceof
     * test. The detail is compared with FileDetail.equals, which checks all eleven of its fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoPlaybackInput that = (VideoPlaybackInput) o;
        return position == that.position &&
                Objects.equals(fileDetail, that.fileDetail);
    }

    public FileDetail getFileDetail() {
        return fileDetail;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, fileDetail);
    }

    public void setFileDetail(FileDetail fileDetail) {
        this.fileDetail = fileDetail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "VideoPlaybackInput{" +
                "position=" + position +
                ", fileDetail=" + fileDetail +
                '}';
    }
}

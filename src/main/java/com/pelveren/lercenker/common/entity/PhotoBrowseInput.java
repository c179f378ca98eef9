/*
 * Pairs an int position with a list of FileDetail items in a mutable holder whose equals and
 * hashCode compare both values.
 */
package com.pelveren.lercenker.common.entity;

import java.util.List;
import java.util.Objects;

public class PhotoBrowseInput {
    private int position;
    private List<FileDetail> fileDetails;

    /**
     * Stores the list reference as given and checks neither argument, so position may fall outside
     * the list's indices and the list may be null.
     */
    public PhotoBrowseInput(int position, List<FileDetail> fileDetails) {
        this.position = position;
        this.fileDetails = fileDetails;
    }

    /**
     * Uses getClass, so only exact PhotoBrowseInput instances can match. The lists are compared
     * item by item, in order, with FileDetail.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoBrowseInput that = (PhotoBrowseInput) o;
        return position == that.position &&
                Objects.equals(fileDetails, that.fileDetails);
    }

    public List<FileDetail> getFileDetails() {
        return fileDetails;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, fileDetails);
    }

    public void setFileDetails(List<FileDetail> fileDetails) {
        this.fileDetails = fileDetails;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "PhotoBrowseInput{" +
                "position=" + position +
                ", fileDetails=" + fileDetails +
                '}';
    }
}

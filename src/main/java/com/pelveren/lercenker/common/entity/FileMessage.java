/*
 * Bundles one file-related message: a fileType and dataSource code, a messageType taken from the
 * nested Type constants, a boolean value and a list of selected FileBusinessEntity items. Each of
 * the three constructors sets the three codes plus at most one of the other two fields. The unset
 * one keeps its default, false or null. equals and hashCode cover all five fields.
 */
package com.pelveren.lercenker.common.entity;

import java.util.List;
import java.util.Objects;

public final class FileMessage {
    private int dataSource;
    private int fileType;
    private int messageType;
    private boolean value;
    /**
     * The caller's list reference is stored as is, so later changes to that list change this
     * message's equals and hashCode results.
     */
    private List<FileBusinessEntity> selectedFileList;

    /**
     * Leaves value false and selectedFileList null.
     */
    public FileMessage(int fileType, int dataSource, int messageType) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
    }

    /**
     * Objects.equals hands the lists to List.equals, which compares items in order using
     * FileBusinessEntity.equals. Items that differ only in extra or thumbUrl therefore still
     * match. Two null lists count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileMessage)) {
            return false;
        }
        FileMessage that = (FileMessage) o;
        return fileType == that.fileType &&
                dataSource == that.dataSource &&
                messageType == that.messageType &&
                value == that.value &&
                Objects.equals(selectedFileList, that.selectedFileList);
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getFileType() {
        return fileType;
    }

    public int getMessageType() {
        return messageType;
    }

    public List<FileBusinessEntity> getSelectedFileList() {
        return selectedFileList;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileType, dataSource, messageType, value, selectedFileList);
    }

    public boolean isValue() {
        return value;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSelectedFileList(List<FileBusinessEntity> selectedFileList) {
        this.selectedFileList = selectedFileList;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FileMessage{" +
                "fileType=" + fileType +
                ", dataSource=" + dataSource +
                ", messageType=" + messageType +
                ", value=" + value +
                ", selectFileData=" + selectedFileList +
                '}';
    }

    /**
     * Message kinds numbered 1 to 14, each value used once, so a switch over them has no clashing
     * labels. messageType is never checked against this set.
     */
    public interface Type {
        int COPY = 11;
        int DEFAULT = 10;
        int DELETERESULT = 7;
        int DELETE = 2;
        int DOWNLOAD = 1;
        int DISKCHANGESUCCESSED = 12;
        int ENTEREDIT = 3;
        int EXITEDIT = 8;
        int ITEMSELECTALL = 5;
        int NOFILE = 9;
        int NOTIFICATIONCARDINSERTED = 13;
        int NOTIFICATIONCARDREMOVED = 14;
        int SELECTALL = 4;
        int SELECTDATA = 6;
    }

    /**
     * Leaves selectedFileList null.
     */
    public FileMessage(int fileType, int dataSource, int messageType, boolean value) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        this.value = value;
    }

    /**
     * Leaves value false.
     */
    public FileMessage(int fileType, int dataSource, int messageType, List<FileBusinessEntity> selectedFileList) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        this.selectedFileList = selectedFileList;
    }
}

/*
 * Describes one file as a mutable, serializable bean. It holds a name, size and time, a remote
 * path and a local path, a url and a thumbUrl, three existsIn flags and an int dataSource. The
 * single constructor sets all eleven fields at once, and setters can change any of them
 * afterwards. equals and hashCode both cover all eleven fields, reading them through the getters.
 */
package com.pelveren.lercenker.common.entity;

import java.io.Serializable;
import java.util.Objects;

public class FileDetail implements Serializable {
    private boolean existsInDevice;
    private boolean existsInEVideo;
    private boolean existsInLocal;
    private int dataSource;
    private String name;
    private String url;
    private String size;
    private String remotePath;
    private String localPath;
    private String thumbUrl;
    private String time;

    /**
     * The argument order differs from the field order. thumbUrl comes seventh, between url and
     * existsInEVideo, and size, dataSource and time come last. Because url and thumbUrl are both
     * Strings, a call that swaps them still compiles and stores each in the other's field. With no
     * other constructor, every caller must supply all eleven values.
     */
    public FileDetail(String name, boolean existsInDevice, String remotePath,
                      boolean existsInLocal, String localPath, String url, String thumbUrl,
                      boolean existsInEVideo, String size, int dataSource, String time) {
        this.name = name;
        this.existsInDevice = existsInDevice;
        this.remotePath = remotePath;
        this.existsInLocal = existsInLocal;
        this.localPath = localPath;
        this.url = url;
        this.existsInEVideo = existsInEVideo;
        this.size = size;
        this.dataSource = dataSource;
        this.thumbUrl = thumbUrl;
        this.time = time;
    }

    /**
     * Requires all eleven values to match. The three booleans and dataSource are compared with ==,
     * and the seven strings with Objects.equals, so two null localPath values count as equal. The
     * instanceof test lets a subclass instance equal a plain FileDetail.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileDetail)) {
            return false;
        }
        FileDetail that = (FileDetail) o;
        return isExistsInDevice() == that.isExistsInDevice() &&
                isExistsInLocal() == that.isExistsInLocal() &&
                isExistsInEVideo() == that.isExistsInEVideo() &&
                getDataSource() == that.getDataSource() &&
                Objects.equals(getName(), that.getName()) &&
                Objects.equals(getUrl(), that.getUrl()) &&
                Objects.equals(getSize(), that.getSize()) &&
                Objects.equals(getRemotePath(), that.getRemotePath()) &&
                Objects.equals(getLocalPath(), that.getLocalPath()) &&
                Objects.equals(getThumbUrl(), that.getThumbUrl()) &&
                Objects.equals(getTime(), that.getTime());
    }

    public int getDataSource() {
        return dataSource;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getSize() {
        return size;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same eleven values that equals compares, so equal details get equal hashes. Since
     * every field has a setter, changing one while the detail is a key in a hash-based collection,
     * or an element of a list used as such a key, makes later lookups miss.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), getUrl(), getSize(), getRemotePath(), getLocalPath(),
                getThumbUrl(), isExistsInDevice(), isExistsInLocal(), isExistsInEVideo(),
                getDataSource(), getTime());
    }

    public boolean isExistsInDevice() {
        return existsInDevice;
    }

    public boolean isExistsInEVideo() {
        return existsInEVideo;
    }

    public boolean isExistsInLocal() {
        return existsInLocal;
    }

    /**
     * Stored as given; nothing here checks it against any set of codes.
     */
    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setExistsInDevice(boolean existsInDevice) {
        this.existsInDevice = existsInDevice;
    }

    public void setExistsInEVideo(boolean existsInEVideo) {
        this.existsInEVideo = existsInEVideo;
    }

    public void setExistsInLocal(boolean existsInLocal) {
        this.existsInLocal = existsInLocal;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints the flags and dataSource after the six path and URL strings, and time last. Null
     * strings show as 'null'.
     */
    @Override
    public String toString() {
        return "FileDetail{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", existsInDevice=" + existsInDevice +
                ", existsInLocal=" + existsInLocal +
                ", existsInEVideo=" + existsInEVideo +
                ", dataSource=" + dataSource +
                ", time='" + time + '\'' +
                '}';
    }
}

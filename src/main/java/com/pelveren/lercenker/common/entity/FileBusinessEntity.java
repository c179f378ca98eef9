/*
 * Holds one file entry as a mutable, serializable bean. Three int codes take their values from the
 * constants in the nested DataSource, DisplayType and FileType classes, and ten strings carry the
 * name, path, size, times and URLs. The four constructors differ only in which fields they set;
 * the rest keep their defaults until a setter runs. equals, hashCode and toString work from the
 * same eleven fields and leave out extra and thumbUrl.
 */
package com.pelveren.lercenker.common.entity;

import java.io.Serializable;
import java.util.Objects;

public class FileBusinessEntity implements Serializable {
    /**
     * Starts at -1, which is none of the FileType constants (0 to 3). No constructor sets it, so
     * every new entity has this value until setFileType is called.
     */
    private int fileType = -1;
    /**
     * Field initializers run before each constructor body, so every constructor except the two-int
     * one leaves this at LOCAL_NORMAL (0).
     */
    private int dataSource = DataSource.LOCAL_NORMAL;
    private int displayType;
    private String date;
    private String name;
    private String fPath;
    private String size;
    private String timeCode;
    private String time;
    private String attr;
    private String url;
    private String extra;
    private String thumbUrl;

    /**
     * All ten strings stay null, and fileType stays -1.
     */
    public FileBusinessEntity() {
        this.displayType = DisplayType.DATA;
    }

    /**
     * Sets only the two codes; fileType stays -1 and every string stays null.
     */
    public FileBusinessEntity(int dataSource, int displayType) {
        this.dataSource = dataSource;
        this.displayType = displayType;
    }

    /**
     * displayType becomes DATA and dataSource stays LOCAL_NORMAL; date, url, extra and thumbUrl
     * stay null.
     */
    public FileBusinessEntity(String name, String fPath, String size, String timeCode, String time, String attr) {
        this.name = name;
        this.fPath = fPath;
        this.size = size;
        this.timeCode = timeCode;
        this.time = time;
        this.attr = attr;
        this.displayType = DisplayType.DATA;
    }

    /**
     * The only constructor that sets date. The other eight strings stay null, dataSource stays
     * LOCAL_NORMAL and fileType stays -1.
     */
    public FileBusinessEntity(int displayType, String date) {
        this.displayType = displayType;
        this.date = date;
    }

    /**
     * Compares the three int codes and eight of the ten strings, but not extra or thumbUrl. Two
     * entities that differ only in those two fields are therefore equal. The instanceof test also
     * lets a subclass instance equal a plain one. Strings are compared with Objects.equals, so
     * null matches null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileBusinessEntity)) {
            return false;
        }
        FileBusinessEntity that = (FileBusinessEntity) o;
        return fileType == that.fileType &&
                dataSource == that.dataSource &&
                displayType == that.displayType &&
                Objects.equals(date, that.date) &&
                Objects.equals(name, that.name) &&
                Objects.equals(fPath, that.fPath) &&
                Objects.equals(size, that.size) &&
                Objects.equals(timeCode, that.timeCode) &&
                Objects.equals(time, that.time) &&
                Objects.equals(attr, that.attr) &&
                Objects.equals(url, that.url);
    }

    public String getAttr() {
        return attr;
    }

    public int getDataSource() {
        return dataSource;
    }

    public String getDate() {
        return date;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getExtra() {
        return extra;
    }

    public String getFPath() {
        return fPath;
    }

    public int getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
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

    public String getTimeCode() {
        return timeCode;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal entities get equal hashes.
     * Every one of those fields has a setter, so changing one while the entity is in a HashSet or
     * is a HashMap key leaves it under a stale hash, and lookups then miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fileType, dataSource, displayType, date, name, fPath, size,
                timeCode, time, attr, url);
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFPath(String fPath) {
        this.fPath = fPath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Omits extra and thumbUrl, matching equals, so two printed entities can look identical while
     * those fields differ.
     */
    @Override
    public String toString() {
        return "FileBusinessEntity{" +
                "fileType=" + fileType +
                ", dataSource=" + dataSource +
                ", displayType=" + displayType +
                ", date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", fPath='" + fPath + '\'' +
                ", size='" + size + '\'' +
                ", timeCode='" + timeCode + '\'' +
                ", time='" + time + '\'' +
                ", attr='" + attr + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Values for dataSource. Neither the constructors nor the setter check a value against these.
     */
    public static final class DataSource {
        public static final int DEVICE = 2;
        public static final int LOCAL_NORMAL = 0;
        public static final int LOCAL_PROCESSED = 1;
    }

    /**
     * Values for displayType. DATA (1) is what the no-argument and six-string constructors set;
     * the other two constructors store whatever int they are given.
     */
    public static final class DisplayType {
        public static final int DATA = 1;
        public static final int EMPTY = 2;
        public static final int HEADER = 0;
    }

    /**
     * Values for fileType, numbered 0 to 3. The field's -1 default lies outside this range.
     */
    public static final class FileType {
        public static final int CUT = 3;
        public static final int EVIDEO = 2;
        public static final int PHOTO = 0;
        public static final int VIDEO = 1;
    }
}

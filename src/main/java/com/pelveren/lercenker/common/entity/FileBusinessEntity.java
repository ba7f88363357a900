/*
 * Serializable row model for a file list, where displayType selects the kind of row: a date
 * header, a file entry or an empty placeholder. Header rows fill only date, while data rows fill
 * the name, path, size, time and attribute strings. fileType and dataSource tag the entry's
 * category and source, using codes from the nested constant classes. The constructors match these
 * row kinds, and equality covers every field.
 */
package com.pelveren.lercenker.common.entity;

import java.io.Serializable;
import java.util.Objects;

public class FileBusinessEntity implements Serializable {

    /**
     * -1 means no FileType is set; the data-row constructor leaves it that way until setFileType
     * is called.
     */
    private int fileType = -1;
    /**
     * These defaults apply wherever a constructor does not set them, so a row built from the six
     * strings is a LOCAL_NORMAL DATA row.
     */
    private int dataSource = DataSource.LOCAL_NORMAL;
    private int displayType = DisplayType.DATA;
    // Header
    private String date;

    // Data
    private String name;
    private String fPath;
    private String size;
    private String timeCode;
    private String time;
    private String attr;
    private String url;

    /**
     * Integer codes for fileType. The values 0 to 3 are distinct, and -1 lies outside them as the
     * unset marker.
     */
    public static final class FileType {

        public static final int VIDEO = 0x00;
        public static final int PHOTO = 0x01;
        public static final int EVIDEO = 0x02;

        public static final int CUT = 0x03;
    }

    /**
     * Codes for dataSource, 0 to 2.
     */
    public static final class DataSource {

        public static final int LOCAL_NORMAL = 0x00;
        public static final int LOCAL_PROCESSED = 0x01;
        public static final int DEVICE = 0x02;
    }

    /**
     * Codes for displayType, 0 to 2; they decide which fields of a row are meaningful.
     */
    public static final class DisplayType {

        public static final int HEADER = 0x00;
        public static final int DATA = 0x01;
        public static final int EMPTY = 0x02;
    }

    /**
     * Header-row constructor; fileType stays -1 and dataSource stays LOCAL_NORMAL.
     */
    public FileBusinessEntity(int displayType, String date) {
        this.displayType = displayType;
        this.date = date;
    }

    /**
     * Builds a row with no file fields, for example an EMPTY placeholder for a given source.
     */
    public FileBusinessEntity(int dataSource, int displayType) {
        this.dataSource = dataSource;
        this.displayType = displayType;
    }

    public FileBusinessEntity(String name, String fPath, String size, String timeCode, String time, String attr) {
        this.name = name;
        this.fPath = fPath;
        this.size = size;
        this.timeCode = timeCode;
        this.time = time;
        this.attr = attr;
    }

    public FileBusinessEntity() {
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

    public String getFPath() {
        return fPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets an instance of a subclass compare equal to a plain entity with the same
        // fields. All eleven fields take part, matching hashCode.
        if (!(o instanceof FileBusinessEntity)) return false;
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

    public int getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileType, dataSource, displayType, date, name, fPath, size, timeCode, time, attr, url);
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

    public void setTime(String time) {
        this.time = time;
    }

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

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

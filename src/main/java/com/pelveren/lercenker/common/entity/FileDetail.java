/*
 * Serializable description of one file across three places it may exist: the device, local storage
 * and an EVideo store, with one boolean for each. remotePath and localPath locate the device copy
 * and the local copy, url and size describe the file, and dataSource is an int code. All fields
 * are mutable through setters, and equality compares all nine.
 */
package com.pelveren.lercenker.common.entity;

import java.io.Serializable;
import java.util.Objects;

public class FileDetail implements Serializable {

    private String name;
    private String url;
    private String size;
    private String remotePath;
    private String localPath;
    private boolean existsInDevice;
    private boolean existsInLocal;
    private boolean existsInEVideo;
    private int dataSource;

    /**
     * The parameter order interleaves flags and strings (name, existsInDevice, remotePath,
     * existsInLocal, localPath, url, existsInEVideo, size, dataSource) and differs from the field
     * order. remotePath, localPath, url and size are all Strings, so passing them in the wrong
     * order compiles without error and silently stores swapped values.
     */
    public FileDetail(String name, boolean existsInDevice, String remotePath, boolean existsInLocal, String localPath, String url, boolean existsInEVideo, String size, int dataSource) {
        this.name = name;
        this.existsInDevice = existsInDevice;
        this.remotePath = remotePath;
        this.existsInLocal = existsInLocal;
        this.localPath = localPath;
        this.url = url;
        this.existsInEVideo = existsInEVideo;
        this.size = size;
        this.dataSource = dataSource;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDetail that = (FileDetail) o;
        // The booleans and the int are compared first, then the five strings null-safely; hashCode
        // covers the same nine fields.
        return existsInDevice == that.existsInDevice &&
                existsInLocal == that.existsInLocal &&
                existsInEVideo == that.existsInEVideo &&
                dataSource == that.dataSource &&
                Objects.equals(name, that.name) &&
                Objects.equals(url, that.url) &&
                Objects.equals(size, that.size) &&
                Objects.equals(remotePath, that.remotePath) &&
                Objects.equals(localPath, that.localPath);
    }

    public String getUrl() {
        return url;
    }

    public boolean isExistsInDevice() {
        return existsInDevice;
    }

    public boolean isExistsInEVideo() {
        return existsInEVideo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, size, remotePath, localPath, existsInDevice, existsInLocal, existsInEVideo, dataSource);
    }

    public boolean isExistsInLocal() {
        return existsInLocal;
    }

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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileDetail{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", existsInDevice=" + existsInDevice +
                ", existsInLocal=" + existsInLocal +
                ", existsInEVideo=" + existsInEVideo +
                ", dataSource=" + dataSource +
                '}';
    }
}

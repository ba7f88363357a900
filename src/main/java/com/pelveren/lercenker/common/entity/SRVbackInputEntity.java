/*
 * Bundles a url, a file name and an int type into one value compared on all three.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class SRVbackInputEntity {

    private String url;
    private String fileName;
    private int type;

    /**
     * No argument is checked, so a null url or fileName is allowed and matches another null
     * through Objects.equals.
     */
    public SRVbackInputEntity(String url, String fileName, int type) {
        this.url = url;
        this.fileName = fileName;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Goes through the getters rather than the fields, so an overriding getter in a subclass
     * changes equality; instanceof also lets subclass instances match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SRVbackInputEntity)) return false;
        SRVbackInputEntity entity = (SRVbackInputEntity) obj;
        return getType() == entity.getType() &&
                Objects.equals(getUrl(), entity.getUrl()) &&
                Objects.equals(getFileName(), entity.getFileName());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        // Hashes the same three getter results that equals compares, so equal entities produce the
        // same hash code.
        return Objects.hash(getUrl(), getFileName(), getType());
    }

    @Override
    public String toString() {
        return "SRVbackInputEntity{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", type=" + type +
                '}';
    }

}

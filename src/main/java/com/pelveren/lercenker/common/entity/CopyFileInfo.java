/*
 * Mutable record of one file being copied, holding its name, its url and an int schedule, with
 * value-based equality.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class CopyFileInfo {

    private String name;
    private String url;
    private int schedule;

    /**
     * No argument is checked, so name and url may be null; equals and hashCode handle nulls
     * through Objects.
     */
    public CopyFileInfo(String name, String url, int schedule) {
        this.name = name;
        this.url = url;
        this.schedule = schedule;
    }

    public String getName() {
        return name;
    }

    public int getSchedule() {
        return schedule;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    /**
     * Equality needs the same class plus equal schedule, name and url, with the int compared
     * first. hashCode uses the same three fields, so instances can serve as hash keys as long as
     * they are not changed while stored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CopyFileInfo that = (CopyFileInfo) o;
        return schedule == that.schedule &&
                Objects.equals(name, that.name) &&
                Objects.equals(url, that.url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, schedule);
    }

    @Override
    public String toString() {
        return "CopyFileInfo{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", schedule=" + schedule +
                '}';
    }
}

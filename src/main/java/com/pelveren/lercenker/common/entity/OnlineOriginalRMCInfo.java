/*
 * Maps an XStream XML document whose root element is LIST onto a version string plus a list of raw
 * strings, one per RMCInfo element; value equality and hashing cover both fields.
 */
package com.pelveren.lercenker.common.entity;

import androidx.annotation.NonNull;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Objects;

@XStreamAlias("LIST")
public class OnlineOriginalRMCInfo {

    @XStreamAlias("Version")
    private String version;

    /**
     * Being implicit, the RMCInfo entries sit directly under LIST with no wrapper element, and
     * each repeated RMCInfo element becomes one string in this list, in document order.
     */
    @XStreamAlias("RMCInfo")
    @XStreamImplicit
    private List<String> rmcInfos;

    public List<String> getRmcInfos() {
        return rmcInfos;
    }

    public String getVersion() {
        return version;
    }

    public void setRmcInfos(List<String> rmcInfos) {
        this.rmcInfos = rmcInfos;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rather than a getClass check lets a subclass instance compare equal when both
        // fields match.
        if (!(o instanceof OnlineOriginalRMCInfo)) return false;
        OnlineOriginalRMCInfo that = (OnlineOriginalRMCInfo) o;
        return Objects.equals(rmcInfos, that.rmcInfos) &&
                Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rmcInfos, version);
    }

    @NonNull
    @Override
    public String toString() {
        return "OnlineRMCInfo{" +
                "RMCInfos='" + rmcInfos + '\'' +
                ", Version='" + version + '\'' +
                '}';
    }
}

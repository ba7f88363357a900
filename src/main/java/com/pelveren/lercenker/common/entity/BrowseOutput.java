/*
 * Value holder for one browse action: whether it is a download event or a delete event, and the
 * list position it applies to.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class BrowseOutput {

    /**
     * The two flags are independent; nothing here requires exactly one of them to be true.
     */
    private boolean downloadEvent;
    private boolean deleteEvent;
    private int position;

    public int getPosition() {
        return position;
    }

    public boolean isDeleteEvent() {
        return deleteEvent;
    }

    public boolean isDownloadEvent() {
        return downloadEvent;
    }

    public void setDeleteEvent(boolean deleteEvent) {
        this.deleteEvent = deleteEvent;
    }

    public void setDownloadEvent(boolean downloadEvent) {
        this.downloadEvent = downloadEvent;
    }

    /**
     * Equal only when both objects have the same class and all three fields match; getClass,
     * unlike instanceof, keeps subclasses unequal to this class. hashCode hashes the same three
     * fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BrowseOutput that = (BrowseOutput) o;
        return downloadEvent == that.downloadEvent &&
                deleteEvent == that.deleteEvent &&
                position == that.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(downloadEvent, deleteEvent, position);
    }

    @Override
    public String toString() {
        return "BrowseOutput{" +
                "downloadEvent=" + downloadEvent +
                ", deleteEvent=" + deleteEvent +
                ", position=" + position +
                '}';
    }
}

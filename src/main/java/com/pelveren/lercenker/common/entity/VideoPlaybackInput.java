/*
 * Pairs an int position with a single FileDetail as one value, equal only when both match.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class VideoPlaybackInput {

    private int position;

    private FileDetail fileDetail;

    /**
     * Stores the FileDetail reference it is given, so equality and hashing follow that object's
     * own equals and hashCode, including any later changes to it.
     */
    public VideoPlaybackInput(int position, FileDetail fileDetail) {
        this.position = position;
        this.fileDetail = fileDetail;
    }

    public FileDetail getFileDetail() {
        return fileDetail;
    }

    public int getPosition() {
        return position;
    }

    public void setFileDetail(FileDetail fileDetail) {
        this.fileDetail = fileDetail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison keeps subclass instances from ever equalling this type.
        if (o == null || getClass() != o.getClass()) return false;
        VideoPlaybackInput that = (VideoPlaybackInput) o;
        return position == that.position &&
                Objects.equals(fileDetail, that.fileDetail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, fileDetail);
    }

    @Override
    public String toString() {
        return "VideoPlaybackInput{" +
                "position=" + position +
                ", fileDetail=" + fileDetail +
                '}';
    }
}

/*
 * Pairs an int position with a list of FileDetail items as one value, compared on both.
 */
package com.pelveren.lercenker.common.entity;

import java.util.List;
import java.util.Objects;

public class PhotoBrowseInput {

    private int position;

    private List<FileDetail> fileDetails;

    /**
     * The given list reference is kept as is, so later changes to that list show through this
     * object and alter its hashCode.
     */
    public PhotoBrowseInput(int position, List<FileDetail> fileDetails) {
        this.position = position;
        this.fileDetails = fileDetails;
    }

    public List<FileDetail> getFileDetails() {
        return fileDetails;
    }

    public int getPosition() {
        return position;
    }

    public void setFileDetails(List<FileDetail> fileDetails) {
        this.fileDetails = fileDetails;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a PhotoBrowseInput, even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        PhotoBrowseInput that = (PhotoBrowseInput) o;
        return position == that.position &&
                Objects.equals(fileDetails, that.fileDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, fileDetails);
    }

    @Override
    public String toString() {
        return "PhotoBrowseInput{" +
                "position=" + position +
                ", fileDetails=" + fileDetails +
                '}';
    }
}

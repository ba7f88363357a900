/*
 * Event message about files, tagging a fileType and a dataSource with a messageType code from
 * Type. Depending on the constructor, it also carries a boolean value or a list of selected
 * entities. The fields stay mutable through setters, and equality covers all five, including the
 * list by content.
 */
package com.pelveren.lercenker.common.entity;

import java.util.List;
import java.util.Objects;

public final class FileMessage {

    private int fileType;
    private int dataSource;
    private int messageType;
    private boolean value;
    private List<FileBusinessEntity> selectedFileList;

    /**
     * The codes run from 0x01 to 0x0E with no repeats. DEFAULT is 0x0A rather than 0, so a
     * messageType of zero matches none of them.
     */
    public interface Type {

        int DEFAULT = 0x0A;
        int DOWNLOAD = 0x01;
        int DELETE = 0x02;
        int ENTEREDIT = 0x03;
        int SELECTALL = 0x04;
        int ITEMSELECTALL = 0x05;
        int SELECTDATA = 0x06;
        int DELETERESULT = 0x07;
        int EXITEDIT = 0x08;
        int NOFILE = 0x09;
        int COPY = 0x0B;
        int DISKCHANGESUCCESSED = 0x0C;
        int NOTIFICATIONCARDINSERTED = 0x0D;
        int NOTIFICATIONCARDREMOVED = 0x0E;
    }

    /**
     * With this constructor, value stays false and selectedFileList stays null.
     */
    public FileMessage(int fileType, int dataSource, int messageType) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
    }

    public FileMessage(int fileType, int dataSource, int messageType, boolean value) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        this.value = value;
    }

    /**
     * The list is stored as given, so later changes to the caller's list show up in this message
     * and affect equals and hashCode.
     */
    public FileMessage(int fileType, int dataSource, int messageType, List<FileBusinessEntity> selectedFileList) {
        this.fileType = fileType;
        this.dataSource = dataSource;
        this.messageType = messageType;
        this.selectedFileList = selectedFileList;
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getFileType() {
        return fileType;
    }

    public int getMessageType() {
        return messageType;
    }

    public List<FileBusinessEntity> getSelectedFileList() {
        return selectedFileList;
    }

    public boolean isValue() {
        return value;
    }

    /**
     * Objects.equals compares the lists element by element, in order, through
     * FileBusinessEntity.equals; two null lists count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileMessage)) return false;
        FileMessage that = (FileMessage) o;
        return fileType == that.fileType &&
                dataSource == that.dataSource &&
                messageType == that.messageType &&
                value == that.value &&
                Objects.equals(selectedFileList, that.selectedFileList);
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileType, dataSource, messageType, value, selectedFileList);
    }

    public void setSelectedFileList(List<FileBusinessEntity> selectedFileList) {
        this.selectedFileList = selectedFileList;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The list is printed under the label selectFileData.
        return "FileMessage{" +
                "fileType=" + fileType +
                ", dataSource=" + dataSource +
                ", messageType=" + messageType +
                ", value=" + value +
                ", selectFileData=" + selectedFileList +
                '}';
    }
}

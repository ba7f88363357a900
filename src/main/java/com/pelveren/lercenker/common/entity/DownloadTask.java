/*
 * Pairs a download-library Task with a size string, with equality over both.
 */
package com.pelveren.lercenker.common.entity;

import com.pelveren.android.corebase.download.Task;

import java.util.Objects;

public class DownloadTask {

    private Task mTask;
    private String size;

    public DownloadTask(Task task, String size) {
        this.mTask = task;
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public Task getTask() {
        return mTask;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTask(Task task) {
        this.mTask = task;
    }

    /**
     * size is compared null-safely, while the task comparison calls mTask.equals directly, so
     * equality rests on Task's own equals; hashCode covers the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadTask that = (DownloadTask) o;
        return Objects.equals(size, that.size) &&
                mTask.equals(that.mTask);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTask, size);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "Task=" + mTask.toString() +
                ", size=" + size +
                '}';
    }
}

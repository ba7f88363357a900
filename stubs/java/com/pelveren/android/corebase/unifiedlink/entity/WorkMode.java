package com.pelveren.android.corebase.unifiedlink.entity;

import java.util.Objects;

/**
 * Replacement for the maker's camera link library: a work mode (0 photo, 1 video, 3 timed photo
 * under 0, 4 time-lapse under 1). parent is -1 for a top-level mode.
 */
public class WorkMode {

    private int mode;
    private int parent = -1;

    public WorkMode() {
    }

    public WorkMode(int mode, int parent) {
        this.mode = mode;
        this.parent = parent;
    }

    public int getMode() {
        return mode;
    }

    public int getParent() {
        return parent;
    }

    public boolean isChild() {
        return parent != -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkMode)) return false;
        WorkMode that = (WorkMode) o;
        return mode == that.mode && parent == that.parent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, parent);
    }

    @Override
    public String toString() {
        return "WorkMode{mode=" + mode + ", parent=" + parent + '}';
    }
}

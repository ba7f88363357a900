/*
 * Holds a turn mode and a start and end position as ints, all zero until set.
 */
package com.pelveren.lercenker.common.entity;

/**
 * The fields have package access, so classes in this package can read or write them directly
 * without these accessors; with no equals override, comparison is by identity.
 */
public class TurnEntity {

    /**
     * 转向模式
     */
    int turnMode = 0;
    /**
     * 起始点位置
     */
    int startPosition = 0;
    /**
     * 结束点位置
     */
    int endPosition = 0;

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getTurnMode() {
        return turnMode;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setTurnMode(int turnMode) {
        this.turnMode = turnMode;
    }
}

package com.pelveren.lercenker.common.entity;

/**
 * All three fields start at 0 and are package-private, so code in the same package can set them
 * without the setters.
 */
public class TurnEntity {

    /**
     * 转向模式
     */
    int TURN_MODE = 0;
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
        return TURN_MODE;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Writes TURN_MODE. Despite its constant-style name, it is a mutable instance field.
     */
    public void setTurnMode(int turnMode) {
        this.TURN_MODE = turnMode;
    }
}

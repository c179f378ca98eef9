package com.pelveren.lercenker.common.entity;

/**
 * A turn found in the heading series: first and last record index, and its mode
 * (1/2/3 left 30-60/60-150/>=150 degrees, 4/5/6 the same to the right).
 */
public class TurnEntity {
    private int startPosition;
    private int endPosition;
    private int TURN_MODE;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public int getTURN_MODE() {
        return TURN_MODE;
    }

    public void setTURN_MODE(int TURN_MODE) {
        this.TURN_MODE = TURN_MODE;
    }
}

/*
 * Mutable holder of a float line value together with its min and max Coord.
 */
package com.pelveren.lercenker.common.entity;

/**
 * There is no equals or hashCode override, so two instances are equal only when they are the same
 * object.
 */
public class LineCood {

    private float line;
    private Coord minCood;
    private Coord maxCood;

    public LineCood(float line, Coord minCood, Coord maxCood) {
        this.line = line;
        this.minCood = minCood;
        this.maxCood = maxCood;
    }

    public float getLine() {
        return line;
    }

    public Coord getMaxCood() {
        return maxCood;
    }

    public Coord getMinCood() {
        return minCood;
    }

    public void setLine(float line) {
        this.line = line;
    }

    public void setMaxCood(Coord maxCood) {
        this.maxCood = maxCood;
    }

    public void setMinCood(Coord minCood) {
        this.minCood = minCood;
    }

    @Override
    public String toString() {
        // The Coord values print through their own toString, or as null.
        return "LineCood{" +
                "line=" + line +
                ", minCood=" + minCood +
                ", maxCood=" + maxCood +
                '}';
    }
}

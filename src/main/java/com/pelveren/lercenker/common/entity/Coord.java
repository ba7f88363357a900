/*
 * Mutable pair of float pixel coordinates, set at construction and writable afterwards.
 */
package com.pelveren.lercenker.common.entity;

/**
 * A point of the track mini-map in pixels.
 */
public class Coord {
    public float x;
    public float y;

    public Coord(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Plain mutable holder with public double fields and no behaviour; each is 0.0 until set.
 */
package com.pelveren.lercenker.common.entity;

/**
 * Projection state of a GPS track: the origin fix and the smallest extent, in metres, a fitted
 * track is given.
 */
public class TrackGpsEntity {
    public double originLongitude;
    public double originLatitude;
    public double minExtent;
}

/*
 * Mutable latitude/longitude pair returned by the coordinate conversions; equals and hashCode both
 * compare the two doubles exactly.
 */
package com.pelveren.map.util;

import java.util.Objects;

/**
 * 经纬度
 */
public class Coordinate {
    //纬度
    private double latitude;
    //经度
    private double longitude;

    /**
     * @param latitude  纬度
     * @param longitude 经度
     */
    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Coordinate)) {
            return false;
        } else {
            Coordinate coordinate = (Coordinate) o;
            // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as differing from
            // -0.0, matching hashCode's boxed values.
            return Double.compare(coordinate.latitude, this.latitude) == 0 && Double.compare(coordinate.longitude, this.longitude) == 0;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int hashCode() {
        return Objects.hash(this.latitude, this.longitude);
    }

    /**
     * Changing a field on an instance used as a hash key changes its hash, so lookups no longer
     * find it.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String toString() {
        return "Coordinate{latitude=" + this.latitude + ", longitude=" + this.longitude + "}";
    }
}

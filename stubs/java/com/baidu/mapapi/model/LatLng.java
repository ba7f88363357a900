package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu Map SDK's LatLng: a point in the map's coordinate system (BD-09 by default).
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}

package com.pelveren.android.base.gpsparser;

import java.io.Serializable;

/**
 * Replacement for the maker's GPS track parser: one fix of a video's GPS track, read from an
 * NMEA RMC sentence (altitude from the GGA sentence of the same second).
 */
public class RMCInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float angle;
    private final float altitude;
    private final String dateTime;

    RMCInfo(double latitude, double longitude, float speed, float angle, float altitude,
            String dateTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.angle = angle;
        this.altitude = altitude;
        this.dateTime = dateTime;
    }

    /** Decimal degrees, WGS-84, south negative. */
    public double getLatitude() {
        return latitude;
    }

    /** Decimal degrees, WGS-84, west negative. */
    public double getLongitude() {
        return longitude;
    }

    /** Speed over ground in km/h. */
    public float getSpeed() {
        return speed;
    }

    /** Course over ground in degrees from true north. */
    public float getAngle() {
        return angle;
    }

    /** Metres above mean sea level, 0 when no GGA sentence gives it. */
    public float getAltitude() {
        return altitude;
    }

    /** UTC date and time of the fix, "yyyy/MM/dd HH:mm:ss". */
    public String getDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return "RMCInfo{" + dateTime + ", lat=" + latitude + ", lng=" + longitude + ", speed="
                + speed + ", angle=" + angle + ", altitude=" + altitude + '}';
    }
}

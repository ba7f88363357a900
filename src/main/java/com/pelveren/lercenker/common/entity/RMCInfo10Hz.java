/*
 * Holds a coordinate pair in decimal degrees with int speed and angle, and renders each coordinate
 * as a hemisphere letter followed by degrees, minutes, seconds and hundredths.
 */
package com.pelveren.lercenker.common.entity;

import java.util.Objects;

public class RMCInfo10Hz {

    public double lat;

    public double lng;

    public int speed;

    public int angle;

    /**
     * No range check is made, so values outside ±90 or ±180 are stored and formatted as given,
     * with %3d simply widening past three digits.
     */
    public RMCInfo10Hz(double lat, double lng, int speed, int angle) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.angle = angle;
    }

    /**
     * Zeroes every field, which the defaults would also do; formatLatitude then gives N
     * 0°00′00.00″.
     */
    public RMCInfo10Hz() {
        this.lat = 0;
        this.lng = 0;
        this.speed = 0;
        this.angle = 0;
    }

    public String formatLatitude() {
        // the hemisphere letter carries the sign, so the parts are built from the magnitude
        double value = Math.abs(lat);
        // Each step keeps the integer part by casting and carries the remainder times 60,
        // truncating rather than rounding; for lat -12.5: degree 12, fraction 0.5, minute 30,
        // second 0, smallSecond 0, giving S  12°30′00.00″.
        int degree = (int) value;
        double fraction = value - degree;
        int minute = (int) (fraction * 60);
        fraction = fraction * 60 - minute;
        int second = (int) (fraction * 60);
        fraction = fraction * 60 - second;
        int smallSecond = (int) (fraction * 100);
        // Only a strictly negative value picks S, so -0.0 formats as N.
        return lat < 0 ?
                String.format("S %3d°%02d′%02d.%02d″", degree, minute, second, smallSecond) :
                String.format("N %3d°%02d′%02d.%02d″", degree, minute, second, smallSecond);
    }

    public String formatLongitude() {
        // the hemisphere letter carries the sign, so the parts are built from the magnitude
        double value = Math.abs(lng);
        int degree = (int) value;
        double fraction = value - degree;
        int minute = (int) (fraction * 60);
        fraction = fraction * 60 - minute;
        int second = (int) (fraction * 60);
        fraction = fraction * 60 - second;
        int smallSecond = (int) (fraction * 100);
        // Same steps as formatLatitude applied to lng, choosing W for negatives and E otherwise.
        return lng < 0 ?
                String.format("W %3d°%02d′%02d.%02d″", degree, minute, second, smallSecond) :
                String.format("E %3d°%02d′%02d.%02d″", degree, minute, second, smallSecond);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RMCInfo10Hz that = (RMCInfo10Hz) o;
        return that.lat == lat &&
                that.lng == lng &&
                speed == that.speed &&
                angle == that.angle;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng, speed, angle);
    }

    @Override
    public String toString() {
        return "RMCInfo10Hz{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", speed=" + speed +
                ", angle=" + angle +
                '}';
    }


}

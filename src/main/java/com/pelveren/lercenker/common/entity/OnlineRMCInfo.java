/*
 * Holds one decoded fix as sixteen independent fields: six int date and time parts, string status
 * and hemisphere indicators, double Latitude and Longitude, float Speed and Angle, and the strings
 * lat, log and reservd. Every setter stores its argument with no checks, so ranges such as hour or
 * month are whatever the caller puts in. equals, hashCode and toString each cover all sixteen
 * fields, so a field added later must go into all three to keep equal objects hashing alike.
 */
package com.pelveren.lercenker.common.entity;

import androidx.annotation.NonNull;

import java.util.Objects;

public class OnlineRMCInfo {

    private float Angle;

    private int Day;

    private String EWInd;

    private int Hour;

    /**
     * lat and log are strings held apart from the numeric Latitude and Longitude; nothing here
     * keeps the two forms in step.
     */
    private String lat;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OnlineRMCInfo)) return false;
        OnlineRMCInfo that = (OnlineRMCInfo) o;
        // The int parts are compared with ==, but Latitude, Longitude, Speed and Angle pass
        // through Objects.equals after boxing, so they follow Double.equals and Float.equals: NaN
        // matches NaN and 0.0 differs from -0.0, which agrees with the boxed values hashed below.
        return Hour == that.Hour &&
                Minute == that.Minute &&
                Second == that.Second &&
                Year == that.Year &&
                Month == that.Month &&
                Day == that.Day &&
                Objects.equals(Status, that.Status) &&
                Objects.equals(NSInd, that.NSInd) &&
                Objects.equals(EWInd, that.EWInd) &&
                Objects.equals(reservd, that.reservd) &&
                Objects.equals(Latitude, that.Latitude) &&
                Objects.equals(Longitude, that.Longitude) &&
                Objects.equals(Speed, that.Speed) &&
                Objects.equals(Angle, that.Angle) &&
                Objects.equals(lat, that.lat) &&
                Objects.equals(log, that.log);
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen fields that equals compares, boxing the primitives, so two equal
        // instances give the same code.
        return Objects.hash(Hour, Minute, Second, Year, Month, Day, Status, NSInd, EWInd, reservd,
                Latitude, Longitude, Speed, Angle, lat, log);
    }

    private double Latitude;

    private String log;

    private double Longitude;

    private int Minute;

    private int Month;

    private String NSInd;

    /**
     * reservd takes part in equals, hashCode and toString like every other field.
     */
    private String reservd;

    private int Second;

    private float Speed;

    private String Status;

    private int Year;

    public void setNSInd(String NSInd) {
        this.NSInd = NSInd;
    }

    public void setReservd(String reservd) {
        this.reservd = reservd;
    }

    public void setSecond(int second) {
        Second = second;
    }

    public void setSpeed(float speed) {
        Speed = speed;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setYear(int year) {
        Year = year;
    }

    public float getAngle() {
        return Angle;
    }

    public int getDay() {
        return Day;
    }

    public String getEWInd() {
        return EWInd;
    }

    public int getHour() {
        return Hour;
    }

    public String getLat() {
        return lat;
    }

    public double getLatitude() {
        return Latitude;
    }

    public String getLog() {
        return log;
    }

    public double getLongitude() {
        return Longitude;
    }

    public int getMinute() {
        return Minute;
    }

    public int getMonth() {
        return Month;
    }

    public String getNSInd() {
        return NSInd;
    }

    public String getReservd() {
        return reservd;
    }

    public int getSecond() {
        return Second;
    }

    public float getSpeed() {
        return Speed;
    }

    public String getStatus() {
        return Status;
    }

    public int getYear() {
        return Year;
    }

    public void setAngle(float angle) {
        Angle = angle;
    }

    public void setDay(int day) {
        Day = day;
    }

    public void setEWInd(String EWInd) {
        this.EWInd = EWInd;
    }

    public void setHour(int hour) {
        Hour = hour;
    }

    @NonNull
    @Override
    public String toString() {
        // Each value, numbers included, is wrapped in single quotes, and a null string prints as
        // null.
        return "OnlineRMCInfo{" +
                "Hour='" + Hour + '\'' +
                ", Minute='" + Minute + '\'' +
                ", Second='" + Second + '\'' +
                ", Year='" + Year + '\'' +
                ", Month='" + Month + '\'' +
                ", Day='" + Day + '\'' +
                ", Status='" + Status + '\'' +
                ", NSInd='" + NSInd + '\'' +
                ", EWInd='" + EWInd + '\'' +
                ", reservd='" + reservd + '\'' +
                ", Latitude='" + Latitude + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", Speed='" + Speed + '\'' +
                ", Angle='" + Angle + '\'' +
                ", lat='" + lat + '\'' +
                ", log='" + log + '\'' +
                '}';
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setMinute(int minute) {
        Minute = minute;
    }

    public void setMonth(int month) {
        Month = month;
    }
}

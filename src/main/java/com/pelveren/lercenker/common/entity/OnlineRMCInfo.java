/*
 * Holds a set of date and time ints, status and indicator strings, a position kept in two forms,
 * and a speed and angle, as a mutable bean. Each field has one getter and one setter. There is
 * only the implicit no-argument constructor, so a new instance has zero numbers and null strings
 * until its setters run. equals, hashCode and toString each cover all sixteen fields.
 */
package com.pelveren.lercenker.common.entity;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Latitude and Longitude are held as double alongside the String fields lat and lon, and nothing
 * ties the two forms together. The setters do no range checks.
 */
public class OnlineRMCInfo {
    /**
     * These six ints default to 0.
     */
    private int Hour;
    private int Minute;
    private int Second;
    private int Year;
    private int Month;
    private int Day;
    private String Status;
    private String NSInd;
    private String EWInd;
    private String reserved;
    private double Latitude;
    private double Longitude;
    private float Speed;
    private float Angle;
    private String lat;
    private String lon;

    /**
     * The negated chain of ORs is the same as requiring all sixteen fields to match.
     * Objects.equals boxes the primitives, so the doubles and floats compare the way Double.equals
     * and Float.equals do: NaN equals NaN, but 0.0 and -0.0 differ. For example, two objects that
     * are identical except that Latitude is 0.0 in one and -0.0 in the other are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OnlineRMCInfo)) {
            return false;
        }
        OnlineRMCInfo that = (OnlineRMCInfo) o;
        return !(!Objects.equals(Hour, that.Hour) ||
                !Objects.equals(Minute, that.Minute) ||
                !Objects.equals(Second, that.Second) ||
                !Objects.equals(Year, that.Year) ||
                !Objects.equals(Month, that.Month) ||
                !Objects.equals(Day, that.Day) ||
                !Objects.equals(Status, that.Status) ||
                !Objects.equals(NSInd, that.NSInd) ||
                !Objects.equals(EWInd, that.EWInd) ||
                !Objects.equals(reserved, that.reserved) ||
                !Objects.equals(Latitude, that.Latitude) ||
                !Objects.equals(Longitude, that.Longitude) ||
                !Objects.equals(Speed, that.Speed) ||
                !Objects.equals(Angle, that.Angle) ||
                !Objects.equals(lat, that.lat) ||
                !Objects.equals(lon, that.lon));
    }

    /**
     * Objects.hash boxes the same sixteen fields, and Double.hashCode and Float.hashCode agree
     * with their equals methods. The NaN and signed-zero rules therefore give matching hashes for
     * objects that equals treats as equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(Hour, Minute, Second, Year, Month, Day, Status, NSInd, EWInd, reserved,
                Latitude, Longitude, Speed, Angle, lat, lon);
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

    public String getLon() {
        return lon;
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

    public String getReserved() {
        return reserved;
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

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLon(String lon) {
        this.lon = lon;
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

    public void setNSInd(String NSInd) {
        this.NSInd = NSInd;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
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

    /**
     * Wraps every value in quotes, numbers included. A fresh instance prints Hour='0' and
     * Status='null'.
     */
    @NonNull
    @Override
    public String toString() {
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
                ", reserved='" + reserved + '\'' +
                ", Latitude='" + Latitude + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", Speed='" + Speed + '\'' +
                ", Angle='" + Angle + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                '}';
    }
}

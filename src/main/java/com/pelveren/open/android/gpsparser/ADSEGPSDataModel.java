/*
 * A plain mutable holder of one track point, filled by the parser through the setters or copyAt.
 * It does no range checks, so each field holds exactly what was set.
 */
package com.pelveren.open.android.gpsparser;

import java.io.Serializable;

/**
 * One GPS record, one per second of video: signed decimal degrees (WGS-84), speed in knots,
 * course in degrees clockwise from north (0 = no heading), altitude in metres, UTC time in ms.
 */
public class ADSEGPSDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private long timestamp;
    private float speed;
    private float angle;
    private float altitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * Returns a copy with every field kept except the timestamp. The parser uses it to fill a
     * second that has no fix of its own with the nearest fix, so each second still has a record.
     */
    ADSEGPSDataModel copyAt(long time) {
        ADSEGPSDataModel m = new ADSEGPSDataModel();
        m.latitude = latitude;
        m.longitude = longitude;
        m.timestamp = time;
        m.speed = speed;
        m.angle = angle;
        m.altitude = altitude;
        return m;
    }

    @Override
    public String toString() {
        // Text form for logs, giving time, latitude, longitude, then speed, angle and altitude
        // with their units.
        return "ADSEGPSDataModel{" + timestamp + ", " + latitude + ", " + longitude + ", " + speed + "kn, "
                + angle + "deg, " + altitude + "m}";
    }
}

package com.pelveren.map.base;

public abstract class XMarker implements IXMarker {

    /**
     * heading from one point to another in degrees, counter-clockwise from north
     * (east is 270); both points are {latitude, longitude}
     */
    protected double computeAngle(double[] fromLatLng, double[] toLatLng) {

        double dy = toLatLng[0] - fromLatLng[0];
        double dx = (toLatLng[1] - fromLatLng[1]) * Math.cos(Math.toRadians(fromLatLng[0]));
        if (dx == 0 && dy == 0) {
            return 0;
        }

        // clockwise bearing, then turned counter-clockwise
        double bearing = Math.toDegrees(Math.atan2(dx, dy));
        return (360.0d - bearing) % 360.0d;
    }
}

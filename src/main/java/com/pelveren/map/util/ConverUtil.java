/*
 * Converts a position between the three datums, always routing through GCJ-02: transform first
 * brings the source to GCJ-02, then takes it on to the target. WGS-84 and GCJ-02 are linked by
 * offset, a shift computed at the WGS-84 point, which is added going forward and removed by
 * repeated rounds going back. Both of these steps pass points outside the China region through
 * unchanged. BD-09 and GCJ-02 are linked by a small rotation and shift around the origin, which
 * applies everywhere.
 */
package com.pelveren.map.util;

/**
 * Conversions between the map datums: 1 = WGS-84 (GPS), 2 = BD-09 (Baidu), 3 = GCJ-02 (China).
 * GCJ-02 differs from WGS-84 only inside China.
 */
public final class ConverUtil {

    public static final int WGS84 = 1;
    public static final int BD09 = 2;
    public static final int GCJ02 = 3;

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private ConverUtil() {
    }

    public static boolean withInChina(double latitude, double longitude) {
        return RegionBoundary.containsPoint(latitude, longitude);
    }

    public static Coordinate transform(int from, int to, double latitude, double longitude) {

        // The same datum on both sides gives a new Coordinate with the input values and no region
        // check.
        if (from == to) {
            return new Coordinate(latitude, longitude);
        }

        // through GCJ-02 from any source to any target
        Coordinate gcj;
        switch (from) {
            case WGS84:
                gcj = wgsToGcj(latitude, longitude);
                break;
            case BD09:
                gcj = bdToGcj(latitude, longitude);
                break;
            // GCJ02 and any unknown code are taken as already GCJ-02; likewise an unknown target
            // returns the GCJ-02 value.
            default:
                gcj = new Coordinate(latitude, longitude);
                break;
        }
        switch (to) {
            case WGS84:
                return gcjToWgs(gcj.getLatitude(), gcj.getLongitude());
            case BD09:
                return gcjToBd(gcj.getLatitude(), gcj.getLongitude());
            default:
                return gcj;
        }
    }

    private static Coordinate wgsToGcj(double lat, double lng) {
        if (!withInChina(lat, lng)) {
            return new Coordinate(lat, lng);
        }
        double[] d = offset(lat, lng);
        return new Coordinate(lat + d[0], lng + d[1]);
    }

    private static Coordinate gcjToWgs(double lat, double lng) {
        if (!withInChina(lat, lng)) {
            return new Coordinate(lat, lng);
        }
        // the offset is taken at the GPS point, found by a few rounds from the GCJ point
        double wLat = lat;
        double wLng = lng;
        // Each round evaluates the offset at the current GPS guess and subtracts it from the fixed
        // GCJ point; the count is fixed at four, with no convergence test.
        for (int i = 0; i < 4; i++) {
            double[] d = offset(wLat, wLng);
            wLat = lat - d[0];
            wLng = lng - d[1];
        }
        return new Coordinate(wLat, wLng);
    }

    /**
     * There is no region check here: transform(GCJ02, BD09, 0, 0) gives z = 0 and theta =
     * 0.000003, so the result is about (0.006, 0.0065) wherever the point lies.
     */
    private static Coordinate gcjToBd(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new Coordinate(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static Coordinate bdToGcj(double lat, double lng) {
        // Reverses gcjToBd: it removes the 0.006/0.0065 shift first, then subtracts the radius and
        // angle terms instead of adding them.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Coordinate(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * GCJ-02 offset {dLat, dLng} of a WGS-84 point
     */
    private static double[] offset(double lat, double lng) {
        // x and y are the point's distance in degrees from 105°E, 35°N, and the polynomial and
        // sine terms are written in them.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // The raw shifts are scaled through terms in sin(radLat), and the longitude shift is also
        // divided by cos(radLat), so the same raw shift moves longitude further at higher
        // latitudes.
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }
}

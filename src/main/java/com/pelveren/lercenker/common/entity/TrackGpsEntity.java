package com.pelveren.lercenker.common.entity;

/**
 * Reference of a local planar projection: origin, metres per degree, and the smallest half-span
 * in metres a drawn track is framed with.
 */
public class TrackGpsEntity {
    public double refLongitude;
    public double refLatitude;
    public double metersPerDegreeLon;
    public double metersPerDegreeLat;
    public double minSpan;
}

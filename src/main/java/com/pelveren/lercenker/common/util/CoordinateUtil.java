/*
 * Projects longitude and latitude onto a flat plane around a reference point held in a
 * TrackGpsEntity. coordinateMapRefInit must fill the entity first; the two project calls only
 * scale the degree offset from it.
 */
package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.common.entity.TrackGpsEntity;

/**
 * Local planar projection around a reference point, in metres (east = +x, north = +y).
 */
public class CoordinateUtil {
    private static final double METERS_PER_DEGREE = 111320d;

    public static void coordinateMapRefInit(TrackGpsEntity entity, double longitude, double latitude, double minSpan) {
        entity.refLongitude = longitude;
        entity.refLatitude = latitude;
        entity.metersPerDegreeLat = METERS_PER_DEGREE;
        // A degree of longitude shrinks with cos(latitude): at 60 degrees it spans 111320 × 0.5 =
        // 55660 m.
        entity.metersPerDegreeLon = METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
        entity.minSpan = minSpan;
    }

    public static float coordinateMapProjectX(TrackGpsEntity entity, double longitude) {
        return (float) ((longitude - entity.refLongitude) * entity.metersPerDegreeLon);
    }

    public static float coordinateMapProjectY(TrackGpsEntity entity, double latitude) {
        return (float) ((latitude - entity.refLatitude) * entity.metersPerDegreeLat);
    }
}

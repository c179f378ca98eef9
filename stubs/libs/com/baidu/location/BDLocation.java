// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, not served): one fix or failure.
package com.baidu.location;

/**
 * Holds only type, coordinates and coordinate type; the SDK's BDLocation also carries address,
 * altitude and speed.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String coorType;

    BDLocation(int locType, double latitude, double longitude, String coorType) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }
}

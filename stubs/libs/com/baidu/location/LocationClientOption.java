// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location, not served).
// LocationClient reads the mode, GPS use, coordinate type and interval; the other options only
// concern what this stand-in never reports (address, POIs, direction, altitude).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** "wgs84" or "bd09ll" */
    public void setCoorType(String coorType) {
        if (!"wgs84".equals(coorType) && !"bd09ll".equals(coorType)) {
            throw new IllegalArgumentException("coordinate type not supported here: " + coorType);
        }
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }
}

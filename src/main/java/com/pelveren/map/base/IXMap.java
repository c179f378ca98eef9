package com.pelveren.map.base;

import android.view.View;

import java.util.List;

/**
 * map operations shared by the Google and Baidu maps
 */
public interface IXMap {

    interface OnMapReadyCallback {
        void onMapReady();
    }

    /**
     * add a marker at a WGS-84 position with the given icon
     */
    IXMarker addMarker(double latitude, double longitude, int resId);

    /**
     * centre the map on a WGS-84 position
     */
    void setMapStatus(double latitude, double longitude);

    /**
     * draw a line through the WGS-84 points
     */
    IXOverlay drawPolyline(List<Double> latList, List<Double> lonList, int width, int color);

    void setMapInvisible(boolean invisible);

    View getMapView();
}

/*
 * Builds a Baidu MapView and exposes it through the XMap interface. It takes GPS coordinates
 * everywhere and converts each point with a shared CoordinateConverter before it reaches the map.
 * The map is created synchronously in the constructor, which also fires the ready callback at
 * once. setMapStatus recentres using a reused MapStatus.Builder, addMarker returns a BaiduMarker
 * and drawPolyline returns a BaiduOverlay. onDestroy releases the view and the map and nulls them,
 * so afterwards each operation logs an error and returns nothing or null.
 */
package com.pelveren.map;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaiduOverlay;

/**
 * baidu map
 */
class XBaiduMap extends XMap {

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Reused on every setMapStatus call, so the zoom of 18 set at creation is carried into each
     * new status along with the latest target.
     */
    private MapStatus.Builder statusBuilder;
    private CoordinateConverter coordinateConverter;

    public XBaiduMap(Context context, IXMap.OnMapReadyCallback callback) {

        super(callback);
        initMapView(context);
    }

    private void initMapView(Context context) {

        this.mapView = new MapView(context);
        this.baiduMap = this.mapView.getMap();

        this.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        this.mapView.showZoomControls(false);

        this.statusBuilder = new MapStatus.Builder();
        this.statusBuilder.zoom(18);

        // Called before the constructor returns, unlike the Google map, whose callback waits for
        // the asynchronous map.
        if (this.mapReadyCallback != null) {
            this.mapReadyCallback.onMapReady();
        }

        this.coordinateConverter = new CoordinateConverter();
        this.coordinateConverter.from(CoordinateConverter.CoordType.GPS);
    }

    @Override
    public View getMapView() {

        if (this.baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
        }
        // The view is still returned when the map has been freed, and it is null after onDestroy.
        return this.mapView;
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {

        if (this.baiduMap == null || this.statusBuilder == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return;
        }

        LatLng latLng = new LatLng(latitude, longitude);
        this.coordinateConverter.coord(latLng);
        LatLng targetLatLng = this.coordinateConverter.convert();

        statusBuilder.target(targetLatLng);
        // The status is applied at once with the target and zoom, and then the map animates to the
        // same target.
        this.baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(targetLatLng));
    }

    /***  marker operation *******************************************************************************************/

    @Override
    public IXMarker addMarker(double latitude, double longitude, int resId) {

        if (this.baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }

        LatLng latLng = new LatLng(latitude, longitude);
        this.coordinateConverter.coord(latLng);
        LatLng targetLatLng = this.coordinateConverter.convert();

        MarkerOptions options = new MarkerOptions()
                .position(targetLatLng)
                .icon(BitmapDescriptorFactory.fromResource(resId));

        Overlay overlay = this.baiduMap.addOverlay(options);
        // The cast holds because the overlay was built from MarkerOptions.
        return new BaiduMarker((Marker) overlay);
    }

    /** lines operation *****************************************************************************************************/

    @Override
    public IXOverlay drawPolyline(List<Double> latList,
                                  List<Double> lonList, int width, int color) {

        if (this.baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }

        if (latList == null || lonList == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return null;
        }

        List<LatLng> pointList = new ArrayList<>();
        // Points are paired by index up to the shorter list, so 5 latitudes with 3 longitudes give
        // 3 points.
        int maxSize = Math.min(latList.size(), lonList.size());
        for (int i = 0; i < maxSize; i++) {
            LatLng latLng = new LatLng(latList.get(i), lonList.get(i));
            pointList.add(latLng);
        }

        List<LatLng> targetList = new ArrayList<>();
        for (LatLng coord : pointList) {
            // Each point goes through the one converter in turn, so coord and convert must stay
            // paired for each point.
            this.coordinateConverter.coord(coord);
            targetList.add(this.coordinateConverter.convert());
        }

        PolylineOptions options = new PolylineOptions()
                .points(targetList)
                .width(width)
                .color(color);

        Overlay overlay = this.baiduMap.addOverlay(options);

        return new BaiduOverlay(overlay);
    }

    /***   life-cycle handle *******************************************************************************/

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    /**
     * Only resume, pause and destroy reach the MapView; onCreate, onStart and onStop are empty.
     */
    @Override
    public void onResume() {
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (this.mapView != null) {
            this.mapView.onDestroy();
            this.mapView = null;
        }

        // Clearing removes every overlay, so markers and polylines returned earlier no longer
        // show.
        if (this.baiduMap != null) {
            this.baiduMap.clear();
            this.baiduMap = null;
        }

        this.statusBuilder = null;
    }

    @Override
    public void setMapInvisible(boolean visible) {

        if (this.mapView == null) {
            return;
        }

        // true shows the view, and false hides it with INVISIBLE, which keeps its space in the
        // layout.
        if (visible) {
            this.mapView.setVisibility(View.VISIBLE);
        } else {
            this.mapView.setVisibility(View.INVISIBLE);
        }
    }
}

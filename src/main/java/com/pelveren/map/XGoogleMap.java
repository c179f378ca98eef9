/*
 * Wraps a Google MapView behind the XMap interface. The map loads asynchronously: until onMapReady
 * stores it and zooms to 16, every map operation logs an error and returns nothing or null, and
 * the same happens after onDestroy. Incoming WGS84 points are converted to GCJ02 when ConverUtil
 * places them within China, for the camera, markers and polylines alike, following the same rule
 * as GoogleMarker. Activity lifecycle events are forwarded to the MapView.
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
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.GoogleOverlay;

/**
 * google map
 */
class XGoogleMap extends XMap implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs and again after onDestroy; each map operation checks it first.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    public XGoogleMap(Context context,
                      IXMap.OnMapReadyCallback callback) {

        super(callback);
        initMapView(context);
    }

    private void initMapView(Context context) {

        this.mapView = new MapView(context);
        // onMapReady is called on this object later, not within the constructor.
        this.mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));

        if (this.mapReadyCallback != null) {
            // The caller is told only after the map exists, so its first calls can succeed.
            this.mapReadyCallback.onMapReady();
        }
    }

    @Override
    public View getMapView() {

        if (this.googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
        }

        // The view is returned even while the map is still loading.
        return this.mapView;
    }

    /**
     * Visibility is not handled for the Google map, so this call has no effect.
     */
    @Override
    public void setMapInvisible(boolean visible) {

    }

    @Override
    public void setMapStatus(double latitude, double longitude) {

        if (this.googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return;
        }

        Coordinate coordinate = convertCoordinate(latitude, longitude);
        // Only the camera target changes, so the current zoom is kept.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                new LatLng(coordinate.getLatitude(), coordinate.getLongitude())));
    }

    /*** marker operation *****************************************************************************/

    @Override
    public IXMarker addMarker(double latitude, double longitude, int resId) {

        if (this.googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }

        Coordinate coordinate = convertCoordinate(latitude, longitude);

        LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(resId));

        Marker markerHandle = this.googleMap.addMarker(options);

        return new GoogleMarker(markerHandle);
    }

    /**  lines operation *****************************************************************************************************/

    @Override
    public IXOverlay drawPolyline(List<Double> latList,
                                  List<Double> lonList, int width, int color) {

        if (this.googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }

        if (latList == null || lonList == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return null;
        }

        List<LatLng> targetList = new ArrayList<>();
        // Points are paired by index up to the shorter list, so 4 latitudes and 6 longitudes give
        // 4 points.
        int maxSize = Math.min(latList.size(), lonList.size());
        for (int i = 0; i < maxSize; i++) {
            // The China check runs for each point, so a line crossing that boundary mixes
            // converted and unconverted points.
            Coordinate coordinate = convertCoordinate(latList.get(i), lonList.get(i));
            LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
            targetList.add(latLng);
        }

        PolylineOptions options = new PolylineOptions()
                .addAll(targetList)
                .width(width)
                .color(color);

        Polyline polyline = this.googleMap.addPolyline(options);

        return new GoogleOverlay(polyline);
    }

    /**  life-cycle handle ***************************************************************************************/
    @Override
    public void onCreate() {

        if (this.mapView != null) {
            // A null Bundle means no saved map state is restored.
            this.mapView.onCreate(null);
        }
    }

    @Override
    public void onStart() {

        if (this.mapView != null) {
            this.mapView.onStart();
        }
    }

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

        if (this.mapView != null) {
            this.mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (this.googleMap != null) {
            // The map is cleared before the view is destroyed, which removes every marker and
            // polyline drawn through it.
            this.googleMap.clear();
            this.googleMap = null;
        }

        if (this.mapView != null) {
            this.mapView.onDestroy();
            this.mapView = null;
        }
    }

    /**
     * convert the coordinate when it lies within China
     */
    private Coordinate convertCoordinate(double latitude, double longitude) {

        // Keep this identical to GoogleMarker's copy, since markers are moved with that one.
        boolean inChina = ConverUtil.withInChina(latitude, longitude);

        Coordinate coordinate;
        if (inChina) {
            coordinate = ConverUtil.transform(ConverUtil.WGS84, ConverUtil.GCJ02, latitude, longitude);
        } else {
            coordinate = new Coordinate(latitude, longitude);
        }

        return coordinate;
    }
}

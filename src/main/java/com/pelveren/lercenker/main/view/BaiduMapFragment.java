/*
 * Shows a Baidu map in a fragment, serving IXMap by delegating to an XMapView built in
 * onCreateView and IXLocation by delegating to an XBaiduLocation. Map calls return null or do
 * nothing while no map view exists, that is, before onCreateView and after onDestroy. Location
 * exists only when the three-argument constructor is used; without it, configure, start, stop and
 * release do nothing.
 */
package com.pelveren.lercenker.main.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.map.XBaiduLocation;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XLocation;

import java.util.List;

/**
 * Baidu map page, the counterpart of GoogleMapFragment
 */
public class BaiduMapFragment extends Fragment implements IXMap, IXLocation {

    private XMapView mMapView;
    private OnMapReadyCallback mMapReadyCallback;
    private XLocation mLocation;
    private XLocationCallback mLocationCallback;

    public BaiduMapFragment() {

    }

    public BaiduMapFragment(OnMapReadyCallback l) {
        mMapReadyCallback = l;
    }

    public BaiduMapFragment(Context context, OnMapReadyCallback l, XLocationCallback locationCallback) {
        mMapReadyCallback = l;
        mLocationCallback = locationCallback;
        mLocation = new XBaiduLocation(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baidu_map, container, false);
        mMapView = view.findViewById(R.id.xmapview_baidu);
        // Set before init, because init passes the callback to the map it builds, and a later call
        // would not reach that map.
        mMapView.setOnMapReadyCallback(mMapReadyCallback);
        mMapView.init(XMapView.TYPE_BAIDU);
        // The XMapView forwards the fragment's lifecycle events to its map; since it is added
        // after init, the registry first brings it up to the fragment's current state.
        getLifecycle().addObserver(mMapView);
        return view;
    }

    @Override
    public IXMarker addMarker(double lat, double lng, int resId) {
        return mMapView == null ? null : mMapView.addMarker(lat, lng, resId);
    }

    @Override
    public void setMapStatus(double lat, double lng) {
        if (mMapView != null) {
            mMapView.setMapStatus(lat, lng);
        }
    }

    @Override
    public IXOverlay drawPolyline(List<Double> latList, List<Double> lngList, int lineWidth, int lineColor) {
        // a line needs at least two points
        if (latList.size() <= 1 || lngList.size() <= 1) {
            return null;
        }
        return mMapView == null ? null : mMapView.drawPolyline(latList, lngList, lineWidth, lineColor);
    }

    @Override
    public void setMapInvisible(boolean invisible) {
        if (mMapView != null) {
            mMapView.setMapInvisible(invisible);
        }
    }

    @Override
    public View getMapView() {
        return mMapView == null ? null : mMapView.getMapView();
    }

    @Override
    public void configure() {
        // Both the location object and its callback are required, and the callback is attached
        // before configure runs.
        if (mLocation != null && mLocationCallback != null) {
            mLocation.setPriority(0)
                    .setLocationCallback(mLocationCallback);
            mLocation.configure();
        }
    }

    @Override
    public void start() {
        if (mLocation != null) {
            mLocation.start();
        }
    }

    @Override
    public void stop() {
        if (mLocation != null) {
            mLocation.stop();
        }
    }

    @Override
    public void release() {
        if (mLocation != null) {
            mLocation.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            // Stops lifecycle events from reaching a view whose reference is about to be cleared.
            getLifecycle().removeObserver(mMapView);
        }
        mMapReadyCallback = null;
        mMapView = null;
        // Also releases the location; as with the other location calls, nothing happens when there
        // is none.
        release();
    }
}

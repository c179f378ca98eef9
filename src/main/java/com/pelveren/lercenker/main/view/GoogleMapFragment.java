/*
 * Hosts an XMapView in Google mode and passes the IXMap drawing calls to it. IXLocation calls go
 * to an XGoogleLocation. Map calls return null or do nothing before onCreateView has created the
 * view and after onDestroy clears it. The location object exists only when the three-argument
 * constructor is used; with the other two, configure, start, stop and release have no effect.
 */
package com.pelveren.lercenker.main.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.map.XGoogleLocation;
import com.pelveren.map.XMapView;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XLocation;

import java.util.List;

public class GoogleMapFragment extends Fragment implements IXMap, IXLocation {

    private Context mContext;
    private XMapView mMapView;
    private OnMapReadyCallback mMapReadyCallback;
    private XLocation mLocation;
    private XLocationCallback mLocationCallback;

    /**
     * The context is used only to build the Google location source.
     */
    public GoogleMapFragment(Context context, OnMapReadyCallback l, XLocationCallback locationCallback) {
        mContext = context;
        mMapReadyCallback = l;
        mLocationCallback = locationCallback;
        mLocation = new XGoogleLocation(mContext);
    }

    public GoogleMapFragment() {

    }

    public GoogleMapFragment(OnMapReadyCallback l) {
        mMapReadyCallback = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);
        mMapView = view.findViewById(R.id.xmapview_google);
        mMapView.setOnMapReadyCallback(mMapReadyCallback);
        mMapView.init(XMapView.TYPE_GOOGLE);
        // The map view follows the lifecycle of this view, so it is destroyed with it.
        getViewLifecycleOwner().getLifecycle().addObserver(mMapView);
        return view;
    }

    @Override
    public IXMarker addMarker(double lat, double lng, int ResId) {
        if (mMapView != null) {
            return mMapView.addMarker(lat, lng, ResId);
        }
        return null;
    }

    @Override
    public void setMapStatus(double lat, double lng) {
        if (mMapView != null) {
            mMapView.setMapStatus(lat, lng);
        }
    }

    @Override
    public IXOverlay drawPolyline(List<Double> latList, List<Double> lngList, int lineWidth, int lineColor) {
        // Fewer than two points in either list returns null without touching the map.
        if (latList.isEmpty() || lngList.isEmpty() || latList.size() <= 1 || lngList.size() <= 1) {
            return null;
        }
        if (mMapView != null) {
            return mMapView.drawPolyline(latList, lngList, lineWidth, lineColor);
        }
        return null;
    }

    @Override
    public void setMapInvisible(boolean invisible) {
    }

    @Override
    public View getMapView() {
        return mMapView == null ? null : mMapView.getMapView();
    }

    @Override
    public void configure() {
        // Location is configured only when both the location source and its callback were
        // supplied, with priority 0.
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

        // Once the references are cleared, map calls on this fragment return null or do nothing,
        // and the location source is released.
        mMapReadyCallback = null;
        mMapView = null;
        release();
    }
}

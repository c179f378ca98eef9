/*
 * A FrameLayout builds one map, Google or Baidu by type, on the first init and fills itself with
 * the map SDK's view. Marker, status, polyline and visibility calls are forwarded to that map and
 * return null or do nothing before init or after destroy. As a lifecycle observer it forwards each
 * event to the map, and on destroy it drops the map, its view and the ready callback.
 */
package com.pelveren.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;

import java.util.List;

/**
 * Hosts a Google or Baidu map and drives it by the lifecycle it observes.
 */
public class XMapView extends FrameLayout implements DefaultLifecycleObserver {

    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_GOOGLE = 2;

    private XMap xMap;
    /**
     * Read only when init builds the map, so it must be set before init to reach the map.
     */
    private IXMap.OnMapReadyCallback mapReadyCallback;

    public XMapView(Context context) {
        super(context);
    }

    public XMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMapReadyCallback(IXMap.OnMapReadyCallback callback) {
        this.mapReadyCallback = callback;
    }

    /**
     * builds the map of the given type and shows it
     */
    public void init(int type) {

        // A second init is ignored with a warning, keeping the first map and its view.
        if (xMap != null) {
            Logger.t(Tag.TAG).w("map view already initialized");
            return;
        }

        if (type == TYPE_GOOGLE) {
            xMap = new XGoogleMap(getContext(), mapReadyCallback);
        } else if (type == TYPE_BAIDU) {
            xMap = new XBaiduMap(getContext(), mapReadyCallback);
        } else {
            // An unknown type leaves xMap null, so every later call is a no-op.
            Logger.t(Tag.TAG).e("unknown map type: %d", type);
            return;
        }

        // The SDK's view fills the whole frame.
        addView(xMap.getMapView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public IXMarker addMarker(double latitude, double longitude, int resId) {
        return xMap == null ? null : xMap.addMarker(latitude, longitude, resId);
    }

    public void setMapStatus(double latitude, double longitude) {
        if (xMap != null) {
            xMap.setMapStatus(latitude, longitude);
        }
    }

    public IXOverlay drawPolyline(List<Double> latList, List<Double> lonList, int width, int color) {
        return xMap == null ? null : xMap.drawPolyline(latList, lonList, width, color);
    }

    public void setMapInvisible(boolean invisible) {
        if (xMap != null) {
            xMap.setMapInvisible(invisible);
        }
    }

    /**
     * the map SDK's own view
     */
    public View getMapView() {
        return xMap == null ? null : xMap.getMapView();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Lifecycle events that arrive before init or after destroy are dropped, since no map
        // exists to receive them.
        if (xMap != null) {
            xMap.onCreate();
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (xMap != null) {
            xMap.onStart();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (xMap != null) {
            xMap.onResume();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (xMap != null) {
            xMap.onPause();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (xMap != null) {
            xMap.onStop();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (xMap != null) {
            xMap.onDestroy();
            // Clearing the map lets a later init build a new one, and removeAllViews takes the old
            // SDK view out of the layout.
            xMap = null;
        }
        removeAllViews();
        mapReadyCallback = null;
    }
}

// Stand-in for Google Play services under Robolectric: MapView (play-services-maps) loads its map
// from the Play services app. Here each MapView has one ShadowGoogleMap-backed GoogleMap, handed to
// getMapAsync callbacks on the main looper once the view is created, as the real view does.
package com.pelveren.stubs.gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        created = true;
        deliver();
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
        resumed = true;
    }

    @Implementation
    protected void onPause() {
        resumed = false;
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
        resumed = false;
        destroyed = true;
        pending.clear();
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void onLowMemory() {
    }

    /** the view's map, made on first use */
    public GoogleMap getMap() {
        if (map == null) {
            map = GmsObjects.withPlaceholderDelegate(GoogleMap.class);
        }
        return map;
    }

    public boolean isResumed() {
        return resumed;
    }

    private void deliver() {
        if (!created || destroyed) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            mainHandler.post(() -> {
                if (!destroyed) {
                    callback.onMapReady(getMap());
                }
            });
        }
    }
}

/*
 * Checks that the live preview draws the phone's own platform location on its Google map. A helper
 * opens PreviewActivity and polls until the map fragment has a map view. The test then grants the
 * location permission the activity asked for, feeds fixes through the LocationManager shadow and
 * reads the map's camera, polylines and markers. The second test detaches and reattaches the map
 * fragment to check that the old view's map is torn down.
 */
package com.pelveren.lercenker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.map.XMapView;
import com.pelveren.stubs.gms.ShadowGoogleMap;
import com.pelveren.stubs.gms.ShadowMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The phone's position, as the platform reports it, drawn as a track on the live preview's map.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPhonePositionMapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void phoneTrackIsDrawnOnPreviewMapOnceLocationIsAllowed() throws Exception {
        // first run: no location permission yet; the stand-in camera asks for the real-time track
        PreviewActivity preview = openPreviewWithMap();
        GoogleMapFragment fragment = (GoogleMapFragment) preview.mMapFragment;
        // The map is opened before any location permission is given, so the permission handling
        // must cope with a map that already exists.
        assertNotNull("the camera's capability opens the map", fragment);
        ShadowMapView mapView = Shadow.extract((MapView) fragment.getMapView());
        ShadowGoogleMap map = Shadow.extract(mapView.getMap());

        // the user allows location in the system dialog while the map is already open
        ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
        // The grant goes into the shadow application first so later permission checks pass, and
        // then the activity's callback is called by hand the way the system dialog would.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The results array holds two grants, for the two permissions this test expects the
        // request to name.
        preview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager platform = app.getSystemService(LocationManager.class);
        // The first fix shows the map panel and centres the camera on it at zoom 16.
        shadowOf(platform).simulateLocation(fix(52.5200, 13.4000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_map_panel).getVisibility());
        assertNear(52.5200, 13.4000, mapView.getMap().getCameraPosition().target);
        assertEquals(16f, mapView.getMap().getCameraPosition().zoom, 0f);

        // One second of looper time passes between fixes, so the second fix arrives as a later
        // update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second fix is 0.001 degrees further north, about 111 m, so the track has a visible
        // second point.
        shadowOf(platform).simulateLocation(fix(52.5210, 13.4000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertNear(52.5210, 13.4000, map.getPolylines().get(0).getPoints().get(1));
        // Only the start of the track gets a marker; the second fix extends the polyline and adds
        // no marker.
        assertEquals("one marker at the start of the track", 1, map.getMarkers().size());
        assertNear(52.5200, 13.4000, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void aMapViewBuiltAgainLeavesNoOldMapRunning() throws Exception {
        PreviewActivity preview = openPreviewWithMap();
        GoogleMapFragment fragment = (GoogleMapFragment) preview.mMapFragment;
        // The XMapView inside the fragment's first view is kept, so it can be checked after that
        // view is gone.
        XMapView first = fragment.getView().findViewById(R.id.xmapview_google);

        // the fragment's view goes and comes back (as from the back stack) while the fragment stays
        preview.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        preview.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // After the old view is torn down its XMapView gives up its map view, so the old map is
        // not left running next to the new one.
        assertNull("the old view's map is destroyed with it", first.getMapView());
        assertNotNull(fragment.getMapView());
    }

    /** Opens the live preview and waits until its map fragment has its map view. */
    private PreviewActivity openPreviewWithMap() throws InterruptedException {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class)).setup().get();
        // Polls up to 500 times with 20 ms real sleeps, about 10 s, so work outside the main
        // looper has real time while the looper is idled on each pass.
        for (int i = 0; i < 500 && !(preview.mMapFragment instanceof GoogleMapFragment
                && ((GoogleMapFragment) preview.mMapFragment).getMapView() != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs whatever the final pass posted, before the caller starts reading the
        // map.
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    /**
     * Builds a GPS fix with 5 m accuracy, stamped with the current wall-clock and elapsed-realtime
     * times.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void assertNear(double lat, double lon, LatLng p) {
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lon, p.longitude, 1e-6);
    }
}

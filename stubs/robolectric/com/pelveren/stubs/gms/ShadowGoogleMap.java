// Stand-in for Google Play services under Robolectric: GoogleMap (play-services-maps) talks to the
// map renderer in Play services. Here it keeps its camera (centre, zoom) and the markers and
// polylines added to it until they are removed or the map is cleared.
package com.pelveren.stubs.gms;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleMap.class)
public class ShadowGoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = GmsObjects.withPlaceholderDelegate(Marker.class);
        ShadowMarker shadow = Shadow.extract(marker);
        shadow.init(this, options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = GmsObjects.withPlaceholderDelegate(Polyline.class);
        ShadowPolyline shadow = Shadow.extract(polyline);
        shadow.init(this, options);
        polylines.add(polyline);
        return polyline;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        ShadowCameraUpdateFactory.Change change = (ShadowCameraUpdateFactory.Change) GmsObjects.unwrap(update);
        if (change.target != null) {
            target = change.target;
        }
        if (change.zoom != null) {
            zoom = change.zoom;
        }
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        // no animation here: the end state at once
        moveCamera(update);
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0, 0);
    }

    @Implementation
    protected void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
    }

    /** the markers on the map, oldest first */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** the polylines on the map, oldest first */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    void removed(Object markerOrPolyline) {
        markers.remove(markerOrPolyline);
        polylines.remove(markerOrPolyline);
    }
}

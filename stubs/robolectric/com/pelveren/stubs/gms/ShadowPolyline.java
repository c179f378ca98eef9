// Stand-in for Google Play services under Robolectric: a Polyline (play-services-maps) of
// ShadowGoogleMap, keeping its points, width and colour.
package com.pelveren.stubs.gms;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(Polyline.class)
public class ShadowPolyline {

    @RealObject
    private Polyline realPolyline;
    private ShadowGoogleMap map;
    private List<LatLng> points;
    private float width;
    private int color;

    void init(ShadowGoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    @Implementation
    protected List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    @Implementation
    protected float getWidth() {
        return width;
    }

    @Implementation
    protected int getColor() {
        return color;
    }

    @Implementation
    protected void remove() {
        if (map != null) {
            map.removed(realPolyline);
            map = null;
        }
    }

    /**
     * Equality and hash here follow the Java object alone, while the real Polyline compares its
     * map-side delegate.
     */
    @Implementation
    public boolean equals(Object other) {
        return realPolyline == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realPolyline);
    }
}

// Stand-in for Google Play services under Robolectric: a Marker (play-services-maps) of
// ShadowGoogleMap, keeping its position, clockwise rotation and icon.
package com.pelveren.stubs.gms;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Marker.class)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;
    private ShadowGoogleMap map;
    private LatLng position;
    private float rotation;
    private Object icon;

    void init(ShadowGoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.rotation = options.getRotation();
        this.icon = options.getIcon() == null ? null : GmsObjects.unwrap(options.getIcon());
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected void setPosition(LatLng position) {
        this.position = position;
    }

    @Implementation
    protected float getRotation() {
        return rotation;
    }

    @Implementation
    protected void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Implementation
    protected void remove() {
        if (map != null) {
            map.removed(realMarker);
            map = null;
        }
    }

    /**
     * Equality and hash here follow the Java object alone, while the real Marker compares its
     * map-side delegate.
     */
    @Implementation
    public boolean equals(Object other) {
        return realMarker == other;
    }

    @Implementation
    public int hashCode() {
        return System.identityHashCode(realMarker);
    }

    /** the icon's resource id (BitmapDescriptorFactory.fromResource), or null */
    public Integer getIconResource() {
        return icon instanceof Integer ? (Integer) icon : null;
    }
}

// Stand-in for Google Play services under Robolectric: CameraUpdateFactory (play-services-maps)
// needs the maps service; here an update carries the zoom or centre it sets, applied by ShadowGoogleMap.
package com.pelveren.stubs.gms;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {

    /** what an update changes: a null field is left as it is */
    static final class Change {
        final LatLng target;
        final Float zoom;

        Change(LatLng target, Float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    @Implementation
    protected static CameraUpdate zoomTo(float zoom) {
        return GmsObjects.wrapping(CameraUpdate.class, new Change(null, zoom));
    }

    @Implementation
    protected static CameraUpdate newLatLng(LatLng latLng) {
        return GmsObjects.wrapping(CameraUpdate.class, new Change(latLng, null));
    }
}

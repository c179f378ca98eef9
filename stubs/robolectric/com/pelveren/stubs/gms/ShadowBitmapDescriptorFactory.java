// Stand-in for Google Play services under Robolectric: BitmapDescriptorFactory (play-services-maps)
// needs the maps service; here a descriptor carries the resource id of its icon.
package com.pelveren.stubs.gms;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BitmapDescriptorFactory.class)
public class ShadowBitmapDescriptorFactory {

    @Implementation
    protected static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(com.google.android.gms.dynamic.ObjectWrapper.wrap(resourceId));
    }
}

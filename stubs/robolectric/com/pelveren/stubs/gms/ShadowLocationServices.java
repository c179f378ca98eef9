// Stand-in for Google Play services under Robolectric: LocationServices (play-services-location)
// hands out a fused location client bound to Play services; here the client is
// PlatformFusedLocationClient, which reports the platform's location (Robolectric's LocationManager).
package com.pelveren.stubs.gms;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new PlatformFusedLocationClient(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new PlatformFusedLocationClient(context);
    }
}

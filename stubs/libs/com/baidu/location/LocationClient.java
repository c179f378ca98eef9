// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, not served): reports the
// platform's location (LocationManager: GPS, or the network provider in Battery_Saving mode or
// without GPS) to its listeners, in the option's coordinate type. Like the SDK, it refuses to be
// created before the privacy consent is passed on.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static boolean agreed;

    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Only bd09ll is converted; under the default gcj02 type this stub reports the
            // platform's raw fix labelled gcj02, where the SDK returns GCJ-02 coordinates.
            if ("bd09ll".equals(option.coorType)) {
                LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(lat, lng)).convert();
                lat = bd.latitude;
                lng = bd.longitude;
            }
            report(new BDLocation(type, lat, lng, option.coorType));
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) {
        if (!agreed) {
            throw new IllegalStateException("Baidu location SDK: privacy consent not given");
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        String provider = option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // A scanSpan under 1000 ms, including the default 0, keeps updating here, while the
            // SDK then locates only once.
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0f, platformListener,
                    Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            // no location permission: the SDK reports a criteria failure
            report(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, option.coorType));
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(platformListener);
            started = false;
        }
    }

    private void report(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}

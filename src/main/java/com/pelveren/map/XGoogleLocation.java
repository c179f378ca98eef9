/*
 * Reports device positions from Google's fused location provider to the callback inherited from
 * XLocation. configure turns the inherited scanSpan and locationMode into a LocationRequest, and
 * start asks the client for updates with that request. stop removes the updates, and release stops
 * them and drops both the client and the request, so later calls do nothing. Each result is
 * reported as WGS84, the same type string the Baidu location is configured for.
 */
package com.pelveren.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * google gps
 */
public class XGoogleLocation extends XLocation {

    private FusedLocationProviderClient locationClient = null;
    private LocationRequest locationRequest = null;
    private final LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationAvailability(@NonNull LocationAvailability availability) {
            super.onLocationAvailability(availability);

        }

        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            super.onLocationResult(result);

            // Only the newest location of a result is reported.
            Location location = result.getLastLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            if (callback != null) {
                callback.onResult(new Coordinate(latitude, longitude), "wgs84");
            }
        }
    };

    /**
     * Both constructors do the same work; this one only picks the Activity overload of the
     * factory.
     */
    public XGoogleLocation(@NonNull Activity activity) {

        this.locationClient = LocationServices.getFusedLocationProviderClient(activity);
        this.locationRequest = LocationRequest.create();
    }

    public XGoogleLocation(@NonNull Context context) {

        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationRequest = LocationRequest.create();
    }

    @Override
    public void configure() {

        if (this.locationRequest == null) {
            return;
        }

        // Using scanSpan for both the normal and the fastest interval keeps updates from arriving
        // faster than that span.
        this.locationRequest.setInterval(this.scanSpan);
        this.locationRequest.setFastestInterval(this.scanSpan);

        // request priority by location mode, other modes leave it unchanged
        switch (locationMode) {
            // Mode 0 maps to high accuracy, 1 to balanced power and 2 to low power, matching the
            // order of the Baidu modes.
            case 0:
                this.locationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
                break;
            case 1:
                this.locationRequest.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case 2:
                this.locationRequest.setPriority(Priority.PRIORITY_LOW_POWER);
                break;
        }
    }

    @Override
    public void release() {

        super.release();

        stop();

        this.locationClient = null;
        this.locationRequest = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {

        // The request object is handed over here, so configure has to run first for mode and
        // interval to be part of it.
        if (this.locationClient != null && this.locationRequest != null) {

            // Location permission must already be granted, because the lint check is suppressed;
            // updates arrive through the calling thread's Looper.
            this.locationClient.requestLocationUpdates(
                    this.locationRequest,
                    this.locationCallback,
                    Looper.myLooper());
        }
    }

    @Override
    public void stop() {

        if (this.locationClient == null) {
            return;
        }

        // The same callback instance is passed here, which lets the client match and remove the
        // updates begun in start.
        this.locationClient.removeLocationUpdates(this.locationCallback);
    }
}

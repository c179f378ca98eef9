/*
 * Reports device positions from the Baidu location SDK to the callback inherited from XLocation.
 * configure copies the inherited locationMode and scanSpan into a LocationClientOption and hands
 * it to the client. start registers the listener and starts the client, and stop reverses both.
 * release stops the client and drops it along with the option, so every later call returns early.
 * Results are requested as WGS84, and each accepted fix is passed on with the SDK's coordinate
 * type string.
 */
package com.pelveren.map;

import android.content.Context;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * baidu map gps location
 */
public class XBaiduLocation extends XLocation {

    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;
    /**
     * Only GPS, network, offline and cached fix types count as results; any other type is logged
     * with its numeric code and nothing reaches the callback.
     */
    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            int locType = location.getLocType();

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            if (locType == BDLocation.TypeGpsLocation ||
                    locType == BDLocation.TypeNetWorkLocation ||
                    locType == BDLocation.TypeOffLineLocation ||
                    locType == BDLocation.TypeCacheLocation) {

                if (callback != null) {
                    callback.onResult(new Coordinate(latitude, longitude), location.getCoorType());
                }

            } else {
                Logger.t(Tag.TAG).w("baidu location fail: %d", locType);
            }
        }
    };

    public XBaiduLocation(Context context) {

        // The application context is used so the client keeps no reference to an Activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationOption = new LocationClientOption();

    }

    @Override
    public void configure() {

        if (locationClient == null || locationOption == null) {
            return;
        }

        // Values 0, 1 and 2 select the high-accuracy, battery-saving and device-sensor modes; any
        // other value keeps the option's current mode.
        switch (locationMode) {
            case 0:
                this.locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            case 1:
                this.locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case 2:
                this.locationOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
        }

        this.locationOption.setCoorType("wgs84");
        this.locationOption.setScanSpan(this.scanSpan);
        this.locationOption.setIsNeedAddress(false);
        this.locationOption.setIsNeedLocationDescribe(false);
        this.locationOption.setNeedDeviceDirect(false);
        this.locationOption.setLocationNotify(true);
        this.locationOption.setIgnoreKillProcess(true);
        this.locationOption.setIsNeedLocationDescribe(false);
        this.locationOption.setIsNeedLocationPoiList(false);
        this.locationOption.SetIgnoreCacheException(false);
        this.locationOption.setOpenGps(true);
        this.locationOption.setIsNeedAltitude(false);

        // start does not pass options itself, so mode and scan span reach the client only through
        // this call.
        this.locationClient.setLocOption(locationOption);
    }

    @Override
    public void release() {

        super.release();

        stop();

        this.locationClient = null;
        this.locationOption = null;
    }

    @Override
    public void start() {

        if (this.locationClient == null) {
            return;
        }

        // The listener is registered before the client starts, and stop unregisters it after
        // stopping.
        this.locationClient.registerLocationListener(this.locationListener);
        this.locationClient.start();

    }

    @Override
    public void stop() {

        if (this.locationClient == null) {
            return;
        }

        this.locationClient.stop();
        this.locationClient.unRegisterLocationListener(this.locationListener);
    }
}

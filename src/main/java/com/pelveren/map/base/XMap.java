package com.pelveren.map.base;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.pelveren.android.base.logger.Logger;

/**
 * base of the map implementations, driven by XMapView's lifecycle
 */
public abstract class XMap implements IXMap {

    protected IXMap.OnMapReadyCallback mapReadyCallback;

    public XMap(IXMap.OnMapReadyCallback callback) {
        this.mapReadyCallback = callback;
    }

    /**
     * Sets up the map SDKs. Baidu's SDK may only run once the user has agreed to the privacy
     * policy, so this is called only after that consent.
     */
    public static void initialize(Context context) {

        Context appContext = context.getApplicationContext();
        SDKInitializer.setAgreePrivacy(appContext, true);
        SDKInitializer.initialize(appContext);
        LocationClient.setAgreePrivacy(true);
        Logger.t(Tag.TAG).d("map sdk initialized");
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public void onDestroy() {
        this.mapReadyCallback = null;
    }
}

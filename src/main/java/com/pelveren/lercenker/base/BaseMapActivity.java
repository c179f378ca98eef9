/*
 * Hosts one map fragment, Baidu or Google, inside a container view and forwards marker, polyline,
 * visibility and centre calls to it through IXMap. initMapFragment records the container; its
 * four-argument form also records a location callback, which turns location on. configureMap then
 * swaps the fragment when the map type changes. With location on, start follows onStart and
 * permission, stop follows onStop and each fragment swap, and release follows onDestroy.
 */
package com.pelveren.lercenker.base;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.PermissionUtil;
import com.pelveren.lercenker.main.view.BaiduMapFragment;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XMarker;

import java.util.List;

public abstract class BaseMapActivity<V,P extends AbsPresenter<V>> extends BaseConnectableActivity<V,P> {

    public static final int MAP_TYPE_BAIDU = 0;
    public static final int MAP_TYPE_GOOGLE = 1;
    /**
     * 地图事件
     */
    public interface MapEvent {

        /**
         * 初始化地图视图
         */
        int INIT_MAP_FRAG = 0;

        /**
         * 初始化地图角标
         */
        int INIT_MAP_MARKERS = 1;

        /**
         * 升级角标
         */
        int UPGRADE_MARKERS = 2;
    }

    private int mMapContainerId; // 地图层父视图
    private IXLocation.XLocationCallback mLocationCallback;
    private boolean mUseLocation = false; // 是否使用定位

    /**
     * Indexed by map type: entry 0 for MAP_TYPE_BAIDU and entry 1 for MAP_TYPE_GOOGLE.
     */
    public final int[] MAP_TEXT_RESOURCES = {R.string.video_playback_map_baidu,R.string.video_playback_map_google};

    /**
     * -1 matches no type, so the first configureMap call always builds a fragment.
     */
    public int mCurrentMapType = -1;
    public Fragment mMapFragment = null;

    /**
     * Null coordinates return null with no marker; otherwise mMapFragment must already exist,
     * because it is cast and used without a check.
     */
    public XMarker addMarker(Double latitude, Double longitude, int markerRes) {
        if ((latitude == null) || (longitude == null)) {
            return null;
        }
        return (XMarker) ((IXMap) mMapFragment).addMarker(latitude, longitude, markerRes);
    }

    public void configureMap(Context context, int mapBuilt) {

        // Asking for the current type does nothing, even when initMapFragment has just set a new
        // container or callback.
        if (mCurrentMapType == mapBuilt) {
            return;
        }

        // Set before building, so an unknown type is stored too and leaves mMapFragment null; a
        // later call with the same unknown value returns early.
        mCurrentMapType = mapBuilt;

        // 清理已有视图
        if (mMapFragment != null) {
            if (mUseLocation) {
                ((IXLocation) mMapFragment).stop();
            }
            getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
            mMapFragment = null;
        }

        // 创建新的视图
        if (mapBuilt == MAP_TYPE_BAIDU) {
            // 百度地图
            if (mUseLocation) {
                mMapFragment = new BaiduMapFragment(context, onMapReadyCallback, mLocationCallback);
            } else {
                mMapFragment = new BaiduMapFragment(onMapReadyCallback);
            }
        } else if (mapBuilt == MAP_TYPE_GOOGLE) {
            // Google地图
            if (mUseLocation) {
                mMapFragment = new GoogleMapFragment(context, onMapReadyCallback, mLocationCallback);
            } else {
                mMapFragment = new GoogleMapFragment(onMapReadyCallback);
            }

        }

        // Added only when a fragment was built; mMapContainerId must have been set by
        // initMapFragment beforehand.
        if (mMapFragment != null) {
            getSupportFragmentManager().beginTransaction().add(mMapContainerId, mMapFragment).commit();
            if (mUseLocation) {
                // 开始配置定位客户端
                ((IXLocation) mMapFragment).configure();
                // startLocation checks the location permission, so location may stay off until it
                // is called again after the grant.
                startLocation();
            }
        }
    }

    public IXOverlay drawPolyline(List<Double> latitudes, List<Double> longitude) {

        if (latitudes.isEmpty() || longitude.isEmpty())
            return null;

        // Both lists need at least two points: for example, sizes 1 and 5 return null. Otherwise
        // the line is drawn 6 wide in green.
        if (latitudes.size() <= 1 || longitude.size() <= 1) {

            return null;
        }

        // 绘制线条，至少需要两个点
        if (mMapFragment != null) {
            return ((IXMap) mMapFragment).drawPolyline(latitudes, longitude, 6, Color.GREEN);
        }
        return null;
    }

    public void initMapFragment(Context context, int mapBuilt, int mapContainerRes) {
        mMapContainerId = mapContainerRes;
        configureMap(context, mapBuilt);
    }

    public void initMapFragment(Context context, int mapBuilt, int mapContainerRes , IXLocation.XLocationCallback locationCallback) {
        mMapContainerId = mapContainerRes;
        mLocationCallback = locationCallback;
        mUseLocation = true;
        // mUseLocation is never set back to false, so once this form is used, location stays on
        // for this activity.
        configureMap(context, mapBuilt);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only with location on; a map without location releases nothing here.
        if(mUseLocation && mMapFragment != null) {
            // 释放地图服务
            ((IXLocation) mMapFragment).release();
        }
    }

    protected void onMapReadyCallback(){

    }

    /**
     * A field initializer, so it exists before any configureMap call hands it to a new fragment;
     * it forwards map-ready to the overridable onMapReadyCallback().
     */
    private IXMap.OnMapReadyCallback onMapReadyCallback = this::onMapReadyCallback;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so location resumes after onStop stopped it.
        startLocation();
    }

    /**
     * Starts location once the permission is there; call it again when the permission is granted.
     */
    public void startLocation() {
        if (mUseLocation && mMapFragment != null && PermissionUtil.hasLocationPermission(this)) {
            ((IXLocation) mMapFragment).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mUseLocation && mMapFragment != null) {
            ((IXLocation) mMapFragment).stop();
        }
    }

    /**
     * 隐藏地图
     */
    public void setMapInvisible(boolean invisible) {
        if (mMapFragment == null) {
            return;
        }
        ((IXMap) mMapFragment).setMapInvisible(invisible);
    }


    /**
     * 设置当前地图屏幕显示中心为指定经纬度
     */
    public void setMapStatus(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return;
        }
        if (mMapFragment != null) {
            ((IXMap) mMapFragment).setMapStatus(latitude , longitude);
        }
    }

}

// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi, not served): an icon by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResourceId() {
        return resId;
    }
}

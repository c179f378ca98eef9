// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi, not served).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}

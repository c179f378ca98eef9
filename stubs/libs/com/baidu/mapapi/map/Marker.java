// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi, not served): an icon at a position,
// turned counter-clockwise by its rotation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private LatLng position;
    private float rotate;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}

/*
 * Wraps a Baidu map marker so it can be moved with GPS coordinates. move converts the point
 * through a per-marker CoordinateConverter set up for GPS input, turns the marker by the
 * computeAngle result between its old and new positions, and then places it. remove detaches the
 * marker and drops the handle, after which both calls only log a warning.
 */
package com.pelveren.map;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMarker;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

final class BaiduMarker extends XMarker {

    private Marker marker;
    private CoordinateConverter coordinateConverter;

    public BaiduMarker(Marker marker) {

        this.marker = marker;
        this.coordinateConverter = new CoordinateConverter();
        this.coordinateConverter.from(CoordinateConverter.CoordType.GPS);
    }

    @Override
    public void move(double latitude, double longitude) {

        if (this.marker == null) {
            Logger.t(Tag.TAG).w("Baidu map marker may have freed");
            return;
        }

        LatLng latLng = new LatLng(latitude, longitude);
        // coord must be set before convert, because the converter holds the input between the two
        // calls.
        this.coordinateConverter.coord(latLng);
        LatLng targetLatLng = this.coordinateConverter.convert();

        // show rotate
        double angle = computeAngle(new double[]{this.marker.getPosition().latitude,
                        marker.getPosition().longitude},
                new double[]{targetLatLng.latitude, targetLatLng.longitude});

        // Rotation is set before setPosition because computeAngle reads the marker's current
        // position; moving first would compare the target with itself.
        this.marker.setRotate((float) angle);

        this.marker.setPosition(new LatLng(targetLatLng.latitude, targetLatLng.longitude));
    }

    @Override
    public void remove() {

        if (this.marker == null) {
            Logger.t(Tag.TAG).w("Baidu map marker may have freed");
            return;
        }

        this.marker.remove();
        this.marker = null;
    }
}

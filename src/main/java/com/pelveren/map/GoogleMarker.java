/*
 * Wraps a Google map marker. move converts incoming WGS84 points to GCJ02 when ConverUtil places
 * them within China, rotates the marker toward the new point using computeAngle against its
 * current position, and then moves it. remove detaches the marker and nulls the handle, so later
 * calls only log a warning.
 */
package com.pelveren.map;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class GoogleMarker extends XMarker {

    private Marker marker;

    public GoogleMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double latitude, double longitude) {

        if (this.marker == null) {
            Logger.t(Tag.TAG).w("Google map marker may have freed");
            return;
        }

        // Uses the same conversion rule as XGoogleMap, so a moved marker lines up with markers and
        // polylines drawn there.
        Coordinate coordinate = convertCoordinate(latitude, longitude);

        // show rotate
        double angle = computeAngle(new double[]{this.marker.getPosition().latitude,
                        marker.getPosition().longitude},
                new double[]{coordinate.getLatitude(), coordinate.getLongitude()});

        // The angle is mirrored before use, so an angle of 30 becomes a rotation of 330 and 0
        // becomes 360.
        this.marker.setRotation((float) (360.0d - angle));

        this.marker.setPosition(new LatLng(coordinate.getLatitude(),
                coordinate.getLongitude()));
    }

    @Override
    public void remove() {

        if (this.marker == null) {
            Logger.t(Tag.TAG).w("Google map marker may have freed");
            return;
        }

        this.marker.remove();
        this.marker = null;
    }

    /**
     * convert the coordinate when it lies within China
     */
    private Coordinate convertCoordinate(double latitude, double longitude) {

        boolean inChina = ConverUtil.withInChina(latitude, longitude);

        Coordinate coordinate;
        if (inChina) {
            coordinate = ConverUtil.transform(ConverUtil.WGS84, ConverUtil.GCJ02, latitude, longitude);
        } else {
            // Outside that area the values pass through untouched.
            coordinate = new Coordinate(latitude, longitude);
        }

        return coordinate;
    }
}

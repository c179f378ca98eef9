/*
 * Handle to a marker already placed on the map: it can be moved to a new position or removed.
 */
package com.pelveren.map.base;

public interface IXMarker {

    void move(double latitude, double longitude);

    void remove();
}

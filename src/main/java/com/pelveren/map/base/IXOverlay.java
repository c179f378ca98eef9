/*
 * Handle to something drawn on the map, such as a polyline, that can be taken off again.
 */
package com.pelveren.map.base;

public interface IXOverlay {

    void remove();
}

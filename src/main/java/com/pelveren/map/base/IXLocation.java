package com.pelveren.map.base;

import com.pelveren.map.util.Coordinate;

/**
 * phone location source
 */
public interface IXLocation {

    interface XLocationCallback {
        /**
         * @param coordType "wgs84", "gcj02" or "bd09ll"
         */
        void onResult(Coordinate coordinate, String coordType);
    }

    void configure();

    void start();

    void stop();

    void release();
}

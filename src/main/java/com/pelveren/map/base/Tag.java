package com.pelveren.map.base;

/**
 * log tag of the map layer
 */
public final class Tag {

    public static final String TAG = "XMap";

    private Tag() {
    }
}

package com.pelveren.xplayer;

/**
 * Told when the screen turns to landscape or portrait.
 */
public interface IOrientationChanged {
    void onLandscapeOrientation();

    void onPortraitOrientation();
}

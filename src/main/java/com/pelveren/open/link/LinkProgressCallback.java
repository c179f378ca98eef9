package com.pelveren.open.link;

/**
 * Progress of a transfer to the camera, posted by Link.postProgressMessageFromNative.
 * ConnectionActivity reads p as the total size and tp as the bytes sent.
 */
public interface LinkProgressCallback {
    void onProgress(double c, double tc, double p, double tp);
}

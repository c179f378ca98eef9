package com.pelveren.open.android.sr;

/**
 * Gives one frame per second of a video to a listener, on a worker thread.
 */
public interface FrameExtractor {
    void getFrame(String videoPath, FrameListener listener);

    void cancel();
}

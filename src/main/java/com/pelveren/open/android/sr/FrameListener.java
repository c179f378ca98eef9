package com.pelveren.open.android.sr;

import android.graphics.Bitmap;

/**
 * Called on the extractor's worker thread, once per second of video.
 */
public interface FrameListener {
    void onAvailable(Bitmap bitmap);
}

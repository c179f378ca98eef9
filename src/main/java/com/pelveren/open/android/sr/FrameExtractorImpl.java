/*
 * Pulls one frame per second from a video file on a background task and hands each frame, shrunk
 * to a quarter of its width and half its height, to a FrameListener. getFrame and cancel are
 * synchronized and share the retriever and extracting fields. getFrame sets both fields, and the
 * retriever is cleared either by cancel or by the task once it finishes with the retriever it
 * started on.
 */
package com.pelveren.open.android.sr;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import unnamed.FileTool;
import unnamed.TaskExecutor;

class FrameExtractorImpl implements FrameExtractor {
    private static final String tag = "FrameExtractor";
    private volatile MediaMetadataRetriever retriever = null;
    private volatile boolean extracting = false;

    @Override
    public synchronized void cancel() {
        if (retriever != null) {
            release(retriever);
            retriever = null;
        }
        TaskExecutor.cancelAll(tag, true);
        extracting = false;
    }

    @Override
    public synchronized void getFrame(String videoPath, final FrameListener listener) {
        if (!FileTool.exists(videoPath) || listener == null) {
            // invalid parameter
            return;
        }

        // Only one extraction runs at a time; the flag stays set until the task ends, setup fails
        // or cancel runs, and calls made meanwhile return without effect.
        if (extracting) {
            return;
        }
        extracting = true;

        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            // not a video the retriever can read
            release(retriever);
            retriever = null;
            extracting = false;
            return;
        }

        // The duration comes back as text in milliseconds; if it is empty the file has no readable
        // duration, so no task is started and the state is reset.
        final String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (TextUtils.isEmpty(durationText)) {
            release(retriever);
            retriever = null;
            extracting = false;
            return;
        }

        TaskExecutor.execute(new TaskExecutor.Task(tag, 0, "") {
            @Override
            public void execute() {
                long duration = Long.parseLong(durationText);
                // cancel() releases and clears the field: work on a local and stop once it is gone
                MediaMetadataRetriever local = retriever;
                // time counts milliseconds in one-second steps, while getFrameAtTime takes
                // microseconds, hence time * 1000; a 3500 ms video yields requests at 0, 1000,
                // 2000 and 3000 ms. The loop also ends as soon as cancel swaps out the retriever.
                for (long time = 0; time < duration && local != null && retriever == local; time += 1000) {
                    Bitmap bitmap;
                    try {
                        bitmap = local.getFrameAtTime(time * 1000);
                    } catch (RuntimeException e) {
                        break;
                    }
                    if (bitmap == null) {
                        continue;
                    }
                    // A 1920x1080 frame becomes 480x540; Math.max keeps each side at least 1 pixel
                    // for very small frames.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4), Math.max(1, bitmap.getHeight() / 2), false);
                    bitmap.recycle();
                    listener.onAvailable(scaled);
                }

                // under the lock, so a cancel and a new getFrame cannot come between check and clear
                synchronized (FrameExtractorImpl.this) {
                    if (local != null && retriever == local) {
                        release(local);
                        retriever = null;
                        extracting = false;
                    }
                }
            }
        });
    }

    // release() declares IOException (AutoCloseable) on newer platforms
    private static void release(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (Exception ignored) {
        }
    }
}

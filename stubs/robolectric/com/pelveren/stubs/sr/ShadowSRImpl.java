// Stand-in for the native adsesr renderer behind com.pelveren.open.android.sr.SRImpl. prepare
// reads the input's size, frame rate and length and posts PREPARED (or ERROR) through SRImpl's
// own postEventFromNative; start runs on its own thread: for each output frame it asks the app
// for the overlay through SRImpl's getBitmap(pts in µs), lays it over the frame, then writes the
// cut file and posts COMPLETED. stop ends a run without COMPLETED. Frames aren't decoded or
// encoded (no codec here): the overlay goes over a black frame, and the last one is kept; the
// file written is the plain cut (SrMedia.writeCut), without the overlays.
package com.pelveren.stubs.sr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelveren.open.android.sr.SR;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

@Implements(className = "com.pelveren.open.android.sr.SRImpl")
public class ShadowSRImpl {
    /** The last run that wrote its file, as a decoder-less renderer can show it. */
    public static final class Run {
        public final String output;
        public final int frames;
        public final int overlays;
        public final Bitmap lastFrame;

        Run(String output, int frames, int overlays, Bitmap lastFrame) {
            this.output = output;
            this.frames = frames;
            this.overlays = overlays;
            this.lastFrame = lastFrame;
        }
    }

    private static volatile Run sLastRun;

    private WeakReference<?> mRef;
    private String mInput;
    private String mOutput;
    private long mStart;
    private long mEnd = Long.MAX_VALUE;
    private volatile SrMedia.Info mInfo;
    private volatile float mProgress;
    private volatile int mGeneration;

    public static Run lastRun() {
        return sLastRun;
    }

    @Implementation
    protected void n_setup(WeakReference<?> weakThiz) {
        mRef = weakThiz;
    }

    @Implementation
    protected void n_set_input(String inputFile) {
        mInput = inputFile;
    }

    @Implementation
    protected void n_set_output(String outputFile) {
        mOutput = outputFile;
    }

    @Implementation
    protected void n_set_range(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    @Implementation
    protected void n_prepare() {
        mGeneration++;
        mProgress = 0;
        SrMedia.Info info = mInput == null ? null : SrMedia.probe(mInput);
        if (info == null || mOutput == null || info.fps < 1) {
            mInfo = null;
            post(SR.EVENT_SR_ERROR);
            return;
        }
        mInfo = info;
        post(SR.EVENT_SR_PREPARED);
    }

    @Implementation
    protected void n_start() {
        SrMedia.Info info = mInfo;
        if (info == null) {
            post(SR.EVENT_SR_ERROR);
            return;
        }
        int generation = ++mGeneration;
        Thread worker = new Thread(() -> render(info, generation), "adsesr-render");
        worker.setDaemon(true);
        worker.start();
    }

    private void render(SrMedia.Info info, int generation) {
        try {
            long start = Math.max(0, mStart);
            long end = Math.min(mEnd, info.durationMs);
            if (end <= start) {
                post(SR.EVENT_SR_ERROR);
                return;
            }
            int frames = (int) Math.max(1, (end - start) * info.fps / 1000);
            Bitmap frame = Bitmap.createBitmap(info.width, info.height, Bitmap.Config.ARGB_8888);
            Bitmap overlay = Bitmap.createBitmap(info.width, info.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            int overlays = 0;
            for (int i = 0; i < frames; i++) {
                if (generation != mGeneration) {
                    return;
                }
                mProgress = i * 100f / frames;
                long ptsUs = Math.round(i * 1_000_000d / info.fps);
                ByteBuffer buffer = requestBitmap(ptsUs);
                canvas.drawColor(Color.BLACK);
                if (buffer != null && buffer.capacity() >= info.width * info.height * 4) {
                    buffer.rewind();
                    overlay.copyPixelsFromBuffer(buffer);
                    canvas.drawBitmap(overlay, 0, 0, null);
                    overlays++;
                }
            }
            if (generation != mGeneration) {
                return;
            }
            if (!SrMedia.writeCut(mInput, mOutput, start, end)) {
                post(SR.EVENT_SR_ERROR);
                return;
            }
            mProgress = 100;
            sLastRun = new Run(mOutput, frames, overlays, frame);
            if (generation == mGeneration) {
                post(SR.EVENT_SR_COMPLETED);
            }
        } catch (Throwable t) {
            if (generation == mGeneration) {
                post(SR.EVENT_SR_ERROR);
            }
        }
    }

    @Implementation
    protected void n_stop() {
        mGeneration++;
    }

    @Implementation
    protected void n_release() {
        mGeneration++;
        mInfo = null;
        mRef = null;
    }

    @Implementation
    protected float n_get_fps() {
        SrMedia.Info info = mInfo;
        return info == null ? 0 : info.fps;
    }

    @Implementation
    protected float n_get_progress() {
        return mProgress;
    }

    @Implementation
    protected int n_get_video_width() {
        SrMedia.Info info = mInfo;
        return info == null ? 0 : info.width;
    }

    @Implementation
    protected int n_get_video_height() {
        SrMedia.Info info = mInfo;
        return info == null ? 0 : info.height;
    }

    /** SRImpl.getBitmap(long) on the worker, as the native side calls it. */
    private ByteBuffer requestBitmap(long ptsUs) throws Exception {
        Object sr = mRef == null ? null : mRef.get();
        if (sr == null) {
            return null;
        }
        Method m = sr.getClass().getDeclaredMethod("getBitmap", long.class);
        m.setAccessible(true);
        return (ByteBuffer) m.invoke(sr, ptsUs);
    }

    /** SRImpl.postEventFromNative(ref, event, 0, 0, null). */
    private void post(int event) {
        WeakReference<?> ref = mRef;
        if (ref == null || ref.get() == null) {
            return;
        }
        try {
            Method m = ref.get().getClass().getDeclaredMethod("postEventFromNative", WeakReference.class,
                    int.class, int.class, int.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, ref, event, 0, 0, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

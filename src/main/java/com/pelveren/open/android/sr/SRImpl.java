/*
 * Binds the SR interface to native methods and carries native events back to Java listeners. The
 * constructor registers a weak reference with native code, and native code reports events through
 * postEventFromNative. That method posts them to an EventHandler on the constructing thread's
 * looper, or on the main looper if that thread has none, so listeners run on that looper's thread.
 * Native code can also ask for frame data through getBitmap, which defers to the bitmap request
 * listener. release shuts down the native side first, then drops pending messages and all
 * listeners.
 */
package com.pelveren.open.android.sr;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

final class SRImpl implements SR {
    private static final String tag = "SRImpl";

    private native void n_setup(WeakReference<SRImpl> weakThiz);
    private native void n_prepare();
    private native void n_start();
    private native void n_stop();
    private native void n_release();
    private native void n_set_input(String inputFile);
    private native void n_set_output(String outputFile);
    private native void n_set_range(long start, long end);
    private native float n_get_fps();
    private native float n_get_progress();
    private native int n_get_video_width();
    private native int n_get_video_height();

    private long mNativeContext;

    /**
     * The field is copied to a local first, so a listener cleared between the null check and the
     * call cannot cause a NullPointerException; the method returns null when no listener is set.
     */
    private ByteBuffer getBitmap(long timestamp) {
        OnBitmapRequestListener listener = bitmapRequestListener;
        if (listener != null) {
            return listener.onBitmapRequest(timestamp);
        }
        return null;
    }

    /**
     * Because only a weak reference is held, this object can be garbage-collected while native
     * code still has the reference; events that arrive after collection, or after release has
     * cleared the handler, are dropped.
     */
    private static void postEventFromNative(WeakReference<SRImpl> ref, int event, int arg1, int arg2, Object obj) {
        SRImpl sr = ref.get();
        if (sr == null) {
            return;
        }
        if (sr.handler != null) {
            Message message = sr.handler.obtainMessage(event, arg1, arg2, obj);
            sr.handler.sendMessage(message);
        }
    }

    /**
     * The buffer must hold at least width * height * 4 bytes of ARGB_8888 pixels, for example 16
     * bytes for a 2x2 frame, or copyPixelsFromBuffer throws. The stream is closed in finally
     * whether or not compression succeeds.
     */
    private static void saveBitmap(ByteBuffer buffer, int width, int height) {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream("/sdcard/Download/frame.png"));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class EventHandler extends Handler {
        private SRImpl sr;

        public EventHandler(Looper looper, SRImpl sr) {
            super(looper);
            this.sr = sr;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SR_ERROR:
                    // Every error reaches the listener with code 0; no case reads the message's
                    // arg1, arg2 or obj.
                    if (sr.errorListener != null) {
                        sr.errorListener.onError(sr, 0);
                    }
                    break;
                case EVENT_SR_PREPARED:
                    if (sr.preparedListener != null) {
                        sr.preparedListener.onPrepared(sr);
                    }
                    break;
                case EVENT_SR_COMPLETED:
                    if (sr.completeListener != null) {
                        sr.completeListener.onComplete(sr);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private EventHandler handler = null;
    private OnErrorListener errorListener = null;
    private OnPreparedListener preparedListener = null;
    private OnCompleteListener completeListener = null;
    private OnBitmapRequestListener bitmapRequestListener = null;

    public SRImpl() {
        // The calling thread's looper comes first, so callbacks return to the thread that created
        // the object; a worker thread without a looper falls back to the main thread.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new EventHandler(looper, this);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                handler = new EventHandler(looper, this);
            }
        }
        n_setup(new WeakReference<>(this));
    }

    @Override
    public void prepare() {
        n_prepare();
    }

    @Override
    public void start() {
        n_start();
    }

    @Override
    public void stop() {
        n_stop();
    }

    @Override
    public void release() {
        // The native release comes first; removing queued messages afterwards keeps events already
        // posted from reaching listeners, and the null handler makes postEventFromNative drop
        // anything that arrives later.
        n_release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        errorListener = null;
        preparedListener = null;
        completeListener = null;
        bitmapRequestListener = null;
    }

    @Override
    public void setInput(String inputFile) {
        n_set_input(inputFile);
    }

    @Override
    public void setOutput(String outputFile) {
        n_set_output(outputFile);
    }

    @Override
    public float getFPS() {
        return n_get_fps();
    }

    @Override
    public float getProgress() {
        return n_get_progress();
    }

    @Override
    public int getVideoWidth() {
        return n_get_video_width();
    }

    @Override
    public int getVideoHeight() {
        return n_get_video_height();
    }

    @Override
    public void setRange(long start, long end) {
        n_set_range(start, end);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void setOnBitmapRequestListener(OnBitmapRequestListener listener) {
        bitmapRequestListener = listener;
    }
}

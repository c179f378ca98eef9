package com.pelveren.open.android.sr;

import java.nio.ByteBuffer;

/**
 * Declares the control surface of a native-backed video processor: input, output and range setup,
 * a prepare, start, stop and release lifecycle, progress and size queries, and listener hooks. The
 * event codes are the message what values that SRImpl's handler maps to the error, prepared and
 * completed listeners.
 */
public interface SR {
    int EVENT_SR_ERROR = 100;
    int EVENT_SR_PREPARED = 200;
    int EVENT_SR_COMPLETED = 300;

    void prepare();

    void start();

    void stop();

    void release();

    void setInput(String inputFile);

    void setOutput(String outputFile);

    float getFPS();

    float getProgress();

    int getVideoWidth();

    int getVideoHeight();

    void setRange(long start, long end);

    interface OnErrorListener {
        void onError(SR sr, int errorCode);
    }

    interface OnPreparedListener {
        void onPrepared(SR sr);
    }

    interface OnCompleteListener {
        void onComplete(SR sr);
    }

    interface OnBitmapRequestListener {
        ByteBuffer onBitmapRequest(long timestamp);
    }

    void setOnErrorListener(OnErrorListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompleteListener(OnCompleteListener listener);

    void setOnBitmapRequestListener(OnBitmapRequestListener listener);
}

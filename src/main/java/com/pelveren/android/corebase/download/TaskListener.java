package com.pelveren.android.corebase.download;

/**
 * Callbacks of one download {@link Task}, delivered on the main thread.
 */
public interface TaskListener {
    void onStart();

    /**
     * @param total bytes of the whole file, or -1 when the server does not say
     */
    void onProgress(long current, long total);

    void onPause();

    void onCancel();

    void onSuccess();

    void onFailure(Throwable throwable);
}

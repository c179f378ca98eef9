/*
 * Checks the input and output paths and passes them to a native trimmer. trim cuts a given range,
 * and convert runs the same native trim over a fixed range starting at 0.
 */
package com.pelveren.open.android.sr;

import android.text.TextUtils;

import unnamed.FileTool;

final class TrimImpl implements Trim {
    private static final String tag = "TrimImpl";

    private native void n_setup();
    private native void n_set_input(String inputFile);
    private native void n_set_output(String outputFile);
    private native int n_trim(long start, long end);
    private native void n_release();

    private long mNativeContext;

    public TrimImpl() {
        n_setup();
    }

    @Override
    public int convert() {
        return n_trim(0, 100000000);
    }

    @Override
    public void release() {
        n_release();
    }

    @Override
    public boolean setInputOutput(String inputFile, String outputFile) {
        // The checks run in order, and any failure returns false before a native call is made, so
        // paths set earlier stay in place. The extension tests are plain suffix matches: in.AVI
        // and out.mts are both refused.
        if (TextUtils.isEmpty(inputFile) || TextUtils.isEmpty(outputFile)) {
            return false;
        }

        if (!inputFile.contains(".") || !outputFile.contains(".")) {
            return false;
        }

        if (inputFile.toLowerCase().endsWith("avi")) {
            return false;
        }

        if (outputFile.toLowerCase().endsWith("avi")
                || outputFile.toLowerCase().endsWith("ts")) {
            return false;
        }

        if (!FileTool.exists(inputFile)) {
            return false;
        }

        FileTool.prepare(outputFile);

        n_set_input(inputFile);
        n_set_output(outputFile);

        return true;
    }

    @Override
    public int trim(long start, long end) {
        return n_trim(start, end);
    }
}

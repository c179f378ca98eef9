package com.pelveren.open.android.sr;

/**
 * Cuts a window of a video into a new file, or re-muxes a whole .ts file (convert).
 */
public interface Trim {
    /**
     * @return false when a path is empty, the input is missing or .avi, or the output is .ts/.avi
     */
    boolean setInputOutput(String inputFile, String outputFile);

    /**
     * @return 0 on success
     */
    int trim(long startMs, long endMs);

    /**
     * @return 0 on success
     */
    int convert();

    void release();
}

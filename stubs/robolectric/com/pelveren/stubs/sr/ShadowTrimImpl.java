// Stand-in for the native adsesr library behind com.pelveren.open.android.sr.TrimImpl: keeps
// the paths it is given and cuts synchronously (SrMedia.writeCut), returning 0 on success.
package com.pelveren.stubs.sr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.pelveren.open.android.sr.TrimImpl")
public class ShadowTrimImpl {
    private String mInput;
    private String mOutput;
    private boolean mReleased;

    @Implementation
    protected void n_setup() {
        mReleased = false;
    }

    @Implementation
    protected void n_set_input(String inputFile) {
        mInput = inputFile;
    }

    @Implementation
    protected void n_set_output(String outputFile) {
        mOutput = outputFile;
    }

    /**
     * Cuts [start, end] ms; end is clamped to the length (convert passes 100000000).
     */
    @Implementation
    protected int n_trim(long start, long end) {
        if (mReleased || mInput == null || mOutput == null || start < 0 || end <= start) {
            return -1;
        }
        SrMedia.Info info = SrMedia.probe(mInput);
        if (info != null) {
            end = Math.min(end, info.durationMs);
            if (start >= end) {
                return -1;
            }
        }
        return SrMedia.writeCut(mInput, mOutput, start, end) ? 0 : -2;
    }

    @Implementation
    protected void n_release() {
        mReleased = true;
    }
}

package com.pelveren.android.corebase.share;

/**
 * Log tag of the share helpers.
 */
final class Tag {
    static final String TAG = "XShare";

    private Tag() {
    }
}

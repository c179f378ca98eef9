package com.pelveren.open.android.client;

import android.content.Context;

/**
 * Client bootstrap of the camera SDK, run once from Link.init. The vendor's client does its own
 * set-up here; this app needs nothing of it beyond the call, so it does no work.
 */
public final class ADSEClient {

    private ADSEClient() {
    }

    public static void initialize(Context context) {
    }
}

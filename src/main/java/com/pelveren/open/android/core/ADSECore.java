package com.pelveren.open.android.core;

/**
 * Core switch of the camera SDK, called by HomeActivity once the user has agreed to the privacy
 * policy. The vendor's core starts its consent-bound work here; this app needs none of it, so it
 * does no work.
 */
public final class ADSECore {

    private ADSECore() {
    }

    public static void initializeOnUserProtocolAgreed() {
    }
}

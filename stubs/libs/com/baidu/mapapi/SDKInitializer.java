// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi, not served): the SDK works only
// after the app has passed on the user's privacy consent and initialised it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean agreed;
    private static boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context context) {
        if (!agreed) {
            throw new IllegalStateException("Baidu map SDK: privacy consent not given");
        }
        initialized = true;
    }

    /** MapView refuses to work before initialize. */
    public static boolean isInitialized() {
        return initialized;
    }
}

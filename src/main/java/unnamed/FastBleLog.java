/*
 * Static logging front end that writes to android.util.Log under one tag at debug, info, warn and
 * error levels. Each method drops the message when the public enabled switch is false or the
 * message is null.
 */
package unnamed;

import android.util.Log;

public final class FastBleLog {
    private static final String TAG = "FastBle";
    public static boolean enabled = true;

    public static void debug(String s) {
        if (!enabled || s == null) {
            return;
        }
        Log.d(TAG, s);
    }

    public static void error(String s) {
        if (!enabled || s == null) {
            return;
        }
        Log.e(TAG, s);
    }

    public static void info(String s) {
        if (!enabled || s == null) {
            return;
        }
        Log.i(TAG, s);
    }

    public static void warn(String s) {
        if (!enabled || s == null) {
            return;
        }
        Log.w(TAG, s);
    }
}

/*
 * Gives WebView a separate data directory suffix on Android 9 and later when the calling process
 * is not the app's main process, and does this at most once per process. The set-up is guarded by
 * a synchronized static flag.
 */
package com.pelveren.lercenker.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.pelveren.android.base.logger.Logger;

/**
 * WebView set-up, run only once the privacy policy has been accepted.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";
    private static boolean sInitialized;

    /**
     * A process other than the main one gets its own WebView data folder, as Android 9+ requires.
     */
    public static synchronized void initWebView(Context context) {
        if (sInitialized) {
            return;
        }
        // The flag is set before the work, so later calls return at once even when the suffix
        // could not be set.
        sInitialized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // The main process is named after the package and keeps the default directory; a
            // process whose name is not found is skipped as well.
            if (processName != null && !context.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                    // setDataDirectorySuffix throws this when WebView was already used in this
                    // process; the error is logged and set-up still counts as done.
                    Logger.t(TAG).w("initWebView: %s", e.getMessage());
                }
            }
        }
        Logger.t(TAG).d("initWebView");
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        // The current process is found by matching its pid against the list of running app
        // processes.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }
}

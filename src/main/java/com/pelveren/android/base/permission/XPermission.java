/*
 * Checks which requested permissions are missing and asks only for those through a one-time
 * registration in the activity's result registry. The answer, merged with the permissions already
 * held, goes to dispatch. dispatch sorts the denials into ones that may be asked again and ones
 * refused for good, then calls the callback.
 */
package com.pelveren.android.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permission requests through the activity's result registry (the system dialog).
 */
public final class XPermission {

    /**
     * Gives each request its own registry key, so overlapping requests do not replace each other's
     * registration.
     */
    private static final AtomicInteger sNextKey = new AtomicInteger();

    private XPermission() {
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, onResult(true, ...)
     * comes at once.
     */
    public static void requestPermission(FragmentActivity activity, RequestCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Every requested permission is reported as granted, with an empty denied list.
            callback.onResult(true, toList(permissions), new ArrayList<>());
            return;
        }
        String key = "xpermission_" + sNextKey.incrementAndGet();
        // A one-element array lets the result lambda reach the launcher that register is still
        // creating, since a lambda can only capture effectively final locals.
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // Unregistering first lets each key answer once and keeps the registry from
                    // holding the callback after the answer.
                    holder[0].unregister();
                    dispatch(activity, callback, permissions, result);
                });
        // Only the missing permissions go to the system dialog, so the result map lacks the ones
        // already granted.
        holder[0].launch(missing.toArray(new String[0]));
    }

    private static void dispatch(FragmentActivity activity, RequestCallback callback, String[] permissions,
                                 Map<String, Boolean> result) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            // Asked ones by their answer, the others were granted before.
            Boolean answer = result.get(p);
            // A permission absent from the result map is judged by its current state.
            if (answer == null ? isGranted(activity, p) : answer) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (!denied.isEmpty()) {
            List<String> explainable = new ArrayList<>();
            List<String> forever = new ArrayList<>();
            for (String p : denied) {
                // True means the system still allows asking again. False after a denial is treated
                // as refused for good.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    explainable.add(p);
                } else {
                    forever.add(p);
                }
            }
            // When both kinds are present, only onExplainReason is called and the refused-for-good
            // list is not reported.
            if (!explainable.isEmpty()) {
                callback.onExplainReason(explainable);
            } else {
                callback.onForwardToSettings(forever);
            }
        }
        // allGranted is true only when no permission ended up denied.
        callback.onResult(denied.isEmpty(), granted, denied);
    }

    private static List<String> toList(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            list.add(p);
        }
        return list;
    }
}

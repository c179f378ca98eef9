/*
 * Reports whether storage and location permissions are held, and lists the location permissions to
 * request. Storage counts as granted only when every permission ManifestPermission returns for
 * this SDK level is granted, apart from the user-selected media one.
 */
package com.pelveren.lercenker.common.util;

import android.Manifest;
import android.content.Context;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.XPermission;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Full media/storage access for this SDK level (partial user-selected access does not count).
     */
    public static boolean hasStoragePermission(Context context) {
        // An empty permission list never reaches the false branch, so it yields true.
        for (String p : ManifestPermission.getStoragePermissions()) {
            if (ManifestPermission.READ_MEDIA_VISUAL_USER_SELECTED.equals(p)) {
                continue;
            }
            if (!XPermission.isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked, though getLocationPermissions requests both fine and
        // coarse.
        return XPermission.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}

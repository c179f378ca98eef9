package com.pelveren.android.base.permission;

import android.Manifest;
import android.os.Build;

/**
 * Permission sets that depend on the SDK level.
 */
public final class ManifestPermission {

    public static final String READ_MEDIA_VISUAL_USER_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";

    private ManifestPermission() {
    }

    /**
     * Up to 29 read and write external storage, 30-32 read only, 33 images and videos, 34 and above
     * also the user-selected partial access.
     */
    public static String[] getStoragePermissions() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk <= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (sdk <= Build.VERSION_CODES.S_V2) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (sdk == Build.VERSION_CODES.TIRAMISU) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                READ_MEDIA_VISUAL_USER_SELECTED};
    }
}

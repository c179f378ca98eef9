package com.pelveren.android.androidfit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File deletion across Android versions. From Android 11 files in the MediaStore are deleted
 * through the system's delete request, whose answer comes to the activity's onActivityResult with
 * {@link #REQUEST_CODE_DELETE}.
 */
public final class XFileUtil {
    public static final int REQUEST_CODE_DELETE = 110;
    private static final String TAG = "XFileUtil";

    private XFileUtil() {
    }

    /**
     * @param paths file paths (String, or null entries that are skipped)
     * @return true when everything was deleted here; false when the system delete request was
     * shown and its result comes later to onActivityResult
     */
    public static boolean delete(Activity activity, Object... paths) {
        if (paths == null) {
            return true;
        }
        List<Uri> mediaUris = new ArrayList<>();
        for (Object path : paths) {
            if (!(path instanceof String)) {
                continue;
            }
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = com.pelveren.android.corebase.share.XFileUtil.castStringPathToAndroidRUri(activity, (String) path);
            }
            if (uri != null) {
                mediaUris.add(uri);
            } else {
                File file = new File((String) path);
                if (file.exists() && !file.delete()) {
                    Logger.t(TAG).e("delete failed: %s", path);
                }
            }
        }
        if (mediaUris.isEmpty()) {
            return true;
        }
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), mediaUris);
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_DELETE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.t(TAG).e("delete request failed: %s", e);
            return true;
        }
        return false;
    }
}

/*
 * Activity result contract that opens VideoPlaybackActivity on one file at a position and turns
 * its reply into the same BrowseOutput as the photo contract: a download flag, a delete flag and a
 * position. The keys are public so the activity writes its result under matching names.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.common.entity.BrowseOutput;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.main.view.VideoPlaybackActivity;

public class VideoPlaybackResultContract extends ActivityResultContract<VideoPlaybackInput, BrowseOutput> {
    public static final String EXTRA_CURRENT_POSITION = "current_position";
    public static final String EXTRA_DOWNLOAD_EVENT = "download_event";
    public static final String EXTRA_DELETED_EVENT = "delete_event";
    public static final String EXTRA_FILE_INFO = "file_info";
    /**
     * The photo contract reads its result position from event_position, but this reply position is
     * read from the plain position key.
     */
    public static final String EXTRA_POSITION = "position";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull VideoPlaybackInput input) {
        Intent intent = new Intent(context, VideoPlaybackActivity.class);
        intent.putExtra(EXTRA_CURRENT_POSITION, input.getPosition());
        // The putExtra overload is chosen by the static type that getFileDetail returns, so the
        // playback activity must read the value back with the matching getter.
        intent.putExtra(EXTRA_FILE_INFO, input.getFileDetail());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            BrowseOutput browseOutput = new BrowseOutput();
            boolean isDownloadEvent = intent.getBooleanExtra(EXTRA_DOWNLOAD_EVENT, false);
            boolean isDeleteEvent = intent.getBooleanExtra(EXTRA_DELETED_EVENT, false);
            int position = intent.getIntExtra(EXTRA_POSITION, 0);

            browseOutput.setDownloadEvent(isDownloadEvent);
            browseOutput.setDeleteEvent(isDeleteEvent);
            browseOutput.setPosition(position);
            return browseOutput;
        }
        // Returns null on any non-OK result or a missing Intent. With an OK result, absent extras
        // read as false, false and 0.
        return null;
    }
}

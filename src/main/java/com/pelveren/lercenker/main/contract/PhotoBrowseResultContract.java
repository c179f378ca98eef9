/*
 * Activity result contract that opens PhotoBrowseActivity on a file list at a start position and
 * turns its reply into a BrowseOutput holding download and delete flags and a position. The extra
 * keys are public so the activity can write its result under the same names.
 */
package com.pelveren.lercenker.main.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.common.entity.BrowseOutput;
import com.pelveren.lercenker.common.entity.PhotoBrowseInput;
import com.pelveren.lercenker.main.view.PhotoBrowseActivity;

import java.io.Serializable;

public class PhotoBrowseResultContract extends ActivityResultContract<PhotoBrowseInput, BrowseOutput> {
    public static final String EXTRA_CURRENT_POSITION = "current_position";
    public static final String EXTRA_DOWNLOAD_EVENT = "download_event";
    public static final String EXTRA_DELETED_EVENT = "delete_event";
    public static final String EXTRA_FILE_LIST = "file_list";
    /**
     * This result position key is separate from the start key current_position, so the reply must
     * use event_position to be read back.
     */
    public static final String EXTRA_POSITION = "event_position";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull PhotoBrowseInput input) {
        Intent intent = new Intent(context, PhotoBrowseActivity.class);
        intent.putExtra(EXTRA_CURRENT_POSITION, input.getPosition());
        // Because of the cast, the list returned by getFileDetails must be Serializable at
        // runtime, or a ClassCastException is thrown.
        intent.putExtra(EXTRA_FILE_LIST, (Serializable) input.getFileDetails());
        return intent;
    }

    @Override
    public BrowseOutput parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            BrowseOutput browseOutput = new BrowseOutput();
            boolean isDownloadEvent = intent.getBooleanExtra(EXTRA_DOWNLOAD_EVENT, false);
            boolean isDeleteEvent = intent.getBooleanExtra(EXTRA_DELETED_EVENT, false);
            // Extras that are absent in an OK reply read as false, false and 0.
            int position = intent.getIntExtra(EXTRA_POSITION, 0);

            browseOutput.setDownloadEvent(isDownloadEvent);
            browseOutput.setDeleteEvent(isDeleteEvent);
            browseOutput.setPosition(position);
            return browseOutput;
        }
        // A cancel, any other result code or a missing Intent all yield null, so callers check for
        // null before reading the flags.
        return null;
    }
}

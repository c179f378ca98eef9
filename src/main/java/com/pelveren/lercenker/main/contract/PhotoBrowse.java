package com.pelveren.lercenker.main.contract;

import android.app.Activity;

import com.pelveren.lercenker.common.entity.FileDetail;

import java.util.List;

/**
 * Contract of the photo browser: one photo of a list at a time, with delete and share.
 */
public interface PhotoBrowse {
    interface View {
        void showData(FileDetail fileDetail);

        void onDeleteResult(int index, boolean isDeleted);
    }

    interface Presenter {
        void setupData(int position, List<FileDetail> fileList);

        boolean showPrevious();

        boolean showNext();

        FileDetail getCurrentFileInfo();

        int getCurrentPosition();

        void deleteFile(Activity activity);

        void share(Activity activity, String currentPath);
    }
}

/*
 * Contract for the screen that hosts the file tabs. The presenter loads directory types for a data
 * source and queues download, copy or delete work for the selected entities. The view gets back
 * dir tabs, storage and format states, toasts, device messages, delete results and the copy or
 * download dialogs to show.
 */
package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.List;

public interface FileManagerContainer {
    interface Presenter {
        void loadDirs(int dataSource);

        void addDownloadTask(List<FileBusinessEntity> downloadList);

        void addCopyData(Context context, List<FileBusinessEntity> copyList);

        /**
         * fileType and dataSource are separate arguments; for local files FileModel.deleteLocalFile
         * only deletes entries whose file type equals fileType.
         */
        void deleteFile(Context context, int fileType, int dataSource, List<FileBusinessEntity> deleteList);
    }

    interface View {
        void notifyLoadingStateChanged(boolean isLoading);

        void diskChangeResult();

        void notifyStorageSelectStateChanged(boolean show);

        void notifyMultipleStorageState(boolean showStorage);

        void notifyExternalStorageState(int state);

        void updateDirTabs(List<Integer> dirTypes);

        void showToast(int resId);

        void notifyStorageChanged(int storageType);

        void notifyEMMCFormatState(boolean supported);

        void notifyInitFinished();

        void onReceiveMessage(FileMessage fileMessage);

        /**
         * The parameter is a boxed Boolean, so an implementation must handle null before unboxing
         * it.
         */
        void onDeleteResult(Boolean isSuccess);

        void showCopyDialog(List<CopyFileInfo> copyList);

        void showDownloadDialog(List<DownloadTask> downloadList);
    }
}

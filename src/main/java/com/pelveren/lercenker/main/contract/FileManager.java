/*
 * Contract for one file list screen: the presenter loads files of a given type, and the view
 * receives the resulting list, per-file messages, refresh requests and loading-state changes.
 */
package com.pelveren.lercenker.main.contract;

import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;

import java.util.List;

public interface FileManager {
    interface Presenter {
        void loadFiles(int fileType);

    }

    interface View {
        void updateAdapter(FileMessage fileMessage);

        void updateFileList(List<FileBusinessEntity> list);

        void onRefresh();

        void notifyLoadingStateChanged(boolean isLoading);
    }
}

package com.pelveren.lercenker.main.liveData;

import androidx.lifecycle.MutableLiveData;

import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.entity.UpdateInfo;

/**
 * The message bus between the file container and its tab pages.
 */
public class FileMessageLiveData {
    private static final FileMessageLiveData INSTANCE = new FileMessageLiveData();

    private final MutableLiveData<FileMessage> mFileLiveData = new MutableLiveData<>();
    private final MutableLiveData<UpdateInfo> mUpdateLiveData = new MutableLiveData<>();

    public static FileMessageLiveData getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<FileMessage> get() {
        return mFileLiveData;
    }

    public MutableLiveData<UpdateInfo> getUpdateLiveData() {
        return mUpdateLiveData;
    }

    /**
     * setValue, on the main thread: replies sent from inside observers must each arrive, which
     * postValue would merge.
     */
    public void sendMessage(FileMessage message) {
        mFileLiveData.setValue(message);
    }
}

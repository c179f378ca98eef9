/*
 * Loads one directory's files, either from the device through RxLinkSDK or from a local picture or
 * movie root path through FileModel, and pushes the resulting list to the view. Device results
 * pass through processNewFile, which turns LinkFile items into business entities tagged with the
 * directory type and then filters them. File-state messages from the shared FileMessageLiveData
 * are passed to the view's adapter.
 */
package com.pelveren.lercenker.main.presenter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.base.LinkSdkResultObserver;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.util.DialogObserver;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.FileManager;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;
import com.pelveren.lercenker.main.model.FileModel;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkFile;

import java.util.List;

public class FileManagerPresenter extends DisposablePresenter<FileManager.View> implements FileManager.Presenter {

    /**
     * Passed as the count with offset 0, so one request asks the device for the whole directory
     * rather than a page.
     */
    private static final Integer DEFAULT_FILE_LOAD_COUNT = Integer.MAX_VALUE;

    public FileManagerPresenter(FileManager.View view) {
        super(view);
    }

    /**
     * Conversion comes first because getDeviceFileList filters business entities, not raw LinkFile
     * items.
     */
    private void processNewFile(final List<LinkFile> newFileList, final int dirType) {
        // 切换成业务实体数据
        List<FileBusinessEntity> switchData = FileModel.getInstance()
                .switchFileBusinessEntities(newFileList, dirType);

        // 检测过滤
        List<FileBusinessEntity> listData = FileModel.getInstance()
                .getDeviceFileList(switchData);

        // 更新 UI
        getView().updateFileList(listData);
    }

    @Override
    public void loadFiles(int dirType) {
        loadDeviceFile(dirType);
    }

    public void loadDeviceFile(final int dirType) {
        getView().notifyLoadingStateChanged(true);

        RxLinkSDK.getFileList(dirType, 0, DEFAULT_FILE_LOAD_COUNT)
                .compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultObserver<List<LinkFile>>() {

                    @Override
                    public void onSuccess(List<LinkFile> linkFiles) {
                        // The list is converted and shown before the loading indicator is turned
                        // off.
                        processNewFile(linkFiles, dirType);

                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {

                        // 停止 LoadingView 加载
                        getView().notifyLoadingStateChanged(false);

                        doOnFail("loadDeviceFile", e);
                    }

                }.addToBag(getBag()));

    }

    public void loadLocalFile(final int dirType) {
        // PHOTO picks the pictures root, and every other type picks the movies root.
        String path = dirType == FileBusinessEntity.FileType.PHOTO ? FileConstant.PICTURES_ROOT_STORAGE_PATH : FileConstant.MOVIES_ROOT_STORAGE_PATH;
        FileModel.getInstance().getFileListByDir(path, new DialogObserver<List<FileBusinessEntity>>(true) {

            @Override
            protected void onSuccess(List<FileBusinessEntity> fileBusinessEntities) {
                getView().updateFileList(FileModel.getInstance().getFileList(dirType, fileBusinessEntities));
            }

            // Errors are swallowed, so the view keeps whatever list it already had.
            @Override
            protected void onFail(Throwable throwable) {

            }
        }.addToBag(getBag()));

    }

    public void observeFileState(LifecycleOwner owner) {
        // The owner's lifecycle decides when updates arrive. removeFileStateObserver drops all
        // observers for that owner.
        FileMessageLiveData.getInstance().get().observe(owner, new Observer<FileMessage>() {
            @Override
            public void onChanged(FileMessage fileMessage) {
                getView().updateAdapter(fileMessage);
            }
        });
    }

    public void removeFileStateObserver(LifecycleOwner owner) {
        FileMessageLiveData.getInstance().get().removeObservers(owner);
    }
}

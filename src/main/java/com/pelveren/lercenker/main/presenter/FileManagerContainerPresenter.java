/*
 * Presenter for the file-manager container screen, working either with device storage reached
 * through RxLinkSDK or with local directories read through FileUtil and FileModel. For the device,
 * initDeviceFileState chains SDK queries (work mode, multi-storage support, storage-select
 * support, internal format support, external card state, storage selection) and then loads the
 * directory tabs. Each step's doOnNext writes a field that later steps read, so the order of the
 * flatMaps carries the logic. Other methods delete files, prepare download and copy dialogs,
 * switch storage, and pass FileMessage updates from the shared LiveData to the view.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.base.LinkSdkResultObserver;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.FileManagerContainer;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;
import com.pelveren.lercenker.main.model.FileModel;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FileManagerContainerPresenter extends DisposablePresenter<FileManagerContainer.View>
        implements FileManagerContainer.Presenter {

    private static final String TAG = "Lercenker";

    /**
     * Only ever raised to true, by checkMultipleStorage; it gates both the storage-select query
     * and the final storage choice in initDeviceFileState.
     */
    private boolean mMultipleStorageSupported = false;
    /**
     * Taken from the storage-select query in initDeviceFileState; getExternalStorageState also
     * reads it to enable the selector in the view.
     */
    private boolean mCanSelectStorage = false;
    /**
     * Storage type last confirmed by the device; failed selections re-send this value so the view
     * shows the type still in effect.
     */
    private int mStorageType = 0;
    /**
     * Starts as removed, so canSelectStorage answers false until a non-negative state arrives from
     * the device.
     */
    private int mExternalStorageState = LinkCode.StorageState.LINK_CARD_REMOVED;
    /**
     * Raised by isInternalStorageFormatSupported and never lowered, so a supported answer persists
     * across later queries.
     */
    private boolean mEMMCFormatFunction = false; //true 支持，false 不支持

    /**
     * Shared by every delete in one deleteFile call; each emitted result overwrites it, so it
     * holds only the outcome of the latest delete when the observer reports.
     */
    private boolean isNextSuccess;

    public FileManagerContainerPresenter(FileManagerContainer.View view) {
        super(view);
    }

    /**
     * Runs last in the device init flow; loading stops in both outcomes, but a null or empty list
     * is only logged and the view is not told that init finished.
     */
    private void getDeviceDir() {
        RxLinkSDK.getFileDir().compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultObserver<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> integerList) {
                        getView().notifyLoadingStateChanged(false);
                        if (integerList == null || integerList.isEmpty()) {
                            Logger.e(TAG, "获取设备目录失败");
                        } else {
                            getView().updateDirTabs(integerList);
                            getView().notifyInitFinished();
                        }
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        getView().notifyLoadingStateChanged(false);
                        Logger.e(TAG, "get device dir failed: " + e);
                        doOnFail("get device dir", e);
                    }
                });

    }

    /**
     * Returning Observable.empty() from a flatMap skips every later step while the chain still
     * completes, so onComplete still reaches getDeviceDir. Example: multi-storage supported,
     * selection supported and the card reported FULL, so canSelectStorage is true and
     * storageSelect(1) runs; with the card REMOVED it falls back to storageSelect(0). Values
     * reaching subscribe's onNext are unused because each step acts through its own doOnNext.
     */
    public void initDeviceFileState() {
        getView().notifyLoadingStateChanged(true);
        Disposable disposable = setWorkMode(LinkCode.WorkMode.LINK_WORKMODE_PLAYBACK).flatMap(result -> {
            // Success needs both a zero result code and zero data from the work-mode switch.
            if (result.getCode() == 0 && result.getData() == 0) {
                return checkMultipleStorage();
            } else {
                Logger.e(TAG, "设备工作模式切换失败");
                getView().showToast(R.string.file_list_get_device_files_error);
            }
            // Reached only on failure; the empty stream ends the chain after the toast.
            return Observable.<LinkResult<Boolean>>empty();
        }).flatMap(result -> {
            // Without multi-storage support the selection query and every later step are skipped.
            if(mMultipleStorageSupported){
               return checkStorageSelectState();
            }else{
                return Observable.empty();
            }
        }).flatMap(result -> {
            // A non-zero code leaves mCanSelectStorage at its current value, which is false on the
            // first run.
            if(result.getCode() == 0){
                mCanSelectStorage = result.getData();
            }
            // The format query and the card-state query run whatever the select answer was, so
            // mExternalStorageState is fresh before the choice below.
            return isInternalStorageFormatSupported();
        }).flatMap(result -> {
            return getExternalStorageState();
        }).flatMap(result -> {
            Observable storageSelectObservable ;
            // Type 1 is chosen only when the device supports multiple storages, allows selecting
            // one, and the card is in a usable state; every other supported case picks 0.
            if(mMultipleStorageSupported){
                if(mCanSelectStorage ) {
                    if (canSelectStorage(mExternalStorageState)) {
                        storageSelectObservable = storageSelect(1);
                    } else {
                        storageSelectObservable = storageSelect(0);
                    }
                }else{
                    storageSelectObservable = storageSelect(0);
                }
            }else{
                storageSelectObservable = Observable.empty();
            }
            return storageSelectObservable;
        }).doOnDispose(() -> {
            getView().notifyLoadingStateChanged(false);
        }).subscribe(result -> {

        }, e -> {
            Logger.e(TAG, "initDeviceFileState fail");
            getView().notifyLoadingStateChanged(false);
        }, () -> {
            getDeviceDir();
        });
        addToBag(disposable);
    }

    /**
     * The result passes through untouched; only errors are logged here, and the caller checks code
     * and data.
     */
    private Observable<LinkResult<Integer>> setWorkMode(int workMode) {
        return RxLinkSDK.setWorkMode(workMode).compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                })
                .doOnError(e -> {
                    Logger.e(TAG, "设备工作模式切换失败");
                });
    }

    /**
     * A non-zero code reports false to the view without touching the field; a zero code with false
     * data reports the field's current value.
     */
    private Observable<LinkResult<Boolean>> checkMultipleStorage() {
        return RxLinkSDK.isMultipleStorageSupported().compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    Logger.d(TAG, "get multiple storage state result: " + result);
                    if (result.getCode() == 0) {
                        if (result.getData()) {
                            mMultipleStorageSupported = true;
                        }
                        getView().notifyMultipleStorageState(mMultipleStorageSupported);
                    } else {
                        getView().notifyMultipleStorageState(false);
                    }

                }).doOnError(e -> {
                    Logger.e(TAG, "get multiple storage state failed: " + e);
                });
    }

    /**
     * When selection is unsupported, the view is pinned to storage type 0; a supported answer
     * changes nothing here and is stored by the caller.
     */
    private Observable<LinkResult<Boolean>> checkStorageSelectState() {
        return RxLinkSDK.isStorageSelectSupported()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    Logger.d(TAG, "check storage select state result: " + result);
                    if (result.getCode() == 0) {
                        if (!result.getData()) {
                            mStorageType = 0;
                            getView().notifyStorageChanged(mStorageType);
                        }
                    }
                }).doOnError(e -> {
                    Logger.e(TAG, "check storage select state failed: " + e);
                });
    }

    /**
     * Also used by addCopyData and setDiskChange, so every call refreshes mExternalStorageState as
     * a side effect before the subscriber sees the result.
     */
    private Observable<LinkResult<Integer>> getExternalStorageState() {
        return RxLinkSDK.getExternalStorageState().compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    Logger.d(TAG, "getExternalStorageState result: " + result);
                    if (result.getCode() == 0) {
                        // Negative data is treated as an error value and keeps the previous state.
                        if (result.getData() >= 0) {
                            mExternalStorageState = result.getData();
                        }
                    }
                    // Depends on mCanSelectStorage having been set by an earlier step or an
                    // earlier init.
                    if (mCanSelectStorage) {
                        getView().notifyStorageSelectStateChanged(true);
                    }
                }).doOnError(e -> {
                    Logger.e(TAG, "get external storage state failed: " + e);
                });
    }

    /**
     * OK, FULL, READ_ONLY and LOCKED count as selectable; REMOVED and any other state return
     * false.
     */
    private boolean canSelectStorage(int sdCardState) {
        if (sdCardState == LinkCode.StorageState.LINK_CARD_OK) {
            return true;
        } else if (sdCardState == LinkCode.StorageState.LINK_CARD_FULL) {
            return true;
        } else if (sdCardState == LinkCode.StorageState.LINK_CARD_READ_ONLY) {
            return true;
        } else if (sdCardState == LinkCode.StorageState.LINK_CARD_LOCKED) {
            return true;
        }
        return false;
    }

    /**
     * mStorageType changes only when both code and data are zero; every other outcome, including
     * an error, re-sends the old type to the view.
     */
    private Observable<LinkResult<Integer>> storageSelect(int type) {

        return RxLinkSDK.storageSelect(type).compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    Logger.d(TAG, "storage select result: " + result);
                    if (result.getCode() == 0) {
                        if (result.getData() == 0) {
                            mStorageType = type;
                            getView().notifyStorageChanged(mStorageType);

                        } else {
                            getView().showToast(R.string.file_list_get_device_files_error);
                            getView().notifyStorageChanged(mStorageType);
                        }
                    } else {
                        getView().showToast(R.string.file_list_get_device_files_error);
                        getView().notifyStorageChanged(mStorageType);
                    }
                }).doOnError(e -> {
                    Logger.e(TAG, "storage select failed: " + e);
                    getView().notifyStorageChanged(mStorageType);

                });
    }

    /**
     * The view hears an answer only on a zero code; any other code leaves it without one.
     */
    private Observable<LinkResult<Boolean>> isInternalStorageFormatSupported() {
        return RxLinkSDK.isInternalStorageFormatSupported().compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    Log.d(TAG, "isInternalStorageFormatSupported result: " + result);
                    if (result.getCode() == 0) {
                        boolean isSupported = result.getData();
                        if (isSupported) {
                            mEMMCFormatFunction = true;
                        }
                        getView().notifyEMMCFormatState(mEMMCFormatFunction);
                    }
                }).doOnError(e -> {
                    Logger.e(TAG, "isInternalStorageFormatSupported failed: " + e);
                });
    }


    @Override
    public void loadDirs(int dataSource) {
        // Local sources are listed at once from FileUtil; device tabs come only after the full
        // initDeviceFileState chain; any other source does nothing.
        if (dataSource == FileBusinessEntity.DataSource.LOCAL_NORMAL || dataSource == FileBusinessEntity.DataSource.LOCAL_PROCESSED) {
            List<Integer> dirs = FileUtil.getDirList(dataSource);
            getView().updateDirTabs(dirs);
        } else if (dataSource == FileBusinessEntity.DataSource.DEVICE) {
            initDeviceFileState();
        }
    }

    @Override
    public void deleteFile(Context context, int fileType, int dataSource, List<FileBusinessEntity> files) {
        getView().notifyLoadingStateChanged(true);
        // One delete Observable per file, addressed by its extra value; concat subscribes to them
        // one at a time, in list order.
        if (dataSource == FileBusinessEntity.DataSource.DEVICE) {
            List<Observable<LinkResult<Integer>>> observables = new ArrayList<>();
            for (FileBusinessEntity entity : files) {
                Observable<LinkResult<Integer>> observable = RxLinkSDK.deleteFile(entity.getExtra()).compose(RxHelper.schedulersIO2Main());
                observables.add(observable);
            }
            LinkSdkResultStateObserver stateObserver = new LinkSdkResultStateObserver() {
                @Override
                public void onSuccess(Integer integer) {
                    // isNextSuccess holds the outcome of the last emitted delete, not of the whole
                    // batch.
                    if (isNextSuccess) {
                        getView().onDeleteResult(true);
                    } else {
                        getView().onDeleteResult(false);
                    }
                }

                @Override
                public void onState(Integer code) {
                    Logger.e(TAG, "deleteFile State : " + code);
                    getView().onDeleteResult(false);
                }

                @Override
                public void onFail(LinkSdkException e) {
                    doOnFail("deleteFile", e);
                    getView().onDeleteResult(false);
                }

                @Override
                public void cancelLoading() {
                    getView().notifyLoadingStateChanged(false);
                }
            };
            // Example: three deletes emitting data 0, 2, 0 leave isNextSuccess true after the
            // third emission.
            Observable.concat(observables).compose(RxHelper.schedulersIO2Main())
                    .doOnError(e -> getView().notifyLoadingStateChanged(false))
                    .doOnNext(result -> {
                        // A null result or any non-zero data marks that delete as failed.
                        if (result == null || result.getData() != 0) {
                            isNextSuccess = false;
                        } else {
                            isNextSuccess = true;
                        }
                    })
                    .subscribe(stateObserver.addToBag(getBag()));
        } else if (dataSource == FileBusinessEntity.DataSource.LOCAL_NORMAL || dataSource == FileBusinessEntity.DataSource.LOCAL_PROCESSED) {
            // Local deletion returns its outcome directly; a false result only stops loading and
            // sends no delete result to the view.
            boolean done = FileModel.getInstance().deleteLocalFile(context, fileType, files);
            getView().notifyLoadingStateChanged(false);
            if (done) {
                getView().onDeleteResult(true);
            }
        }
    }

    @Override
    public void addDownloadTask(List<FileBusinessEntity> list) {
        // No device call here; FileModel builds the task list and the view shows it in a dialog.
        List<DownloadTask> data = FileModel.getInstance().getDownloadTaskList(list);
        getView().showDownloadDialog(data);
    }

    @Override
    public void addCopyData(Context context, List<FileBusinessEntity> list) {
        // Only a card in the OK state opens the copy dialog; other non-negative states such as
        // FULL or READ_ONLY go to notifyExternalStorageState, and negative states are only logged.
        LinkSdkResultObserver<Integer> externalStorageState = new LinkSdkResultObserver<Integer>() {
            @Override
            public void onSuccess(Integer state) {
                if (state < 0) {
                    Logger.e(TAG, "getExternalStorageState fail :" + state);
                } else if (state == LinkCode.StorageState.LINK_CARD_OK) {
                    List<CopyFileInfo> copyData = new ArrayList<>();
                    for (FileBusinessEntity entity : list) {
                        copyData.add(new CopyFileInfo(entity.getName(), entity.getExtra(), 0));
                    }
                    getView().showCopyDialog(copyData);
                } else {
                    getView().notifyExternalStorageState(state);
                    Logger.e(TAG, "addCopyData StorageState :" + state);
                }
            }

            @Override
            public void onFail(LinkSdkException e) {
                getView().showToast(R.string.tip_tf_card_error);
                doOnFail("addCopyData", e);
            }
        };
        getExternalStorageState().subscribe(externalStorageState.addToBag(getBag()));
    }

    public void setDiskChange(int type) {
        // Type 1 first refreshes the card state and switches only when the card is OK; any other
        // type switches at once.
        if (type == 1) {
            addToBag(getExternalStorageState().subscribe(result -> {
                if(result != null){
                    getView().notifyExternalStorageState(result.getData());
                }
                // Reads the field that getExternalStorageState's doOnNext has just updated; if the
                // reply had a non-zero code or negative data, the older state decides.
                if (mExternalStorageState == LinkCode.StorageState.LINK_CARD_OK) {
                    diskChange(type);
                }
            }, e -> {
                // Errors of other types are wrapped in a LinkSdkException carrying their message
                // so doOnFail gets one type; the view is re-sent the current storage type.
                doOnFail("setDiskChange", e instanceof LinkSdkException ? (LinkSdkException) e : new LinkSdkException(e.getMessage()));
                getView().notifyStorageChanged(mStorageType);
            }));
        } else {
            diskChange(type);
        }

    }

    /**
     * Unlike initDeviceFileState, a successful switch here also records the type in the static
     * FileUtil.mCurrentMemoryCardType and tells the view through diskChangeResult.
     */
    private void diskChange(int type) {
        storageSelect(type).subscribe(new LinkSdkResultStateObserver() {
            @Override
            public void onSuccess(Integer integer) {
                FileUtil.mCurrentMemoryCardType = type;
                getView().diskChangeResult();
            }

            @Override
            public void onState(Integer state) {
                Logger.e(TAG, "setDiskChange fail :" + state);
                getView().showToast(R.string.file_head_menu_disk_change_failed);
            }

            @Override
            public void onFail(LinkSdkException e) {
                getView().showToast(R.string.file_head_menu_disk_change_failed);
                doOnFail("setDiskChange", e);
            }
        }.addToBag(getBag()));
    }

    public void observeFileState(LifecycleOwner owner) {
        // LiveData binds this observer to the owner's lifecycle, so messages reach the view only
        // while the owner is active, and the observer is dropped when the owner is destroyed.
        FileMessageLiveData.getInstance().get().observe(owner, new Observer<FileMessage>() {
            @Override
            public void onChanged(FileMessage fileMessage) {
                getView().onReceiveMessage(fileMessage);
            }
        });
    }

    public void removeFileStateObserver(LifecycleOwner owner) {
        // This removes every observer registered for this owner (the fragment's own).
        FileMessageLiveData.getInstance().get().removeObservers(owner);
    }
}

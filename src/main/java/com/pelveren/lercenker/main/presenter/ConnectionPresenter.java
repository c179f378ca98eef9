/*
 * Connects to a device through RxLinkSDK as one Rx chain: connect, sync time, check whether a file
 * copy is running, read the OTA capability mask, read the FW and EDog software versions, then
 * either offer an OTA update or report the connection result to the view. Each stage's doOnNext
 * sets fields such as mConnectSuccess, isCopying and the two OTA flags, and the next flatMap stage
 * reads them, so the stages must run in this order. Separate methods check storage before an
 * upgrade and send the upgrade file. Every subscription goes into the presenter's disposable bag.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.util.CloudOtaHelper;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.lercenker.common.util.OTAUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.excption.LinkConnectError;
import com.pelveren.lercenker.main.contract.Connection;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkResult;
import com.pelveren.open.link.LinkSoftwareVersion;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class ConnectionPresenter extends DisposablePresenter<Connection.View> implements Connection.Presenter {
    /**
     * Set only by the time sync stage when it returns code 0: true for data of zero or more, false
     * for negative data; read by the second stage and by checkConnect.
     */
    private boolean mConnectSuccess;
    /**
     * Stays false unless the capability query returns code 0 with a positive mask.
     */
    private boolean mIsFWOTASupported = false;
    private boolean mIsEDogOTASupported = false;
    /**
     * Guards connect against re-entry; only connectFail clears it, so after a successful connect,
     * later calls to connect return at once.
     */
    private boolean isConnect;
    /**
     * When true, the chain stops before the OTA stages and the copy dialog takes over.
     */
    private boolean isCopying = false;

    private Disposable mDisposable = null;

    public ConnectionPresenter(Connection.View view) {
        super(view);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }


    private void checkConnect() {
        if (mConnectSuccess) {
            getView().connectDVRSuccess();
        } else {
            connectFail();
        }
    }

    /**
     * Clearing isConnect here is what lets connect be called again after a failure.
     */
    private void connectFail() {
        getView().connectDVRFail();
        isConnect = false;
    }

    @Override
    public synchronized void connect(Context context) {
        Logger.t("Lercenker").d("connect isConnect : " + isConnect);
        if (isConnect) {
            return;
        }
        isConnect = true;
        // The same subscription is also added to the bag below, so it is disposed with the
        // presenter.
        mDisposable = RxLinkSDK.connect().compose(RxHelper.schedulersIO2Main())
                .flatMap((result) -> {
                    if (result.getCode() == 0) {
                        return doOnNextTimeSync();
                    }
                    Logger.t("Lercenker").e("connect failed: %s", result.getCode());
                    connectFail();
                    // An empty Observable completes the chain without reaching the subscriber, so
                    // the failure is reported here instead.
                    return Observable.empty();
                })

                .flatMap((result) -> {
                    // This is read after the time sync doOnNext has run for the same item, so it
                    // reflects that sync result.
                    if (mConnectSuccess) {
                        return checkCopyStatus();
                    }
                    connectFail();
                    return Observable.empty();
                })

                .flatMap((result) -> {
                    if (!isCopying) {
                        return isOTASupported();
                    } else {
                        // the copy dialog goes on to Preview when the copy is done
                        return Observable.empty();
                    }
                })

                .flatMap((result) -> {
                    // A missing capability skips its version query, so a camera with only one of
                    // FW and EDog OTA still gets its capacity saved and its update offered.
                    if (mIsFWOTASupported) {
                        return getSoftwareVersion(LinkCode.SoftwareType.LINK_SOFTWARE_FW);
                    } else {
                        // A placeholder with code 0 and null data lets the next stage and the
                        // subscriber treat a skipped FW query as a success.
                        return Observable.just(new LinkResult<LinkSoftwareVersion>(0, null));
                    }
                })
                .flatMap((result) -> {
                    if (mIsEDogOTASupported) {
                        return getSoftwareVersion(LinkCode.SoftwareType.LINK_SOFTWARE_EDOG);
                    } else {
                        // The FW result passes through, so the subscriber sees its code. When EDog
                        // is supported, the FW result is dropped and only the EDog code reaches
                        // the subscriber.
                        return Observable.just(result);
                    }
                })
                .subscribe((result) -> {
                    Logger.t("Lercenker").d("doConnectNext result : " + result);
                    if (result.getCode() == 0) {
                        // Reads back the mask stored by isOTASupported, with 0 if none was ever
                        // stored.
                        OtaCloudManager.getInstance().saveOtaCapacity(SPUtil.getInstance().getInt("ota_support_key", 0));
                        // FW takes priority. EDog is offered only when no FW upgrade is pending,
                        // for example a mask with only EDog support and a pending EDog upgrade
                        // shows state 2.
                        if (mIsFWOTASupported && isUpdate(1) && isDevUpdate(1)) { // FW update
                            getView().updateOtaState(1);
                        } else if (mIsEDogOTASupported && !isDevUpdate(1) && isUpdate(2) && isDevUpdate(2)) { // EDog update
                            getView().updateOtaState(2);
                        } else {
                            checkConnect();
                        }

                    } else {
                        // A failed version query still ends in checkConnect, which decides by the
                        // time sync result alone.
                        checkConnect();
                    }
                }, (throwable) -> {
                    checkConnect();
                    Logger.t("Lercenker").e("doConnectNext throwable : " + throwable.toString());
                    throwable.printStackTrace();
                });

        addToBag(mDisposable);
    }


    private Observable<LinkResult<Integer>> isOTASupported() {
        return RxLinkSDK.isOTASupported().compose(RxHelper.schedulersIO2Main()).doOnNext((result) -> {
            // A zero or negative mask, or a failed query, leaves the stored key and both flags
            // unchanged.
            if (result.getCode() == 0 && result.getData() > 0) {
                SPUtil.getInstance().putInt("ota_support_key", result.getData());
                mIsFWOTASupported = OTAUtil.checkOTACapability(result.getData(), 1);
                mIsEDogOTASupported = OTAUtil.checkOTACapability(result.getData(), 2);
            }
        });
    }

    private Observable<LinkResult<Integer>> doOnNextTimeSync() {
        return RxLinkSDK.timeSync().compose(RxHelper.schedulersIO2Main()).doOnNext((r) -> {
            if (r.getCode() == 0) {
                if (r.getData() >= 0) {
                    mConnectSuccess = true;
                } else {
                    mConnectSuccess = false;
                    Logger.t("Lercenker").d("timeSync state : " + r.getData());
                }
            }
        });
    }

    private Observable<LinkResult<Integer>> checkCopyStatus() {
        return RxLinkSDK.getFileCopyState().compose(RxHelper.schedulersIO2Main()).doOnNext((result) -> {
            if (result.getCode() == 0) {
                // Only the executing state counts as copying; any other state clears the flag.
                isCopying = result.getData() == LinkCode.FileCopyState.LINK_FILE_COPY_EXECUTING;
                if (isCopying) {
                    getView().showCopyDialog();
                }
            }
        });
    }

    private Observable<LinkResult<LinkSoftwareVersion>> getSoftwareVersion(int otaType) {
        return RxLinkSDK.getSoftwareVersion(otaType).compose(RxHelper.schedulersIO2Main())
                .doOnNext((result -> {
                    // A failed query does not end the chain: the result is still emitted with its
                    // non-zero code.
                    if (result.getCode() != 0) {

                        Logger.t("Lercenker").e("getSoftwareVersion failed: %s", result.getCode());
                        return;
                    }
                    Logger.t("Lercenker").e("getSoftwareVersion result: %s", result.getData().toString());
                    OtaCloudManager.getInstance().putNewestDevInfo(
                            result.getData().getCompany(),
                            result.getData().getProductName(),
                            result.getData().getLocale());
                    OtaCloudManager.getInstance().getNewestDevice().putDevVersion(otaType, result.getData().getBuildVersion());
                    // The key carries the type, for example dev_version_key_1 for FW and
                    // dev_version_key_2 for EDog.
                    SPUtil.getInstance().putString("dev_version_key_" + otaType, result.getData().getBuildVersion());
                })).doOnError(error -> {
                    Logger.t("Lercenker").e("getSoftwareVersion failed: %s", error);
                });
    }


    public boolean isUpdate(int type) {
        return CloudOtaHelper.getInstance().localExists(type);
    }

    private boolean isDevUpdate(int type) {
        return CloudOtaHelper.getInstance().isUpgradeVersion(type);
    }

    public String getOTADetail(int type) {
        IDevice device = OtaCloudManager.getInstance().getNewestDevice();
        // Setting 3 selects the ZHTW description; every other setting gets English.
        if (MultiLanguageUtil.getInstance().getLanguageSetting() == 3) {
            return device.getDescZHTW(type);
        } else {
            return device.getDescEN(type);
        }
    }

    public String getOTAPath(int type) {
        IDevice device = OtaCloudManager.getInstance().getNewestDevice();
        return device.getBinFilePath(type);
    }


    /**
     * Reports to showUpdateProgress with code 0 when storage is ready and 2 when it is not; the
     * card check and the space check must both pass.
     */
    public void checkDeviceStatus(int type) {
        addToBag(RxLinkSDK.getExternalStorageState().compose(RxHelper.schedulersIO2Main()).flatMap(result -> {
            if (result.getCode() == 0 && result.getData() == LinkCode.StorageState.LINK_CARD_OK) {
                return RxLinkSDK.getStorageSpace(1);
            } else {
                // Device Checking failed.
                getView().showUpdateProgress(type, result.getData());
                return Observable.empty();
            }
        }).subscribe((result) -> {
            // Require more than 50 MB free space
            if (result.getCode() == 0 && result.getData().getFree() > 50 * 1024 * 1024) {
                getView().showUpdateProgress(type, 0);
            } else {
                getView().showUpdateProgress(type, 2);
            }
        }, (throwable) -> {
            //Device Checking failed.
            getView().showUpdateProgress(type, 2);
        }));
    }

    //fw=1, edog=2
    public void sendUpgradeFile(int type, String binFilePath) {
        // On success the view gets the same type and path back; any failure, including an Rx
        // error, is reported as a lost connection.
        addToBag(RxLinkSDK.sendUpgradeFile(type, binFilePath).compose(RxHelper.schedulersIO2Main()).subscribe((result) -> {
            if (result.getCode() == 0) {
                getView().sendBinState(type, binFilePath);
            } else {
                Logger.t("Lercenker").e("sendUpgradeFile failed: %s", result.getCode());
                getView().connectDVRFail();
            }
        }, (throwable) -> {
            getView().connectDVRFail();
        }));

    }

}

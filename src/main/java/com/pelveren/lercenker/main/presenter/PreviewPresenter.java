/*
 * Runs the camera preview screen. It talks to the device through RxLinkSDK, keeps a local copy of
 * the device menu list along with state read from it, and sends the results to Preview.View. Most
 * device calls are built as Observables that move to IO and back to main through
 * RxHelper.schedulersIO2Main, and their doOnNext steps update fields and the view. The public
 * entry points subscribe with LinkSdkResultStateObserver instances or add their chains to the
 * presenter's disposable bag. initMenu runs the startup sequence: menu, stream URLs on the first
 * call only, storage support, work mode, card, battery and map state, and then per-menu queries.
 * The work mode, recording flag, card state and stream URL map are shared by all these chains, and
 * menu changes made elsewhere arrive through observeCommandState.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.lercenker.common.util.I18NUtil;
import com.pelveren.lercenker.common.util.MenuUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.common.util.StringUtil;
import com.pelveren.lercenker.common.util.WorkModeUtil;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.LinkMenuStateManage;
import com.pelveren.lercenker.main.contract.Preview;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.open.link.LinkResult;
import com.pelveren.open.link.LinkSpace;
import com.pelveren.open.link.LinkStreamUrl;

import io.reactivex.Observable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 相机界面Presenter
 */
public class PreviewPresenter extends DisposablePresenter<Preview.View> implements Preview.Presenter {

    // 存放菜单选项列表
    private final List<LinkMenu> mMenuList = new ArrayList<>();

    /**
     * Current work mode. It is replaced only through WorkModeUtil.getWorkMode in updateWorkMode
     * and setWorkMode. Its getMode and getParent decide the stream URL, the resolution menu and
     * what the shutter action does.
     */
    private WorkMode mCurrentMode;
    /**
     * Recording flag. getVideoRecState sets it when the code is 0 and the data is >= 0, and it is
     * true only for data 1. doOnNextRecordingState also sets it after a successful change.
     * doDeviceCameraAction reads it to choose between "0" and "1".
     */
    private boolean mIsRecording;

    /**
     * Card state. It is written by getStorageState, setTFCardState and a storage-full answer when
     * recording starts. With single storage, captureOrRec runs the action only when this equals
     * LINK_CARD_OK.
     */
    private int mTFCardState = LinkCode.StorageState.LINK_CARD_REMOVED;

    // 是否是首次加载
    private boolean mFirstLoad;

    // 是否打开录音
    private boolean mIsAudioRecording;

    // 循环录像间隔
    private int mLoopRecordingInterval;

    /**
     * Time-lapse value. It is -1 until parsed. It becomes 0 for an "OFF" option, a missing option
     * or a disabled menu. Otherwise it takes the number in the option name, or -1 when the name
     * has no number.
     */
    private int mTimeLapseRecordingParam;

    /**
     * Flipped after each successful photo taken in timer-photo mode. The first success sets it
     * true and the next sets it false.
     */
    private boolean mIsTimedCapture;

    /**
     * True when the active timer-photo option name contains neither "OFF" nor "Single". Both
     * checks are case-sensitive.
     */
    private boolean mHasTimedCaptureSetting;

    /**
     * Maps a stream mode to its URL and is filled by getStreamUrl. A later entry with the same
     * mode overwrites an earlier one, and the map is never cleared here.
     */
    private Map<Integer, String> mLiveStreamUrlMap;

    private int mMapState;

    private boolean mForceWorkMode;

    /**
     * Frame rate taken from the two characters just before "FPS" in mResolution. It keeps its old
     * value when the name has no "FPS".
     */
    private int mFPSParam;

    /**
     * Name of the active resolution option for the current photo or video mode. It starts empty,
     * so filterFPS skips it until a menu has loaded.
     */
    private String mResolution;

    /**
     * Set from the device by checkMultipleStorageState. When true, captureOrRec skips the
     * card-state check.
     */
    private boolean mIsMultipleStorageSupported;

    /**
     * Mic state from the last read of the mic menu or the last successful toggle in
     * setRecordingAudio.
     */
    private boolean mIsMicOpened;

    /**
     * mFirstLoad starts true so that the first initMenu call also fetches the stream URLs.
     */
    public PreviewPresenter(Preview.View view) {
        super(view);
        mTFCardState = LinkCode.StorageState.LINK_CARD_REMOVED;
        mFirstLoad = true;
        mIsMicOpened = true;
        mIsMultipleStorageSupported = false;
        mResolution = "";
        mLoopRecordingInterval = 0;
        mTimeLapseRecordingParam = -1;
        mHasTimedCaptureSetting = false;
        mLiveStreamUrlMap = new HashMap<>();
        mForceWorkMode = true;
        mCurrentMode = new WorkMode();
        mIsRecording = false;
        mIsAudioRecording = false;
        mIsTimedCapture = false;
    }


    /**
     * Shows loading and asks the device for the new mode. Only a success changes mCurrentMode. A
     * failure or a non-success state re-applies the current mode, so the view's selection returns
     * to the mode that was active before.
     */
    private void changeBetweenParentMode(int parentMode) {
        getView().notifyLoadingStateChanged(true);

        // 设置状态监听
        LinkSdkResultStateObserver resultObserver = new LinkSdkResultStateObserver() {
            @Override
            public void onFail(LinkSdkException e) {
                // mCurrentMode has not changed yet, so this rebuilds the same mode and pushes it
                // back to the view.
                updateWorkMode(mCurrentMode.getMode());
                doOnFail("setParentWorkMode", e);
            }

            @Override
            public void onState(Integer state) {
                updateWorkMode(mCurrentMode.getMode());
                Logger.t("Lercenker").e("setParentWorkMode StateCode  = " + state);
            }

            @Override
            public void onSuccess(Integer data) {
                // The stream URL key depends on the mode, so the stream must be reloaded after
                // mCurrentMode changes.
                updateWorkMode(parentMode);
                reloadLiveStream();
            }

            @Override
            public void cancelLoading() {
                getView().notifyLoadingStateChanged(false);
            }
        }.addToBag(getBag());

        // The observer is registered in the presenter's bag, so the request is disposed along with
        // the presenter's other subscriptions.
        setParentWorkMode(parentMode).subscribe(resultObserver);
    }

    /**
     * Has no side effects of its own; the caller's observer handles the result. initWorkMode is
     * the variant that updates state in doOnNext.
     */
    private Observable<LinkResult<Integer>> setParentWorkMode(int mode) {
        return RxLinkSDK.setWorkMode(mode).compose(RxHelper.schedulersIO2Main());
    }

    /**
     * Rebuilds the mode object from the raw mode value and shows it.
     */
    private void updateWorkMode(int mode) {
        mCurrentMode = WorkModeUtil.getWorkMode(mode);
        getView().updateWorkMode(mCurrentMode);
    }

    /**
     * 拍照，并根据结果更新界面
     */
    private Observable<LinkResult<Integer>> doOnNextTakePicture() {
        // A non-zero code is shown as a failure and passed to doOnFail. After a zero code, data >=
        // 0 counts as success. Negative data is a device state code that is shown with the
        // shooting-failed text.
        return RxLinkSDK.takePhoto()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        getView().updateDeviceState(result.getData(), R.string.preview_shooting_fail);
                        doOnFail("takePhoto", new LinkSdkException(result.getCode()));
                        return;
                    }

                    if (result.getData() >= 0) {
                        reloadLiveStream();
                        // Only in timer-photo mode does a success flip the timed-capture flag.
                        if (LinkCode.Command.LINK_CMD_TIMER_PHOTO == mCurrentMode.getMode()) {
                            mIsTimedCapture = !mIsTimedCapture;
                        }
                        // The view receives the flag after every success, even in plain photo mode
                        // where the flag has not changed.
                        getView().updateTimedPictureState(mIsTimedCapture);
                    } else {
                        Logger.t("Lercenker").e("takePicture State :" + result.getData());
                        getView().updateDeviceState(result.getData(), R.string.preview_shooting_fail);
                    }
                });
    }


    /**
     * 根据当前选项解析循环录像间隔
     */
    private void setupLoopRecordingInterval(LinkMenu menu) {
        // Reads the option at the active index. A null name leaves the interval unchanged, an
        // empty name gives -1 and a name containing "OFF" gives 0. Any other name is reduced with
        // StringUtil.getNumFromStr: if that returns "3", the interval becomes 3, and if it returns
        // nothing, the interval becomes -1. A null menu or an empty option list gives 0.
        if (menu != null && menu.getOptions() != null && !menu.getOptions().isEmpty()) {
            String name = menu.getOptions().get(menu.getActive()).getName();
            if (name == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                mLoopRecordingInterval = -1;
                return;
            }
            if (name.contains("OFF")) {
                mLoopRecordingInterval = 0;
                return;
            }
            String number = StringUtil.getNumFromStr(name);
            // Integer.parseInt needs the extracted text to fit in an int.
            mLoopRecordingInterval = !TextUtils.isEmpty(number) ? Integer.parseInt(number) : -1;
        } else {
            mLoopRecordingInterval = 0;
        }
    }


    // 根据当前选项更新延时录影参数
    private void observerTimeLapseRecordingParam(LinkMenu menu) {
        // Uses the active index directly, so the menu and its option list must be non-null.
        setupTimeLapseRecordingParam(menu.getOptions().get(menu.getActive()));
    }

    private void observerTimedCapture(LinkMenu menu) {
        setupTimedCapture(menu.getOptions().get(menu.getActive()));
    }

    /**
     * A null option gives 0. Unlike the loop interval, a null or empty name leaves the value
     * unchanged. "OFF" gives 0, and a name with no number gives -1.
     */
    private void setupTimeLapseRecordingParam(LinkMenuOption option) {
        if (option == null) {
            mTimeLapseRecordingParam = 0;
            return;
        }
        String name = option.getName();
        if (name == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.contains("OFF")) {
            mTimeLapseRecordingParam = 0;
            return;
        }
        String number = StringUtil.getNumFromStr(name);
        mTimeLapseRecordingParam = TextUtils.isEmpty(number) ? -1 : Integer.parseInt(number);
    }

    /**
     * A null option means there is no timed-capture setting. Otherwise the name must be non-null
     * for the contains checks.
     */
    private void setupTimedCapture(LinkMenuOption option) {
        if (option == null) {
            mHasTimedCaptureSetting = false;
            return;
        }
        String name = option.getName();
        mHasTimedCaptureSetting = !name.contains("OFF") && !name.contains("Single");
    }

    // 过滤出录音开关状态
    private void filterMicState(List<LinkMenu> menus) {
        // When no active mic option exists, the view shows the mic off but mIsMicOpened is left as
        // it was. "ON" is matched case-insensitively.
        LinkMenuOption option = MenuUtil.findActivatedOption(menus, LinkCode.Command.LINK_CMD_MIC);
        if (option == null) {
            getView().updateRecordingAudio(false);
        } else {
            mIsMicOpened = "ON".equalsIgnoreCase(option.getName());
            getView().updateRecordingAudio(mIsMicOpened);
        }
    }

    // 过滤出画中画选项状态
    private void filterPIPState(List<LinkMenu> menus) {
        // PIP counts as on whenever an active option exists, whatever that option's name is.
        LinkMenuOption option = MenuUtil.findActivatedOption(menus, LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS);
        boolean on = null != option;
        getView().updatePIPState(on);
    }

    // 初始化延时录影参数
    private void initTimeLapseRecordingParam(List<LinkMenu> menus) {
        // If the menu is absent the value is left unchanged. If the menu is disabled the value is
        // 0. Only an enabled menu has its active option parsed.
        LinkMenu menu = MenuUtil.findMenu(menus, LinkCode.Command.LINK_CMD_TIMELAPSE_REC);
        if (null == menu) {
            return;
        }

        if (menu.isEnabled()) {
            LinkMenuOption option =
                    MenuUtil.findActivatedOption(menus, LinkCode.Command.LINK_CMD_TIMELAPSE_REC);
            setupTimeLapseRecordingParam(option);
        } else {
            mTimeLapseRecordingParam = 0;
        }
    }


    // 过滤出循环录影间隔
    private void filterRecLoopInterval(List<LinkMenu> menus) {
        // Every loop-recording menu is processed, so when there are duplicates the last one
        // decides the interval.
        for (LinkMenu menu : menus) {
            if (menu.getCmd() == LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC) {
                setupLoopRecordingInterval(menu);
            }
        }
    }

    /**
     * Returns "free/total" when both are positive, "0B/total" when free is <= 0 and total is
     * positive, only free when total is <= 0, and "0B" for null. For example, free 0 and total
     * 2147483648 give "0B/2.00G".
     */
    private String formatStorageSpace(LinkSpace space) {
        if (space == null) {
            return "0B";
        } else if (space.getFree() <= 0) {
            if (space.getTotal() > 0) {
                return String.format(Locale.getDefault(), "0B/%s", formatSpaceNum(space.getTotal()));
            }
            return "0B";
        } else if (space.getTotal() > 0) {
            return String.format(Locale.getDefault(), "%s/%s",
                    formatSpaceNum(space.getFree()),
                    formatSpaceNum(space.getTotal()));
        }
        return String.format(Locale.getDefault(), "%s",
                formatSpaceNum(space.getFree()));
    }

    /**
     * Uses binary steps and two decimals. For example, 1572864 / 1024 / 1024 = 1.5, which gives
     * "1.50M". The units are spelled "G", "M", "KB" and "B". The default locale sets the decimal
     * separator, which may be a comma.
     */
    private String formatSpaceNum(long space) {
        if (space >= 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fG", space / 1024.0f / 1024 / 1024);

        } else if (space >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fM", space / 1024.0f / 1024);

        } else if (space >= 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", space / 1024.0f);

        }
        return String.format(Locale.getDefault(), "%.2fB", (float) space);
    }


    // 从分辨率中解析帧率
    private void filterFPS() {
        // Worked example: "1080p30fps" is upper-cased to "1080P30FPS", the part before "FPS" is
        // "1080P30", and its last two characters "30" give 30. At least two digit characters must
        // come directly before "FPS".
        if (null != mResolution && !mResolution.isEmpty()) {
            String fps = mResolution.toUpperCase();
            if (fps.contains("FPS")) {
                fps = fps.split("FPS")[0];
                mFPSParam = Integer.parseInt(fps.substring(fps.length() - 2));
            }
        }
    }

    // 过滤清晰度
    private void filterResolution(List<LinkMenu> menus, int cmd) {
        // When no active option exists, mResolution keeps its previous value. Both branches take
        // the option name.
        LinkMenuOption option = MenuUtil.findActivatedOption(menus, cmd);
        if (null == option) {
            return;
        }

        if (!TextUtils.isEmpty(option.getExtra())) {
            mResolution = option.getName();
        } else {
            mResolution = option.getName();
        }
    }

    private Observable<LinkResult<String>>
    getSystemVersion(int cmd) {
        // LINK_CMD_VERSION asks for the firmware version and any other command asks for the EDOG
        // version. The answer is written into that command's menu.
        int type = (cmd == LinkCode.Command.LINK_CMD_VERSION) ? LinkCode.SoftwareType.LINK_SOFTWARE_FW : LinkCode.SoftwareType.LINK_SOFTWARE_EDOG;

        return RxLinkSDK.systemVersion(type)
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    updateMenu(cmd, result.getData());
                })
                .doOnError(e -> Logger.t("Lercenker").e("get system version failed: %s", e));
    }

    /**
     * Returns the first menu whose command matches, or null when the list is empty or nothing
     * matches.
     */
    private LinkMenu findMenuByCmd(int cmd) {
        if (mMenuList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < mMenuList.size(); i++) {
            if (mMenuList.get(i).getCmd() == cmd) {
                return mMenuList.get(i);
            }
        }
        return null;
    }

    // 将值写入对应菜单的第一个选项，并设为选中
    private void updateMenu(int cmd, String value) {
        // Edits the shared LinkMenu object in place. It creates the option list or a first option
        // when either is missing, so the value always ends up as the active option at index 0. A
        // command missing from mMenuList is ignored.
        LinkMenu menu = findMenuByCmd(cmd);
        if (menu == null) {
            return;
        }
        if (menu.getOptions() == null) {
            menu.setOptions(new ArrayList<>());
        }
        if (menu.getOptions().isEmpty()) {
            LinkMenuOption option = new LinkMenuOption();
            option.setName(value);
            menu.getOptions().add(option);
        } else {
            menu.getOptions().get(0).setName(value);
        }
        menu.setActive(0);
    }

    private void updateLocalRecordingAudioValue(String optName) {
        // Marks the first mic option whose name equals optName as active. With no match the active
        // index is unchanged, and the whole list is pushed to the view either way.
        LinkMenu menu = MenuUtil.findMenu(mMenuList, LinkCode.Command.LINK_CMD_MIC);
        List<LinkMenuOption> options = menu.getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (optName.equals(options.get(i).getName())) {
                menu.setActive(i);
                break;
            }
        }
        getView().updateMenuList(mMenuList);
    }

    private Observable<LinkResult<String>>
    getWiFiPasswordFromDevice() {
        // A zero code writes the password into the Wi-Fi password menu so that it shows as that
        // menu's value.
        return RxLinkSDK.getWiFiPassword()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    updateMenu(LinkCode.Command.LINK_CMD_WIFI_PASSWORD, result.getData());
                })
                .doOnError(e -> Logger.t("Lercenker").e("get wifi password failed: %s", e));
    }

    /**
     * Queues one query for each special menu, then the video-state check. concat subscribes to
     * each query only after the previous one completes, in list order. Storage type 0 is the
     * internal space and 1 is the external space. If a command appears twice, its query is queued
     * twice.
     */
    private Observable<?> filterSpecialMenu(List<LinkMenu> menus) {
        List<Observable<?>> observables = new ArrayList<>();
        for (LinkMenu menu : menus) {
            switch (menu.getCmd()) {
                case LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE:
                    observables.add(getStorageSpace(0));
                    break;
                case LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE:
                    observables.add(getStorageSpace(1));
                    break;
                case LinkCode.Command.LINK_CMD_WIFI_PASSWORD:
                    observables.add(getWiFiPasswordFromDevice());
                    break;


                // 获取版本号
                case LinkCode.Command.LINK_CMD_VERSION:
                    observables.add(getSystemVersion(LinkCode.Command.LINK_CMD_VERSION));
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_VERSION:
                    observables.add(getSystemVersion(LinkCode.Command.LINK_CMD_EDOG_VERSION));
                    break;

                default:
                    break;
            }
        }
        // 获取录像，拍照模式的状态
        observables.add(getVideoState());

        // The combined stream completes only after every queued query has completed. An error in
        // any of them ends the stream.
        return Observable.concat(observables).compose(RxHelper.schedulersIO2Main());
    }


    // 获取存储空间
    private Observable<LinkResult<LinkSpace>> getStorageSpace(int storageType) {
        return RxLinkSDK.getStorageSpace(storageType)
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    // storage type 0 maps to menu 4009 and any other type to 4010, matching the calls
                    // in filterSpecialMenu.
                    updateMenu((storageType == 0) ? LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE : LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE,
                            formatStorageSpace(result.getData()));
                })
                .doOnError(e -> Logger.t("Lercenker").e("get storage space failed: %s", e));
    }


    /**
     * Each returned entry is stored under its mode, and reloadLiveStream later reads the map by
     * mode.
     */
    private Observable<LinkResult<List<LinkStreamUrl>>> getStreamUrl() {
        return RxLinkSDK.getStreamUrl()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    for (LinkStreamUrl streamUrl : result.getData()) {
                        mLiveStreamUrlMap.put(streamUrl.getMode(), streamUrl.getUrl());
                    }
                })
                .doOnError(e -> Logger.t("Lercenker").e("get stream url failed: " + e));
    }

    // 获得录制状态
    private Observable<LinkResult<Integer>> getVideoRecState() {
        // mIsRecording changes only on a good answer, but the view is refreshed with the flag on
        // every answer. The false argument here contrasts with the true passed after a
        // user-started change.
        return RxLinkSDK.getVideoRecState()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0 && result.getData() >= 0) {
                        mIsRecording = (result.getData() == 1);
                    }
                    getView().updateRecordingState(mIsRecording, false);
                })
                .doOnError(e -> Logger.t("Lercenker").e("get video rec state failed: " + e));
    }

    /**
     * Only a zero code reaches the view. Errors still travel to the subscriber after the empty
     * doOnError.
     */
    private Observable<LinkResult<Boolean>> shouldShowVideoBtn() {
        return RxLinkSDK.shouldShowVideoBtn()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0) {
                        getView().updateVideoBtn(result.getData());
                    }
                })
                .doOnError(e -> {
                });
    }

    /**
     * Chains three reads. If the video button is not shown, or the answer fails, the chain ends
     * empty. Otherwise the recording state is read, and only when mIsRecording is then true is the
     * recording time fetched. The second check reads the field that getVideoRecState has just
     * updated, not the emitted result.
     */
    private Observable<LinkResult<Integer>> getVideoState() {
        return shouldShowVideoBtn()
                .flatMap(result -> {
                    if (result.getCode() != 0 || !Boolean.TRUE.equals(result.getData())) {
                        return Observable.empty();
                    }
                    return getVideoRecState();
                })
                .flatMap(result -> {
                    if (!mIsRecording) {
                        return Observable.empty();
                    }
                    return getRecordingTime();
                });
    }

    // 获取当前录制时长
    private Observable<LinkResult<Integer>> getRecordingTime() {
        // Only a zero code with data >= 0 reaches the view as a time. Errors go to doOnFail as
        // well as to the subscriber.
        return RxLinkSDK.getVideoRecTime()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0) {
                        if (result.getData() >= 0) {
                            getView().updateRecordingTime(result.getData());
                        } else {
                            Logger.t("Lercenker").e("getRecordingTime State  = %s", result.getData());
                        }
                    }
                })
                .doOnError(e -> doOnFail("getRecordingTime", new LinkSdkException(e.getMessage())));
    }

    /**
     * Moves to the next PIP option and wraps to the first after the last: with three options,
     * active 2 gives index 0 and active 0 gives 1. The local active index changes only on success.
     * Loading is hidden in every callback and on dispose.
     */
    @Override
    public void setPIPStyle() {
        LinkMenu menu = MenuUtil.findMenu(mMenuList, LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS);
        int active = menu.getActive();
        int index = (active >= menu.getOptions().size() - 1) ? 0 : active + 1;
        String value = menu.getOptions().get(index).getName();

        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setMenuState(menu.getCmd(), value)
                .compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void onSuccess(Integer data) {
                        getView().notifyLoadingStateChanged(false);
                        menu.setActive(index);
                        reloadLiveStream();
                    }

                    @Override
                    public void onState(Integer state) {
                        getView().notifyLoadingStateChanged(false);
                        Logger.e("Lercenker", "setPIPStyle StateCode : " + state);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        getView().notifyLoadingStateChanged(false);
                        doOnFail("setPIPStyle", e);
                    }
                }.addToBag(getBag()));
    }

    /**
     * Sends the opposite of mIsAudioRecording. This method does not change mIsAudioRecording
     * itself; observeCommandState and setAudioRecording update it. On success the mic flag, the
     * view and the local mic menu are updated.
     */
    @Override
    public void setRecordingAudio() {
        getView().notifyLoadingStateChanged(true);
        String optName = mIsAudioRecording ? "OFF" : "ON";
        RxLinkSDK.setMenuState(LinkCode.Command.LINK_CMD_MIC, optName)
                .compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void onSuccess(Integer data) {
                        // Uses the negation of mIsAudioRecording, which matches the optName sent:
                        // "OFF" when it was true and "ON" when false.
                        mIsMicOpened = !mIsAudioRecording;
                        getView().updateRecordingAudio(!mIsAudioRecording);
                        updateLocalRecordingAudioValue(optName);
                    }

                    @Override
                    public void onState(Integer statusCode) {
                        Logger.t("Lercenker").e("setRecordingAudio state failed: " + statusCode);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("setRecordingAudio", e);
                    }

                    @Override
                    public void cancelLoading() {
                        getView().notifyLoadingStateChanged(false);
                    }
                }.addToBag(getBag()));
    }

    // 切换录制状态
    public void setRecordingState(String state) {
        // "1" starts recording and any other value stops it; see doOnNextRecordingState. The state
        // and view work is done there, so this observer only logs and hides loading.
        doOnNextRecordingState(state).compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void onSuccess(Integer data) {
                        Logger.e("Lercenker", "setRecordingState : " + data);
                    }

                    @Override
                    public void onState(Integer state) {
                        Logger.e("Lercenker", "setRecordingState StateCode : " + state);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("setRecordingState", e);
                    }

                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }
                }.addToBag(getBag()));
    }

    /**
     * Photo handling is done in doOnNextTakePicture's doOnNext. This observer logs and routes
     * failures.
     */
    public void takePicture() {
        doOnNextTakePicture().compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onState(Integer statusCode) {
                        Logger.e("Lercenker", "onState : " + statusCode);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("takePicture", e);
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        Logger.e("Lercenker", "takePicture : " + data);

                    }
                }.addToBag(getBag()));
    }

    /**
     * Takes a still during recording and reports the outcome with a toast. A non-success state
     * counts as a failure, just like an error.
     */
    @Override
    public void captureWhileRecording() {
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.snapshot().compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void onSuccess(Integer data) {
                        getView().notifyLoadingStateChanged(false);
                        getView().showToast(R.string.preview_tip_capture_ok);
                    }

                    @Override
                    public void onState(Integer statusCode) {
                        getView().notifyLoadingStateChanged(false);
                        Logger.t("Lercenker").e("captureWhileRecording State : " + statusCode);
                        getView().showToast(R.string.preview_tip_capture_fail);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        getView().notifyLoadingStateChanged(false);
                        getView().showToast(R.string.preview_tip_capture_fail);
                        doOnFail("captureWhileRecording", e);
                    }
                }.addToBag(getBag()));
    }


    // 拍照/录像按钮被点击
    public void captureOrRec() {
        // Decides the shutter action. With single storage the card state is read first, and the
        // action runs only when the card is OK. Loading is shown here and hidden in cancelLoading.
        getView().notifyLoadingStateChanged(true);
        checkMultipleStorageState().flatMap(state -> {
            // With multiple storage the action runs right away. Otherwise this step only refreshes
            // mTFCardState for the next check.
            return mIsMultipleStorageSupported ? doDeviceCameraAction() : getStorageState();
        })
                .flatMap(state -> {
                    // With multiple storages the action ran in the step above and its answer goes
                    // on; with one, a card state other than 0 ends the chain without the action.
                    return mIsMultipleStorageSupported ? Observable.just(state)
                            : mTFCardState == LinkCode.StorageState.LINK_CARD_OK ? doDeviceCameraAction() : Observable.<LinkResult<Integer>>empty();
                })
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void onFail(LinkSdkException e) {
                        Logger.d("Lercenker", "captureOrRec onFail : " + e);
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        Logger.d("Lercenker", "captureOrRec onSuccess");
                    }

                    @Override
                    public void onState(Integer statusCode) {
                        Logger.d("Lercenker", "captureOrRec onState : " + statusCode);
                    }

                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }
                }.addToBag(getBag()));
    }

    // 检查设备是否支持多存储器
    public Observable<LinkResult<Boolean>> checkMultipleStorageState() {
        // A non-zero code leaves the previous support flag in place.
        return RxLinkSDK.isMultipleStorageSupported()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    mIsMultipleStorageSupported = result.getData();
                })
                .doOnError(e -> Logger.t("Lercenker").e("check multiple storage state failed: " + e));

    }

    /**
     * Video and time-lapse modes toggle recording, and photo and timer-photo modes take a picture.
     * The mode is compared with both the work-mode constants and the command constants for the
     * timed variants.
     */
    public Observable<LinkResult<Integer>> doDeviceCameraAction() {
        Observable<LinkResult<Integer>> observable = null;
        int mode = mCurrentMode.getMode();
        if (mode == LinkCode.WorkMode.LINK_WORKMODE_VIDEO || mode == LinkCode.Command.LINK_CMD_TIMELAPSE_REC) {
            observable = doOnNextRecordingState(mIsRecording ? "0" : "1");
        } else if (mode == LinkCode.WorkMode.LINK_WORKMODE_PHOTO || mode == LinkCode.Command.LINK_CMD_TIMER_PHOTO) {
            observable = doOnNextTakePicture();
        }
        return observable;
    }

    /**
     * 设置录制状态
     */
    public Observable<LinkResult<Integer>> doOnNextRecordingState(String state) {
        // "1" is sent as 1 and any other string as 0. On success mIsRecording follows the
        // requested state, the recording time is fetched only when starting, and the stream is
        // reloaded. A negative answer equal to LINK_STATE_STORAGE_FULL marks the card as full, so
        // a later single-storage captureOrRec is blocked.
        return RxLinkSDK.setVideoRecState(state.equals("1") ? 1 : 0)
                .compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        getView().updateDeviceState(result.getCode(), R.string.preview_tip_record_fail);
                        doOnFail("setRecordingState", new LinkSdkException(result.getCode()));
                        return;
                    }
                    if (result.getData() >= 0) {
                        mIsRecording = ("1".equals(state));
                        getView().updateRecordingState(mIsRecording, true);
                        if (mIsRecording) {
                            updateRecordingTime();
                        }
                        reloadLiveStream();
                    } else {
                        getView().updateDeviceState(result.getData(), R.string.preview_tip_record_fail);
                        if (result.getData() == LinkCode.StateCode.LINK_STATE_STORAGE_FULL) {
                            mTFCardState = LinkCode.StorageState.LINK_CARD_FULL;
                        } else {
                            Logger.t("Lercenker").e("state failed: ");
                        }
                    }
                });
    }

    /**
     * 返回当前录像状态
     */
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * 返回拍摄状态（定时拍照）
     */
    public boolean isTimedCapture() {
        return mIsTimedCapture;
    }

    /**
     * 保存设备储存器状态
     */
    public void setTFCardState(int state) {
        // The next getStorageState answer with a zero code overwrites this value.
        mTFCardState = state;
    }

    public int getTFCardState() {
        return mTFCardState;
    }

    /**
     * 获取当前工作模式
     */
    public WorkMode getCurrentWorkMode() {
        return mCurrentMode;
    }

    /**
     * 获取地图状态
     */
    public Observable<LinkResult<Boolean>> getMapState() {
        // A zero code passes the map-track flag to the view; anything else is only logged.
        return RxLinkSDK.shouldShowRTMapTracks()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0) {
                        getView().updateMapState(result.getData());
                    } else {
                        Logger.e("Lercenker", "getMapState error");
                    }
                });
    }

    /**
     * 更新电量状态
     */
    public Observable<LinkResult<Integer>> getBatteryState() {
        // Only a zero code with a level >= 0 reaches the view.
        return RxLinkSDK.getBatteryState()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0 && result.getData() >= 0) {
                        getView().updateBatteryState(result.getData());
                    } else {
                        Logger.e("Lercenker", "getBatteryState error");
                    }
                });
    }

    @Override
    public void changeWorkMode(WorkMode mode) {
        // Only the mode value is used; the device request and all view updates happen in
        // changeBetweenParentMode.
        changeBetweenParentMode(mode.getMode());
    }

    /**
     * Picks the photo or video resolution menu when the mode or its parent matches that type. In
     * any other mode mResolution is left as it was, but it is still pushed to the view and FPS is
     * parsed again.
     */
    public void upgradeResolutionInternal() {
        if (mCurrentMode.getMode() == LinkCode.WorkMode.LINK_WORKMODE_PHOTO || mCurrentMode.getParent() == LinkCode.WorkMode.LINK_WORKMODE_PHOTO) {
            filterResolution(mMenuList, LinkCode.Command.LINK_CMD_PHOTO_RESOLUTION);
        } else if (mCurrentMode.getMode() == LinkCode.WorkMode.LINK_WORKMODE_VIDEO
                || mCurrentMode.getParent() == LinkCode.WorkMode.LINK_WORKMODE_VIDEO) {
            filterResolution(mMenuList, LinkCode.Command.LINK_CMD_VIDEO_RESOLUTION);
        }
        getView().updateResolution(mResolution);
        filterFPS();
    }

    /**
     * The first call always loads without clearing the cache and adds the stream-URL fetch. Later
     * calls pass show as the cache flag. mFirstLoad flips before the chain runs, so URLs are
     * fetched on the first call only, whatever the outcome.
     */
    public void initMenu(boolean show) {
        getView().notifyLoadingStateChanged(true);
        Observable<?> loadMenu;
        if (!mFirstLoad) {
            loadMenu = loadMenu(show, false);
        } else {
            mFirstLoad = false;
            loadMenu = loadMenu(false, false)
                    .flatMap(result -> getStreamUrl());
        }
        // Each step ignores its input and runs after the previous one emits, so order matters: for
        // example, initWorkMode must run before reloadLiveStream can find a URL. An error in any
        // step skips the rest, and a step that emits nothing stops the later steps.
        addToBag(loadMenu
                .flatMap(result -> checkMultipleStorageState())
                .flatMap(result -> initWorkMode(mCurrentMode.getMode()))
                .flatMap(result -> getStorageState())
                .flatMap(result -> getBatteryState())
                .flatMap(result -> getMapState())
                .flatMap(result -> filterSpecialMenu(mMenuList))
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .doFinally(() -> {
                    // doFinally runs on completion, error or dispose, so the menu list is
                    // refreshed and loading is hidden in every case.
                    getView().updateMenuList(mMenuList);
                    getView().notifyLoadingStateChanged(false);
                })
                .subscribe(
                        result -> Logger.t("Lercenker").i("initMenu - result : %s", result),
                        e -> Logger.t("Lercenker").e("initMenu error : %s", e.getMessage())));
    }

    // 获取菜单栏列表
    @Override
    public Observable<LinkResult<List<LinkMenu>>> loadMenu(boolean clearCache, boolean clearLocal) {
        // On a zero code, replaces mMenuList with the device menus, localizes each one and derives
        // mic, PIP, loop interval, resolution and FPS, timed-capture and time-lapse state before
        // the adapter is built. The view is cast to Context, so the view must be one.
        return RxLinkSDK.getMenu(clearCache)
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0) {
                        mMenuList.clear();
                        mMenuList.addAll(result.getData());
                        for (LinkMenu menu : mMenuList) {
                            I18NUtil.I18NMenuName((Context) getView(), menu);
                        }
                        // 查询mic状态
                        filterMicState(mMenuList);
                        // 查询pip状态
                        filterPIPState(mMenuList);
                        // 查询循环录像间隔时间
                        filterRecLoopInterval(mMenuList);
                        // 获取分辨率
                        upgradeResolutionInternal();
                        // 查询定时拍照
                        initTimedCapture(mMenuList);
                        // 查询延时摄影
                        initTimeLapseRecordingParam(mMenuList);
                        // 设置菜单
                        getView().workModeAdapterInit(mMenuList);
                    }
                })
                .doOnError(e -> {
                    Logger.t("Lercenker").e("get menu failed: " + e);
                    getView().showToast(R.string.file_list_get_device_files_error);
                });
    }

    /**
     * A missing active option clears mHasTimedCaptureSetting through setupTimedCapture.
     */
    private void initTimedCapture(List<LinkMenu> menus) {
        LinkMenuOption option =
                MenuUtil.findActivatedOption(menus, LinkCode.Command.LINK_CMD_TIMER_PHOTO);
        setupTimedCapture(option);
    }

    /**
     * 判断该模式下能否进入设备文件
     */
    public boolean canIntoDeviceFile(int cardState) {
        // Only card states 0, 2, 3 and 4 return true.
        if (cardState == LinkCode.StorageState.LINK_CARD_OK) {
            return true;
        } else if (cardState == LinkCode.StorageState.LINK_CARD_FULL) {
            return true;
        } else if (cardState == LinkCode.StorageState.LINK_CARD_READ_ONLY) {
            return true;
        } else if (cardState == LinkCode.StorageState.LINK_CARD_LOCKED) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 before parsing or when the active name has no number, 0 for off, and otherwise
     * the parsed value.
     */
    public int getTimeLapseRecordingParam() {
        return mTimeLapseRecordingParam;
    }

    /**
     * Returns -1 when the active name is empty or has no number, 0 for off or no options, and
     * otherwise the parsed value.
     */
    public int getLoopRecordingInterval() {
        return mLoopRecordingInterval;
    }


    // 设置设备工作模式
    private Observable<LinkResult<Integer>> initWorkMode(int mode) {
        // A failed or negative answer resets the view to the current mode and shows a toast.
        // Success adopts the mode and reloads the stream. Errors still propagate after doOnError,
        // which ends the initMenu chain.
        return RxLinkSDK.setWorkMode(mode)
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0 || result.getData() < 0) {
                        getView().updateWorkMode(mCurrentMode);
                        getView().showToast(R.string.file_list_get_device_files_error);
                        return;
                    }
                    updateWorkMode(mode);
                    reloadLiveStream();
                })
                .doOnError(e -> {
                    Logger.t("Lercenker").e("set WorkMode failed: " + e);
                    getView().updateWorkMode(mCurrentMode);
                    getView().showToast(R.string.file_list_get_device_files_error);
                });
    }


    // 获得设备存储状态
    public Observable<LinkResult<Integer>> getStorageState() {
        // On a zero code the field takes the reported value, negative values included, while the
        // view is told only about values >= 0. Errors also go to doOnFail.
        return RxLinkSDK.getExternalStorageState()
                .compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() == 0) {
                        if (result.getData() >= 0) {
                            mTFCardState = result.getData();
                            getView().updateTFCardState(mTFCardState);
                        } else {
                            Logger.t("Lercenker").e("getStorageState fail :" + result.getData());
                        }
                        mTFCardState = result.getData();
                    } else {
                        Logger.t("Lercenker").e("getStorageState fail :" + result.getCode());
                    }

                })
                .doOnError(e -> doOnFail("get storage", new LinkSdkException(e.getMessage())));
    }


    private boolean getSocketTimeoutExceptionStatus(Throwable t) {
        return t instanceof SocketTimeoutException;
    }

    public int getFPS() {
        return mFPSParam;
    }

    /**
     * Fetches the time once; ongoing updates are not scheduled here.
     */
    public void updateRecordingTime() {
        getRecordingTime().subscribe(new LinkSdkResultStateObserver() {
            @Override
            public void onFail(LinkSdkException e) {
                doOnFail("upDataRecordingTime", e);
            }

            @Override
            public void onState(Integer state) {
                Logger.t("Lercenker").e("upDataRecordingTime onState : %s", state);
            }

            @Override
            public void onSuccess(Integer data) {

            }
        }.addToBag(getBag()));
    }

    /**
     * Shows loading and reloads the menu; reloadMenu hides loading when it finishes.
     */
    public void refreshMenuList(boolean cleanCache) {
        getView().notifyLoadingStateChanged(true);
        reloadMenu(cleanCache, false);
    }

    /**
     * A lighter version of initMenu that reloads only the menus and the special-menu queries. The
     * list is pushed to the view only on completion, while loading is hidden on any end.
     */
    public void reloadMenu(boolean cleanCache, boolean cleanLocal) {
        addToBag(loadMenu(cleanCache, false)
                .flatMap(result ->
                        filterSpecialMenu(mMenuList))
                .doOnComplete(() -> getView().updateMenuList(mMenuList))
                .doFinally(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(o -> {
                }, e -> Logger.t("Lercenker").e("reloadMenu fail " + e)));
    }

    /**
     * Handles menu changes published by LinkMenuStateManage for as long as the lifecycle owner
     * allows. selectValue is the active option's extra, or null when the menu has no options.
     */
    public void observeCommandState(LifecycleOwner lifecycleOwner) {
        LinkMenuStateManage.getInstance()
                .observeLinkMenuState(lifecycleOwner, linkMenu -> {
                    if (linkMenu == null) {
                        return;
                    }
                    List<LinkMenuOption> menuList = linkMenu.getOptions();
                    String selectValue = null;
                    if (menuList.size() > 0) {
                        selectValue = menuList.get(linkMenu.getActive()).getExtra();
                    }
                    switch (linkMenu.getCmd()) {
                        case LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC:
                            setupLoopRecordingInterval(linkMenu);
                            reloadLiveStream();
                            break;
                        case LinkCode.Command.LINK_CMD_VIDEO_RESOLUTION:
                        case LinkCode.Command.LINK_CMD_PHOTO_RESOLUTION:
                            upgradeResolutionInternal();
                            reloadLiveStream();
                            break;
                        // Names other than "ON" and "OFF" leave mIsAudioRecording unchanged, but
                        // the view is still refreshed.
                        case LinkCode.Command.LINK_CMD_AUTO_VIDEO_REC: {
                            String name = linkMenu.getOptions().get(linkMenu.getActive()).getName();
                            if ("ON".equals(name)) {
                                mIsAudioRecording = true;
                            } else if ("OFF".equals(name)) {
                                mIsAudioRecording = false;
                            }
                            getView().updateRecordingAudio(mIsAudioRecording);
                            break;
                        }
                        case LinkCode.Command.LINK_CMD_TIMER_PHOTO:
                            // A positive index puts the camera in timed photo, index 0 back in photo.
                            if (linkMenu.getActive() > 0) {
                                // Stores the active option's extra under "timed_capture" before
                                // switching mode.
                                SPUtil.getInstance().putString("timed_capture", selectValue);
                                changeWorkMode(WorkModeUtil.TIMED_PHOTO_MODE);
                            } else if (linkMenu.getActive() == 0) {
                                changeWorkMode(WorkModeUtil.PHOTO_MODE);
                            }
                            // Runs right after the mode switch request, without waiting for it,
                            // and requires a non-empty option list.
                            observerTimedCapture(linkMenu);
                            break;
                        case LinkCode.Command.LINK_CMD_DATE_LOGO:
                        case LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS:
                            reloadLiveStream();
                            break;
                        case LinkCode.Command.LINK_CMD_TIMELAPSE_REC:
                            if (linkMenu.getActive() > 0) {
                                // Stores the active option's extra under "time_lapse_recording"
                                // before switching mode.
                                SPUtil.getInstance().putString("time_lapse_recording", selectValue);
                                changeWorkMode(WorkModeUtil.TIME_LAPSE_MODE);
                            } else if (linkMenu.getActive() == 0) {
                                changeWorkMode(WorkModeUtil.RECORDING_MODE);
                            }
                            observerTimeLapseRecordingParam(linkMenu);
                            break;
                        case LinkCode.Command.LINK_CMD_MIC:
                            // Re-reads the mic state from mMenuList rather than from the pushed
                            // menu.
                            filterMicState(mMenuList);
                            break;
                        default:
                            break;
                    }
                });
    }

    public void removeCommandStateObserver(LifecycleOwner lifecycleOwner) {
        LinkMenuStateManage.getInstance()
                .removeCommandStateObserver(lifecycleOwner);
    }

    /**
     * Uses the parent mode as the key unless the parent is -1. For example, a mode whose parent is
     * photo shows the photo stream. A key not in the map passes null to the view.
     */
    public void reloadLiveStream() {
        String url = mLiveStreamUrlMap.get(mCurrentMode.getParent() == -1 ?
                mCurrentMode.getMode() : mCurrentMode.getParent());
        getView().updateLiveStream(url);
    }

    @Override
    public void release(Context context) {
    }

    /**
     * Changes the local mode only; neither the device nor the view is told.
     */
    public void setWorkMode(int mode) {
        mCurrentMode = WorkModeUtil.getWorkMode(mode);
    }

    public boolean isMultipleStorageSupported() {
        return mIsMultipleStorageSupported;
    }

    public void setMultipleStorageSupported(boolean multipleStorageSupported) {
        mIsMultipleStorageSupported = multipleStorageSupported;
    }

    public void setAudioRecording(boolean audioRecording) {
        mIsAudioRecording = audioRecording;
    }

    /**
     * Overwrites the recording flag without any device call. getVideoRecState replaces it on the
     * next good answer.
     */
    public void setRecordingState(boolean recordingState) {
        mIsRecording = recordingState;
    }

    public void setForceWorkMode(boolean forceWorkMode) {
        mForceWorkMode = forceWorkMode;
    }
}

/*
 * Turns the device's list of LinkMenu settings into the grouped, ordered menu the view shows, and
 * sends the user's changes back to the device through RxLinkSDK. filterMenu gives each known
 * command a sort order, sorts the list in place, keeps it as mLinkMenuList and splits it by order
 * range into five child lists; filterMenuGroup then wraps the qualifying ones into adapter items.
 * Each setter shows the loading state, calls the SDK on the IO-to-main schedulers, and on success
 * patches the matching LinkMenu through updateMenu or setActive before asking the view to redraw.
 * Subscriptions go into the presenter's disposable bag. filterMenu must run before the storage,
 * Wi-Fi and update helpers, which all look menus up in mLinkMenuList.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.ExpandableBaseAdapter;
import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.base.LinkSdkResultObserver;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.base.LinkSdkUpgradeResultObserver;
import com.pelveren.lercenker.common.entity.MenuChild;
import com.pelveren.lercenker.common.entity.MenuGroup;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.Menu;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.open.link.LinkResult;
import com.pelveren.open.link.LinkSpace;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MenuPresenter extends DisposablePresenter<Menu.View> implements Menu.Presenter {

    /**
     * Child lists per group, filled by filterMenu from the sorted menus. Each call clears and
     * refills these same list objects, which filterMenuGroup then passes into the adapter items.
     */
    List<MenuChild> videoChildList = new ArrayList<>();
    List<MenuChild> photoChildList = new ArrayList<>();
    List<MenuChild> qualityChildList = new ArrayList<>();
    List<MenuChild> deviceChildList = new ArrayList<>();
    List<MenuChild> versionChildList = new ArrayList<>();
    /**
     * Adapter items rebuilt by filterMenuGroup, one per group that passes its test, always in the
     * order video, photo, quality, device, version.
     */
    List<ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild>> mItemDataList = new ArrayList<>();
    /**
     * Holds the very list passed to filterMenu, not a copy, so the in-place sort and the clear()
     * in the upgrade callbacks act on the caller's list too. Lookups by command for storage space,
     * Wi-Fi values and display updates all read this list.
     */
    private List<LinkMenu> mLinkMenuList = new ArrayList<>();
    /**
     * Set by reLoadMenu and consumed by the next filterMenuGroup, which hides the loading state,
     * shows the success toast and resets it to false, so a change that forces a menu reload ends
     * with exactly one success message.
     */
    private boolean cancelLoading;

    public MenuPresenter(Menu.View view) {
        super(view);
    }

    /**
     * Linear scan returning the first menu whose command equals cmd; returns null for a null list,
     * an empty list or no match. updateMenu treats null as nothing to change.
     */
    private LinkMenu findMenuByCmd(int cmd, List<LinkMenu> linkMenus) {
        if (linkMenus == null) {
            return null;
        }
        if (linkMenus.isEmpty()) {
            return null;
        }
        for (int i = 0; i < linkMenus.size(); i++) {
            if (linkMenus.get(i).getCmd() == cmd) {
                return linkMenus.get(i);
            }
        }
        return null;
    }


    /**
     * Scales a byte count to the largest unit it reaches, in 1024-based steps with two decimals in
     * the default locale. Example: 1536 is at least 1024 but below 1048576, so it prints 1536 /
     * 1024 = 1.50 with the KB suffix; 5368709120 reaches 1073741824 (1024 cubed) and prints 5.00G.
     */
    private String formatSpaceNum(long size) {
        // The first division is by 1024f, so the arithmetic runs in float and keeps the fraction;
        // in long arithmetic 1536 / 1024 would give 1.
        if (size >= 1073741824L) {
            return String.format(Locale.getDefault(), "%.2fG", size / 1024f / 1024 / 1024);
        } else if (size >= 1048576L) {
            return String.format(Locale.getDefault(), "%.2fM", size / 1024f / 1024);
        } else if (size >= 1024L) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024f);
        } else {
            return String.format(Locale.getDefault(), "%.2fB", (float) size);
        }
    }

    /**
     * Builds the free/total text for a storage menu. Null gives "0B"; free of zero or less gives
     * "0B/total" when the total is positive and "0B" otherwise; positive free gives "free/total",
     * or the free amount alone when the total is not positive. Example: free 536870912 and total
     * 2147483648 give "512.00M/2.00G".
     */
    private String formatStorageSpace(LinkSpace space) {
        if (space == null) {
            return "0B";
        }
        if (space.getFree() <= 0) {
            if (space.getTotal() > 0) {
                return String.format(Locale.getDefault(),
                        "0B/%s",
                        formatSpaceNum(space.getTotal()));
            }
            return "0B";
        } else {
            if (space.getTotal() > 0) {
                return String.format(Locale.getDefault(),
                        "%s/%s",
                        formatSpaceNum(space.getFree()),
                        formatSpaceNum(space.getTotal()));
            }
            return String.format(Locale.getDefault(),
                    "%s",
                    formatSpaceNum(space.getFree()));
        }
    }

    /**
     * Asks the view to rebuild the menu and arms cancelLoading, so the rebuild's filterMenuGroup
     * hides the loading state and shows a success toast. With no view attached nothing happens and
     * the flag keeps its value.
     */
    private void reLoadMenu() {
        if (getView() != null) {
            getView().reLoadMenu();
            cancelLoading = true;
        }
    }

    /**
     * Thin wrapper over the SDK reset call; systemReset adds the schedulers and the observer.
     */
    private Observable<LinkResult<Integer>> systemResetInternal() {
        return RxLinkSDK.systemReset();
    }

    /**
     * Refreshes the storage-space text of each storage menu present in mLinkMenuList. Internal
     * storage is queried with type 0 and external with type 1; getStorageSpace's doOnNext writes
     * the formatted text into the matching menu, and this subscriber only asks the view to redraw.
     * If neither storage command is present, the list is empty and the concatenated stream
     * completes at once with no redraw.
     */
    public void drawerOpenedGetStorageSpace() {
        @SuppressWarnings("unchecked")
        List<Observable<LinkResult<LinkSpace>>> observables = new ArrayList();
        for (LinkMenu linkMenu : mLinkMenuList) {
            switch (linkMenu.getCmd()) {
                case LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE:
                    observables.add(getStorageSpace(0));
                    break;
                case LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE:
                    observables.add(getStorageSpace(1));
                    break;
                default:
                    break;
            }
        }
        // concat subscribes to the queries one after another, so the internal and external
        // requests never overlap and results arrive in the order the menus appear in
        // mLinkMenuList.
        Observable.concat(observables)
                .compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultObserver<LinkSpace>() {
                    @Override
                    public void onFail(LinkSdkException e) {
                        Logger.t("Lercenker").e("drawerOpenedGetStorageSpace failed: %s", e);
                    }

                    @Override
                    public void onSuccess(LinkSpace linkSpace) {
                        // A redraw is requested for each non-null result, so with both storages
                        // present the view is notified twice.
                        if (linkSpace != null) {
                            getView().notifyMenuStateChanged(null);
                        }
                    }
                }.addToBag(getBag()));
    }

    /**
     * Needs a non-null list, which is stored by reference and reordered in place; each element's
     * order is overwritten when its command is in the switch. Commands outside the switch keep
     * whatever order they arrived with, so they may fall into any range or none. The hundreds
     * digit of the order set here picks the group: 1xx video, 2xx photo, 3xx quality, 4xx device,
     * 5xx version.
     */
    public void filterMenu(List<LinkMenu> linkMenus) {
        mLinkMenuList = linkMenus;
        // Clearing first keeps repeated calls from piling up duplicate children.
        videoChildList.clear();
        photoChildList.clear();
        qualityChildList.clear();
        deviceChildList.clear();
        versionChildList.clear();
        for (int i = 0; i < linkMenus.size(); i++) {
            switch (linkMenus.get(i).getCmd()) {
                case LinkCode.Command.LINK_CMD_PRE_RECORDING:
                    linkMenus.get(i).setOrder(117);
                    break;
                case LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC:
                    linkMenus.get(i).setOrder(102);
                    break;
                case LinkCode.Command.LINK_CMD_VIDEO_RESOLUTION:
                    linkMenus.get(i).setOrder(101);
                    break;
                case LinkCode.Command.LINK_CMD_MOTION_DETECT:
                    linkMenus.get(i).setOrder(116);
                    break;
                case LinkCode.Command.LINK_CMD_PARKING_GUARD:
                    linkMenus.get(i).setOrder(111);
                    break;
                case LinkCode.Command.LINK_CMD_GSENSOR_SENSITIVITY:
                    linkMenus.get(i).setOrder(110);
                    break;
                case LinkCode.Command.LINK_CMD_MIC:
                    linkMenus.get(i).setOrder(104);
                    break;
                case LinkCode.Command.LINK_CMD_HDR:
                    linkMenus.get(i).setOrder(122);
                    break;
                case LinkCode.Command.LINK_CMD_PIP_SINGLE_LENS:
                    linkMenus.get(i).setOrder(108);
                    break;
                case LinkCode.Command.LINK_CMD_VIDEO_COLOR:
                    linkMenus.get(i).setOrder(124);
                    break;
                case LinkCode.Command.LINK_CMD_ZOOM_INOUT:
                    linkMenus.get(i).setOrder(123);
                    break;
                case LinkCode.Command.LINK_CMD_IR_LED:
                    linkMenus.get(i).setOrder(120);
                    break;
                case LinkCode.Command.LINK_CMD_DATE_LOGO:
                    linkMenus.get(i).setOrder(119);
                    break;
                case LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS:
                    linkMenus.get(i).setOrder(105);
                    break;
                case LinkCode.Command.LINK_CMD_MOVIE_FORMAT:
                    linkMenus.get(i).setOrder(103);
                    break;
                case LinkCode.Command.LINK_CMD_SLOW_MOTION_REC:
                    linkMenus.get(i).setOrder(115);
                    break;
                case LinkCode.Command.LINK_CMD_TIMELAPSE_REC:
                    linkMenus.get(i).setOrder(114);
                    break;
                case LinkCode.Command.LINK_CMD_TIMELAPSE_REC_FPS:
                    linkMenus.get(i).setOrder(112);
                    break;
                case LinkCode.Command.LINK_CMD_TIMELAPSE_REC_DURATION:
                    linkMenus.get(i).setOrder(113);
                    break;
                case LinkCode.Command.LINK_CMD_WDR:
                    linkMenus.get(i).setOrder(121);
                    break;
                case LinkCode.Command.LINK_CMD_VIDEO_CODEC_TYPE:
                    linkMenus.get(i).setOrder(118);
                    break;
                case LinkCode.Command.LINK_CMD_FLIP:
                    linkMenus.get(i).setOrder(106);
                    break;
                case LinkCode.Command.LINK_CMD_MIRROR:
                    linkMenus.get(i).setOrder(107);
                    break;
                case LinkCode.Command.LINK_CMD_LDC:
                    linkMenus.get(i).setOrder(109);
                    break;
                case LinkCode.Command.LINK_CMD_PHOTO_RESOLUTION:
                    // Photo resolution and timer photo share order 201; the stable sort below
                    // keeps the two in the order they had in the incoming list.
                    linkMenus.get(i).setOrder(201);
                    break;
                case LinkCode.Command.LINK_CMD_TIMER_PHOTO:
                    linkMenus.get(i).setOrder(201);
                    break;
                case LinkCode.Command.LINK_CMD_BURST:
                    linkMenus.get(i).setOrder(206);
                    break;
                case LinkCode.Command.LINK_CMD_PHOTO_QUALITY:
                    linkMenus.get(i).setOrder(203);
                    break;
                case LinkCode.Command.LINK_CMD_PHOTO_COLOR:
                    linkMenus.get(i).setOrder(204);
                    break;
                case LinkCode.Command.LINK_CMD_PHOTO_DATE_STAMP:
                    linkMenus.get(i).setOrder(205);
                    break;
                case LinkCode.Command.LINK_CMD_BRIGHTNESS:
                    linkMenus.get(i).setOrder(404);
                    break;
                case LinkCode.Command.LINK_CMD_VOLUME:
                    linkMenus.get(i).setOrder(406);
                    break;
                case LinkCode.Command.LINK_CMD_AI_BRAIN:
                    linkMenus.get(i).setOrder(409);
                    break;
                case LinkCode.Command.LINK_CMD_TV_FORMAT:
                    linkMenus.get(i).setOrder(412);
                    break;
                case LinkCode.Command.LINK_CMD_KEY_TONE:
                    linkMenus.get(i).setOrder(407);
                    break;
                case LinkCode.Command.LINK_CMD_LANGUAGE:
                    linkMenus.get(i).setOrder(411);
                    break;
                case LinkCode.Command.LINK_CMD_GPS_SPEED_UNIT:
                    linkMenus.get(i).setOrder(402);
                    break;
                case LinkCode.Command.LINK_CMD_FLICKER:
                    linkMenus.get(i).setOrder(415);
                    break;
                case LinkCode.Command.LINK_CMD_GYROSCOPE:
                    linkMenus.get(i).setOrder(410);
                    break;
                case LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE:
                    linkMenus.get(i).setOrder(421);
                    break;
                case LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE:
                    linkMenus.get(i).setOrder(422);
                    break;
                case LinkCode.Command.LINK_CMD_FORMAT_INTERNAL_STORAGE:
                    linkMenus.get(i).setOrder(423);
                    break;
                case LinkCode.Command.LINK_CMD_FORMAT_EXTERNAL_STORAGE:
                    linkMenus.get(i).setOrder(424);
                    break;
                case LinkCode.Command.LINK_CMD_BLE_FREE_CONNECT:
                    linkMenus.get(i).setOrder(414);
                    break;
                case LinkCode.Command.LINK_CMD_WIFI_SSID:
                    linkMenus.get(i).setOrder(419);
                    break;
                case LinkCode.Command.LINK_CMD_WIFI_PASSWORD:
                    linkMenus.get(i).setOrder(420);
                    break;
                case LinkCode.Command.LINK_CMD_BOOT_SOUND:
                    linkMenus.get(i).setOrder(405);
                    break;
                case LinkCode.Command.LINK_CMD_SCREEN_OFF_DELAY:
                    linkMenus.get(i).setOrder(403);
                    break;
                case LinkCode.Command.LINK_CMD_POWER_OFF:
                    linkMenus.get(i).setOrder(416);
                    break;
                case LinkCode.Command.LINK_CMD_USB_MODE:
                    linkMenus.get(i).setOrder(417);
                    break;
                case LinkCode.Command.LINK_CMD_DELAY_POWER_OFF:
                    linkMenus.get(i).setOrder(413);
                    break;
                case LinkCode.Command.LINK_CMD_WIFI_BAND:
                    linkMenus.get(i).setOrder(418);
                    break;
                case LinkCode.Command.LINK_CMD_SYSTEM_RESET:
                    linkMenus.get(i).setOrder(426);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_SOUND:
                    linkMenus.get(i).setOrder(408);
                    break;
                case LinkCode.Command.LINK_CMD_FORMAT_REMIND:
                    linkMenus.get(i).setOrder(425);
                    break;
                case LinkCode.Command.LINK_CMD_VERSION:
                    linkMenus.get(i).setOrder(501);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_VERSION:
                    linkMenus.get(i).setOrder(502);
                    break;
                case LinkCode.Command.LINK_CMD_TIMEZONE:
                    linkMenus.get(i).setOrder(401);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG:
                    linkMenus.get(i).setOrder(301);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_ICON:
                    linkMenus.get(i).setOrder(302);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_VOLUME:
                    linkMenus.get(i).setOrder(304);
                    break;
                case LinkCode.Command.LINK_CMD_EDOG_OVERSPEED:
                    linkMenus.get(i).setOrder(303);
                    break;
                // the PIR interval and monitoring period, set with the time pickers
                case LinkCode.Command.LINK_CMD_PIR_INTERVAL:
                    // Orders 427 and 428 sit above every other device order, so both PIR entries
                    // come last in the device group, their displays later written by
                    // setPIRInterval and setMonitorPeriod through updateMenu.
                    linkMenus.get(i).setOrder(427);
                    break;
                case LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME:
                    linkMenus.get(i).setOrder(428);
                    break;
            }
        }
        // Collections.sort is stable, so equal orders keep their incoming relative order. For the
        // orders assigned above, from 101 to 502, the subtracting comparator cannot overflow.
        Collections.sort(linkMenus, (o1, o2) -> (o1.getOrder() - o2.getOrder()));
        for (LinkMenu linkMenu : linkMenus) {
            // A fresh MenuChild wraps each menu on every call, so the click and right-tag flags
            // set below apply only to this build.
            MenuChild menuChild = new MenuChild();
            menuChild.setMenu(linkMenu);
            // The bounds are exclusive, so a menu whose order is 100, 200, 300, 400, 500 or at
            // least 600 joins no group. It stays in mLinkMenuList, so findMenuByCmd can still find
            // it.
            if (linkMenu.getOrder() > 100 && linkMenu.getOrder() < 200) {
                // Multiple-lens PIP gets order 105 but is kept out of the video group; it remains
                // in mLinkMenuList for lookups.
                if (linkMenu.getCmd() != LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS) {
                    videoChildList.add(menuChild);
                }
            } else if (linkMenu.getOrder() > 200 && linkMenu.getOrder() < 300) {
                photoChildList.add(menuChild);
            } else if (linkMenu.getOrder() > 300 && linkMenu.getOrder() < 400) {
                qualityChildList.add(menuChild);
            } else if (linkMenu.getOrder() > 400 && linkMenu.getOrder() < 500) {
                // These commands stay out of the visible device group but remain in mLinkMenuList.
                // The storage-space refresh (4009, 4010) and the Wi-Fi getters (4014, 4015) still
                // look them up there by command.
                if (linkMenu.getCmd() != LinkCode.Command.LINK_CMD_WIFI_SSID &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_WIFI_PASSWORD &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_FORMAT_INTERNAL_STORAGE &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_FORMAT_EXTERNAL_STORAGE &&
                        linkMenu.getCmd() != LinkCode.Command.LINK_CMD_SYSTEM_RESET) {
                    deviceChildList.add(menuChild);
                }
            } else if (linkMenu.getOrder() > 500 && linkMenu.getOrder() < 600) {
                // The two version entries are display-only: not clickable and without the right
                // tag. Any other menu ordered 501 to 599 joins the group with the flags a new
                // MenuChild starts with.
                if (linkMenu.getCmd() == LinkCode.Command.LINK_CMD_VERSION || linkMenu.getCmd() == LinkCode.Command.LINK_CMD_EDOG_VERSION) {
                    menuChild.setCanClick(false);
                    menuChild.setHasRightTag(false);
                }
                versionChildList.add(menuChild);
            }
        }
        // Group assembly reads the child lists filled just above, so it must come after the loop.
        filterMenuGroup();
    }

    /**
     * Rebuilds the adapter items from the five child lists and hands them to the view. It needs an
     * attached view, since getView() is used without a null check. The quality, device and version
     * groups appear whenever they have children; video and photo also depend on the current work
     * mode.
     */
    public void filterMenuGroup() {
        mItemDataList.clear();
        // The video group is added when it has children and the current mode is the video work
        // mode, or, with or without children, when the mode equals the timelapse command constant.
        if ((videoChildList.size() > 0 && getView().getCurrentWorkMode().getMode() == LinkCode.WorkMode.LINK_WORKMODE_VIDEO) || getView().getCurrentWorkMode().getMode() == LinkCode.Command.LINK_CMD_TIMELAPSE_REC) {
            MenuGroup videoGroup = new MenuGroup();
            videoGroup.setName(getView().getStringByID(R.string.unifiedlink_command_group_video));//视频
            videoGroup.groupType = MenuGroup.GroupType.VIDEO;
            ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild> videoItem = new ExpandableBaseAdapter.ItemData<>(videoGroup, videoChildList);
            mItemDataList.add(videoItem);
        }

        // The same rule applies to the photo group: mode 2001 always adds it, and mode 0 adds it
        // only when it has children.
        if ((photoChildList.size() > 0 && getView().getCurrentWorkMode().getMode() == LinkCode.WorkMode.LINK_WORKMODE_PHOTO) || getView().getCurrentWorkMode().getMode() == LinkCode.Command.LINK_CMD_TIMER_PHOTO) {
            MenuGroup photoGroup = new MenuGroup();
            photoGroup.setName(getView().getStringByID(R.string.unifiedlink_command_group_photo));//拍照
            photoGroup.groupType = MenuGroup.GroupType.PHOTO;
            ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild> photoItem = new ExpandableBaseAdapter.ItemData<>(photoGroup, photoChildList);
            mItemDataList.add(photoItem);
        }

        // Holds the 3xx entries, which are the EDOG commands ordered 301 to 304 in filterMenu.
        if (qualityChildList.size() > 0) {
            MenuGroup qualityGroup = new MenuGroup();
            qualityGroup.setName(getView().getStringByID(R.string.unifiedlink_command_group_edog));//电子狗
            qualityGroup.groupType = MenuGroup.GroupType.QUALITY;
            ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild> qualityItem = new ExpandableBaseAdapter.ItemData<>(qualityGroup, qualityChildList);
            mItemDataList.add(qualityItem);
        }

        if (deviceChildList.size() > 0) {
            MenuGroup cardGroup = new MenuGroup();
            cardGroup.groupType = MenuGroup.GroupType.DEVICE;
            cardGroup.setName(getView().getStringByID(R.string.unifiedlink_command_group_device));//设备
            ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild> cardItem = new ExpandableBaseAdapter.ItemData<>(cardGroup, deviceChildList);
            mItemDataList.add(cardItem);
        }

        if (versionChildList.size() > 0) {
            MenuGroup versionGroup = new MenuGroup();
            versionGroup.groupType = MenuGroup.GroupType.VERSION;
            versionGroup.setName(getView().getStringByID(R.string.unifiedlink_command_group_version));//版本
            ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild> versionItem = new ExpandableBaseAdapter.ItemData<>(versionGroup, versionChildList);
            mItemDataList.add(versionItem);
        }
        // initializeMenuAdapter receives the same list instance every time; it is cleared at the
        // top of this method before being refilled.
        getView().initializeMenuAdapter(mItemDataList);
        // Only reLoadMenu sets this flag, so a plain filterMenu with no reload behind it ends
        // without a toast.
        if (cancelLoading) {
            getView().notifyLoadingStateChanged(false);
            cancelLoading = false;
            getView().showToast(R.string.setting_success);
        }

    }

    /**
     * Formats a storage after checking the card. The chain reads the external card state, stops
     * with a toast if that read fails or reports the card removed, and otherwise formats
     * storageId; a zero result then shows success and re-reads that storage's space, which updates
     * its menu text. Each branch that returns empty lets the stream complete, so onComplete
     * redraws and hides loading unless an error ends the chain. The card check reads the external
     * state whatever storageId is.
     */
    @Override
    public void formatStorage(int storageId) {
        getView().notifyLoadingStateChanged(true);
        addToBag(RxLinkSDK.getExternalStorageState().flatMap(result -> {
            // A non-zero code or negative data counts as a failed state query; negative data is
            // rejected even when the code is 0.
            if (result.getCode() != 0 || result.getData() < 0) {
                Logger.t("Lercenker").e("查询卡状态失败 : %s", result.getData());
                getView().showToast(R.string.file_list_get_device_files_error);
                return Observable.<LinkResult<Integer>>empty();
            }
            if (result.getData() == LinkCode.StorageState.LINK_CARD_REMOVED) {
                getView().showToast(R.string.tip_tf_card_none);
                return Observable.<LinkResult<Integer>>empty();
            }
            return RxLinkSDK.storageFormat(storageId).compose(RxHelper.schedulersIO2Main());
        })
                .flatMap(result -> {
                    if (result.getCode() != 0) {
                        getView().showToast(R.string.setting_fail);
                        return Observable.<LinkResult<LinkSpace>>empty();
                    } else if (result.getData() == 0) {
                        //设置成功，重新go
                        getView().showToast(R.string.setting_success);
                        // storageId goes to getStorageSpace unchanged, where 0 means internal and
                        // any other value external, so the refreshed menu follows that mapping.
                        return getStorageSpace(storageId);
                    } else if (result.getData() == LinkCode.StateCode.LINK_STATE_STORAGE_NONE) {
                        getView().showToast(R.string.setting_fail);
                    } else {
                        getView().showToast(R.string.setting_fail);
                    }
                    Logger.t("Lercenker").e("StateCode : %s", result.getData());

                    return Observable.<LinkResult<LinkSpace>>empty();
                }).compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(result -> {
                }, (e) -> {
                    // The error path hides loading itself because onComplete does not run after an
                    // error.
                    getView().notifyLoadingStateChanged(false);
                    Logger.t("Lercenker").e("formatStorage failed: %s", e);
                    getView().showToast(R.string.setting_fail);
                }, () -> {
                    // Completion also follows the empty branches, so the view redraws and hides
                    // loading even when nothing was formatted.
                    getView().notifyMenuStateChanged(null);
                    getView().notifyLoadingStateChanged(false);
                }));
    }

    /**
     * Queries one storage and, as a side effect, writes the formatted free/total text into the
     * matching menu before emitting. type 0 maps to the internal-space command and any other value
     * to the external one. Results with a non-zero code still flow on to the subscriber but leave
     * the menu untouched; errors are logged here and still reach the subscriber.
     */
    public Observable<LinkResult<LinkSpace>> getStorageSpace(int type) {
        return RxLinkSDK.getStorageSpace(type).compose(RxHelper.schedulersIO2Main())
                .doOnNext(result -> {
                    if (result.getCode() != 0) {
                        return;
                    }
                    int cmd = type == 0 ? LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE : LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE;
                    updateMenu(cmd, formatStorageSpace(result.getData()), mLinkMenuList);
                })
                .doOnError((e) -> {
                    Logger.t("Lercenker").e("get storage space failed: %s", e);
                });
    }

    /**
     * Returns the name of option 0 of the Wi-Fi password menu. It assumes filterMenu stored a list
     * that contains that menu with at least one option.
     */
    public String getWifiPassphraseInternal() {
        return findMenuByCmd(LinkCode.Command.LINK_CMD_WIFI_PASSWORD, mLinkMenuList).getOptions().get(0).getName();
    }

    /**
     * Returns the name of option 0 of the Wi-Fi SSID menu, with the same assumption as the
     * passphrase getter above.
     */
    public String getWifiSSIDInternal() {
        return findMenuByCmd(LinkCode.Command.LINK_CMD_WIFI_SSID, mLinkMenuList).getOptions().get(0).getName();
    }

    /**
     * Sends the name of the chosen option, not its index, to the device. On success the local
     * menu's active index moves to newOptIndex and the view is told about that one menu; on
     * failure or a non-success state the old index stays and a failure toast shows. newOptIndex
     * must be a valid index into the menu's options.
     */
    @Override
    public void setMenuState(final LinkMenu menu, final int newOptIndex) {
        String optionName = menu.getOptions().get(newOptIndex).getName();
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setMenuState(menu.getCmd(), optionName)
                .compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkUpgradeResultObserver() {
                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        getView().showToast(R.string.setting_success);
                        //设置成功，更新界面
                        menu.setActive(newOptIndex);
                        getView().notifyMenuStateChanged(menu);
                    }

                    @Override
                    public void onState(Integer integer) {
                        Logger.t("Lercenker").e("systemReset State : %s", integer);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("setMenuState", e);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }


                    // When the observer calls upgrade, the cached menus are dropped and the view
                    // reloads them; reLoadMenu arms cancelLoading so the reload's filterMenuGroup
                    // shows the success toast. clear() also empties the list the caller first
                    // passed to filterMenu.
                    @Override
                    public void upgrade() {
                        mLinkMenuList.clear();
                        reLoadMenu();
                    }
                }.addToBag(getBag()));
    }

    /**
     * Sends the status and the time window to the device. On success the menu's display becomes
     * start and end joined by a dash, so "08:00" and "18:00" give "08:00-18:00". status is sent
     * but not shown, and menu only supplies the command and the redraw target.
     */
    public void setMonitorPeriod(LinkMenu menu, int status, String startTime, String endTime) {
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setPIRMonitoringPeriodTime(status, startTime, endTime)
                .compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }

                    // updateMenu looks the command up in mLinkMenuList and changes that menu; the
                    // menu argument is then passed to the view as the one to redraw.
                    @Override
                    public void onSuccess(Integer integer) {
                        getView().showToast(R.string.setting_success);
                        String display = startTime + "-" + endTime;
                        updateMenu(menu.getCmd(), display, mLinkMenuList);
                        getView().notifyMenuStateChanged(menu);
                    }

                    @Override
                    public void onState(Integer integer) {
                        Logger.t("Lercenker").e("setMonitorPeriod State : %s", integer);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("setMonitorPeriod", e);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }
                }.addToBag(getBag()));

    }

    /**
     * The device receives the numeric intval while the menu shows the caller-supplied text show.
     * Nothing here checks one against the other, so the caller must pass a label that matches the
     * interval.
     */
    public void setPIRInterval(LinkMenu menu, String show, int intval) {
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setPIRInterval(intval)
                .compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void cancelLoading() {
                        super.cancelLoading();
                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        getView().showToast(R.string.setting_success);

                        updateMenu(menu.getCmd(), show, mLinkMenuList);
                        getView().notifyMenuStateChanged(menu);
                    }

                    @Override
                    public void onState(Integer integer) {
                        Logger.t("Lercenker").e("setPIRInterval State : %s", integer);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("setPIRInterval", e);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }
                }.addToBag(getBag()));
    }

    /**
     * On success the new passphrase becomes the display of option 0 of the password menu. The
     * redraw names no specific menu, since the password entry is kept out of the device group
     * children.
     */
    @Override
    public void setWiFiPassphrase(final String passphrase) {
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setWiFiPassword(passphrase).compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void cancelLoading() {
                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onSuccess(Integer integer) {

                        updateMenu(LinkCode.Command.LINK_CMD_WIFI_PASSWORD, passphrase, mLinkMenuList);
                        getView().notifyMenuStateChanged(null);
                        getView().showToast(R.string.setting_success);
                    }

                    // A non-success state here hides loading and logs, with no toast.
                    @Override
                    public void onState(Integer integer) {
                        getView().notifyLoadingStateChanged(false);
                        Logger.t("Lercenker").e("setWiFiPassphrase State : %s", integer);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        // The failure toast comes before doOnFail here, the reverse of the setters
                        // above.
                        getView().showToast(R.string.setting_fail);
                        doOnFail("setWiFiPassphrase", e);
                    }
                }.addToBag(getBag()));

    }

    /**
     * Same flow as setWiFiPassphrase, with the SSID written to option 0 of the SSID menu on
     * success.
     */
    @Override
    public void setWiFiSSID(final String ssid) {
        getView().notifyLoadingStateChanged(true);
        RxLinkSDK.setWiFiSSID(ssid)
                .compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkResultStateObserver() {
                    @Override
                    public void cancelLoading() {
                        getView().notifyLoadingStateChanged(false);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        updateMenu(LinkCode.Command.LINK_CMD_WIFI_SSID, ssid, mLinkMenuList);
                        getView().notifyMenuStateChanged(null);
                        getView().showToast(R.string.setting_success);
                    }

                    @Override
                    public void onState(Integer integer) {
                        // Unlike the passphrase setter, a non-success state here shows the failure
                        // toast.
                        getView().showToast(R.string.setting_fail);
                        Logger.t("Lercenker").e("setWiFiSSID State : %s", integer);
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        getView().showToast(R.string.setting_fail);
                        doOnFail("setWiFiSSID", e);
                    }
                }.addToBag(getBag()));
    }

    /**
     * Asks the device to reset its settings. On success the view's updateSystemReset runs before
     * the success toast. Each callback checks for an attached view before using it, so a result
     * arriving after detach touches nothing.
     */
    @Override
    public void systemReset() {
        getView().notifyLoadingStateChanged(true);
        systemResetInternal().compose(RxHelper.schedulersIO2Main())
                .doOnDispose(() -> getView().notifyLoadingStateChanged(false))
                .subscribe(new LinkSdkUpgradeResultObserver() {
                    @Override
                    public void cancelLoading() {
                        if (getView() != null) {
                            getView().notifyLoadingStateChanged(false);
                        }
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        if (getView() != null) {
                            getView().updateSystemReset();
                            getView().showToast(R.string.setting_success);
                        }
                    }

                    @Override
                    public void onState(Integer integer) {
                        Logger.t("Lercenker").e("systemReset State : %s", integer);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onFail(LinkSdkException e) {
                        doOnFail("systemReset", e);
                        if (getView() != null) {
                            getView().showToast(R.string.setting_fail);
                        }
                    }

                    // Same reload path as in setMenuState: the cached menus are cleared and
                    // reLoadMenu asks the view for a fresh list.
                    @Override
                    public void upgrade() {
                        mLinkMenuList.clear();
                        reLoadMenu();
                    }
                }.addToBag(getBag()));
    }

    /**
     * Writes display text into option 0 of the menu with the given command and makes option 0
     * active, creating the options list or that option if missing. Unknown commands are ignored.
     * The storage, Wi-Fi and PIR paths use it for text the app builds itself rather than one of
     * the menu's options. Example: for a menu with no options, display "cam" adds one option
     * showing "cam" and sets active to 0.
     */
    public void updateMenu(int cmd, String display, List<LinkMenu> linkMenus) {
        LinkMenu newMenu = findMenuByCmd(cmd, linkMenus);
        if (newMenu == null) {
            return;
        }
        // A null options list is replaced first, so the isEmpty check below cannot fail on null.
        if (newMenu.getOptions() == null) {
            newMenu.setOptions(new ArrayList<>());
        }
        if (newMenu.getOptions().isEmpty()) {
            LinkMenuOption menuOption = new LinkMenuOption();
            menuOption.setDisplay(display);
            newMenu.getOptions().add(menuOption);
        } else {
            newMenu.getOptions().get(0).setDisplay(display);
        }
        // Active is always reset to 0, so the active option is the one just written even if
        // another index was active before.
        newMenu.setActive(0);
    }


}

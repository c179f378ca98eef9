/*
 * Drives the preview screen's settings menu. The presenter hands grouped menu data to
 * initializeMenuAdapter, which binds it to the RecyclerView, and later calls
 * notifyMenuStateChanged or updateMenuItem when values change. Taps reach onItemClick, which
 * dispatches on the item's command code. Depending on the code it opens a confirm dialog, a text
 * input dialog for WiFi name or password, a one-step or two-step time picker, or a generic option
 * wheel. Each of these hands the chosen value back to the presenter. The phone's current SSID,
 * read in onCreate, is written into every menu list before the presenter filters it.
 */
package com.pelveren.lercenker.main.view;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.ExpandableBaseAdapter;
import com.pelveren.lercenker.adapter.MenuExpandAdapter;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.base.LinkSdkResultObserver;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.InputDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.MenuChild;
import com.pelveren.lercenker.common.entity.MenuGroup;
import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.lercenker.common.util.StringUtil;
import com.pelveren.lercenker.common.util.TimeUtil;
import com.pelveren.lercenker.common.util.WorkModeUtil;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.LinkMenuStateManage;
import com.pelveren.lercenker.main.contract.Menu;
import com.pelveren.lercenker.main.presenter.MenuPresenter;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.open.link.LinkSpace;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.CustomLayoutListener;
import unnamed.OptionsPickerBuilder;
import unnamed.OptionsPickerView;
import unnamed.TimePickerBuilder;
import unnamed.TimePickerView;
import unnamed.ToastUtil;

/**
 * The menu in the preview interface
 */
public class MenuFragment extends BaseMVPFragment<Menu.View, MenuPresenter> implements Menu.View, MenuExpandAdapter.ChildItemOnclickListener {
    /**
     * Both dialogs are built once in onCreate and reused by every item that needs them, so each
     * use sets its own title and confirm or button listener before showing.
     */
    private ConfirmDialog mConfirmDialog;
    private InputDialog mInputDialog;
    private View mContentView;
    private RecyclerView recyclerView = null;
    private MenuExpandAdapter menuExpandAdapter = null;
    /**
     * Created lazily by showOptionPickerView and set back to null on dismiss, so the next tap
     * builds a fresh picker bound to the tapped item.
     */
    private OptionsPickerView<String> mPvMenuOption = null;                // Menu options
    /**
     * Holds whichever time picker is currently showing; the hour-minute flow replaces it with the
     * end-time picker from inside the start picker's callback.
     */
    private TimePickerView mTimePickerView = null;
    /**
     * Returned by getCurrentWorkMode and changed only by updateWorkMode.
     */
    private WorkMode mWorkMode = WorkModeUtil.RECORDING_MODE;
    /**
     * Phone-side SSID with its quotes removed, or null if it was never read or did not pass
     * verification; setWifiSSID injects it into menu lists.
     */
    private String mWifiSSID = null;

    /**
     * Get the current option of this item
     *
     * @param linkMenu this menu item
     * @return Current option
     */
    private LinkMenuOption getItemOption(LinkMenu linkMenu) {
        // Returns the option at the item's active index, or null when options are null or empty or
        // the index is out of range. For example, active 2 with three options returns the third,
        // while active 3 or -1 returns null.
        List<LinkMenuOption> linkMenuOptions = linkMenu.getOptions();
        if (linkMenuOptions != null && !linkMenuOptions.isEmpty()) {
            if (linkMenu.getActive() >= 0 && linkMenu.getActive() < linkMenuOptions.size()) {
                return linkMenuOptions.get(linkMenu.getActive());
            }
        }
        return null;
    }

    /**
     * Gets a list of strings for all options
     *
     * @param linkMenuOptions options
     * @return A list of strings
     */
    private List<String> getStringOptionList(List<LinkMenuOption> linkMenuOptions) {
        // Keeps the options' order, so the index the wheel reports maps straight back to the same
        // option and to the item's active index.
        List<String> strings = new ArrayList<>();
        for (LinkMenuOption linkMenuOption : linkMenuOptions) {
            strings.add(linkMenuOption.getDisplay());
        }
        return strings;
    }

    /**
     * get string res id
     *
     * @param linkMenu this menu item
     * @return res id
     */
    private int getTipID(LinkMenu linkMenu) {
        // Only command 4028 has a tip string; every other command yields 0, which is never a valid
        // resource id.
        int id = 0;
        switch (linkMenu.getCmd()) {
            case 4028:
                id = R.string.menu_option_period_tips;
                break;
            default:
                break;
        }

        return id;
    }

    private void initView() {
        // Needs mContentView, so it runs only from onCreateView after inflation; recyclerView
        // stays null until then.
        recyclerView = mContentView.findViewById(R.id.menu_recyclerview);
    }

    /**
     * Whether this menu item shows a tip
     *
     * @param linkMenu this menu item
     * @return always false, no tip is shown
     */
    private boolean isShowTip(LinkMenu linkMenu) {
        // Because this returns false, showOptionPickerView hides the tip view for every item.
        return false;
    }

    /**
     * Hour and minute display
     *
     * @param linkMenu this menu item
     * @throws ParseException ParseException
     */
    private void showHMTimePickerView(LinkMenu linkMenu) throws ParseException {
        // A null rule returns without showing anything. Otherwise start and end come from the last
        // option's display text split on "-". For example, "08:00-20:00" gives start "08:00" and
        // end "20:00", and no options gives "00-00", so both are "00".
        String rule = linkMenu.getRule();
        if (rule == null) {
            return;
        }
        List<LinkMenuOption> options = linkMenu.getOptions();
        String startTimes = options.isEmpty() ? "00-00" : null;
        String endTimes = null;
        for (LinkMenuOption linkMenuOption : options) {
            startTimes = linkMenuOption.getDisplay();
        }
        String[] times = startTimes.split("-");
        startTimes = times[0];
        endTimes = times[1];
        String finalEndTimes = endTimes;
        // The start picker's confirm builds and shows a second picker for the end time, preset to
        // the stored end. Only the end picker's confirm sends both times to the presenter, so
        // cancelling either step sends nothing.
        mTimePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            String startTime;
            startTime = TimeUtil.getTimeFormat(rule).format(date);
            mTimePickerView = new TimePickerBuilder(getContext(), (date1, v1) -> {
                String endTime = TimeUtil.getTimeFormat(rule).format(date1);
                mPresenter.setMonitorPeriod(linkMenu, 0, startTime, endTime);
            })
                    .setTitleText(getActivity().getString(R.string.menu_option_end_time))
                    .setCancelText(getString(R.string.cancel))
                    .setSubmitText(getString(R.string.ok))
                    .setType(TimeUtil.getTimeType(rule))
                    .isDialog(true)
                    .build();
            Calendar cal = Calendar.getInstance();
            // A stored end that fails to parse is only printed, so the end picker then opens at
            // the current time.
            try {
                cal.setTime(TimeUtil.getTimeFormat(rule).parse(finalEndTimes));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTimePickerView.setDate(cal);
            mTimePickerView.show();

        })
                .setRangeDate(TimeUtil.getCalendar("0"), TimeUtil.getCalendar("86399"))
                .setTitleText(getActivity().getString(R.string.menu_option_start_time))
                .setType(TimeUtil.getTimeType(rule))
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.ok))
                .isDialog(true)
                .build();
        Calendar cal = Calendar.getInstance();
        // A parse failure here propagates to onItemClick, which logs it, so show is never reached
        // and no picker appears.
        cal.setTime(TimeUtil.getTimeFormat(rule).parse(startTimes));
        mTimePickerView.setDate(cal);
        mTimePickerView.show();
    }

    /**
     * Minute and second display
     *
     * @param linkMenu this menu item
     * @throws ParseException ParseException
     */
    private void showMSTimePickerView(LinkMenu linkMenu) throws ParseException {
        String rule = linkMenu.getRule();
        if (rule == null) {
            return;
        }
        String maxEnd, minStart;
        // The rule holds three "#"-separated fields: the time format passed to TimeUtil, then the
        // upper range bound, then the lower bound.
        String[] ruleFields = rule.split("#");
        if (ruleFields.length > 0) {
            rule = ruleFields[0];
            maxEnd = ruleFields[1];
            minStart = ruleFields[2];
        } else {
            rule = null;
            maxEnd = "3599";
            minStart = "1";
        }
        List<LinkMenuOption> options = linkMenu.getOptions();
        // Uses the same last-option rule as the period picker, with "00:00" as the starting text
        // when there are no options.
        String selectTimes = options.isEmpty() ? "00:00" : null;
        for (LinkMenuOption linkMenuOption : options) {
            selectTimes = linkMenuOption.getDisplay();
        }
        String finalRule = rule;
        mTimePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            String time = TimeUtil.getTimeFormat(finalRule).format(date);
            // Converts the picked time to a count before sending it. For example, "02:30" splits
            // into 2 and 30, giving 2*60+30 = 150, which goes to the presenter along with the
            // formatted text.
            String[] split = time.split(":");
            int timesS = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
            // 拍照间隔时间
            mPresenter.setPIRInterval(linkMenu, time, timesS);
        })
                .setRangeDate(TimeUtil.getCalendar(minStart), TimeUtil.getCalendar(maxEnd))
                .setTitleText(linkMenu.getName())
                .setType(TimeUtil.getTimeType(rule))
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.ok))
                .isDialog(true)
                .build();
        Calendar cal = Calendar.getInstance();
        cal.setTime(TimeUtil.getTimeFormat(rule).parse(selectTimes));
        mTimePickerView.setDate(cal);
        mTimePickerView.show();
    }

    /**
     * Show option picker view
     *
     * @param linkMenu this menu item
     */
    private void showOptionPickerView(LinkMenu linkMenu) {
        // Builds only when no picker is held. The select and click listeners capture this
        // linkMenu, which is why the dismiss listener below clears the field.
        if (mPvMenuOption == null) {
            mPvMenuOption = new OptionsPickerBuilder(getActivity(), (options1, option2, options3, v) -> {
                // options1 is the selected wheel index, passed as the new active index for the
                // item.
                mPresenter.setMenuState(linkMenu, options1);
                mPvMenuOption.dismiss();
            }).setLayoutRes(R.layout.view_custom_picker, new CustomLayoutListener() {
                @Override
                public void customLayout(View v) {
                    TextView submit = v.findViewById(R.id.tv_submit);
                    TextView cancel = v.findViewById(R.id.tv_cancel);
                    TextView titleText = v.findViewById(R.id.tv_title);
                    TextView tip = v.findViewById(R.id.tv_tip);
                    titleText.setText(linkMenu.getName());
                    if (isShowTip(linkMenu)) {
                        tip.setText(getContext().getString(getTipID(linkMenu)));
                    } else {
                        // hide tip
                        tip.setVisibility(View.GONE);
                    }
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPvMenuOption.returnData();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPvMenuOption.dismiss();
                        }
                    });
                }
            }).setItemVisibleCount(5).build();

            // Clearing the field on dismiss forces a rebuild for the next tap, since the listeners
            // above are bound to this item.
            mPvMenuOption.setOnDismissListener(o -> mPvMenuOption = null);
        }
        // The list is set on every show, and the wheel starts at the item's current active index.
        mPvMenuOption.setPicker(getStringOptionList(linkMenu.getOptions()));
        mPvMenuOption.setSelectOptions(linkMenu.getActive());
        mPvMenuOption.show();
    }

    /**
     * When the drawer is opened, the Presenter gets the storage space information
     */
    public void drawerOpenedGetStorageSpace() {
        mPresenter.drawerOpenedGetStorageSpace();
    }

    void filterMenu(List<LinkMenu> linkMenuList) {
        // Writes the SSID into the list first, so the presenter filters a list that already
        // carries it.
        setWifiSSID(linkMenuList);
        mPresenter.filterMenu(linkMenuList);
    }

    /**
     * Get current work mode
     *
     * @return this workMode
     */
    @Override
    public WorkMode getCurrentWorkMode() {
        return mWorkMode;
    }

    /**
     * Get the external storage space
     */
    public void getStorageExternalSpace() {
        // get the TF card storage space
        mPresenter.getStorageSpace(1).subscribe(new LinkSdkResultObserver<LinkSpace>() {
            @Override
            public void onSuccess(LinkSpace result) {
                // A non-null result only triggers a full redraw with a null item, so nothing is
                // posted to LinkMenuStateManage. A null result is logged, and onFail ignores
                // errors.
                if (result != null) {
                    // The TF card storage space is obtained successfully and the interface is arranged again
                    notifyMenuStateChanged(null);
                } else {
                    Logger.t("DashViewer").e("get storage space failed");
                }
            }

            @Override
            public void onFail(LinkSdkException error) {
            }
        }.addToBag(mPresenter.getBag()));
    }

    @Override
    public String getStringByID(int id) {
        return getContext().getString(id);
    }

    /**
     * Get the ssid of the wifi connected to the currently connected phone
     */
    public void getWifiSSID() {
        // Uses the application context to get WifiManager. The reported SSID is wrapped in double
        // quotes, so a quoted Home becomes Home once the first and last characters are dropped. If
        // verification fails, the field keeps its earlier value.
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        if (StringUtil.isSSIDVerificationPassed(ssid)) {
            // remove the surrounding quotes
            mWifiSSID = ssid.substring(1, ssid.length() - 1);
        }
    }

    /**
     * Get the menu item to show
     *
     * @param menuList menuList This list, which contains all menu options
     */
    @Override
    public void initializeMenuAdapter(List<ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild>> menuList) {
        // Each call replaces any previous adapter. This fragment becomes the adapter's click
        // listener, so taps reach onItemClick. Requires recyclerView from onCreateView.
        menuExpandAdapter = new MenuExpandAdapter(getContext(), menuList);
        menuExpandAdapter.setListener(this);
        // RecyclerView Setup
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(menuExpandAdapter);
    }

    /**
     * interface loading
     *
     * @param isOpen if open
     */
    @Override
    public void notifyLoadingStateChanged(boolean isOpen) {
        if (isOpen) {
            LoadingDialog.getInstance().show();
        } else {
            LoadingDialog.getInstance().cancel();
        }
    }

    @Override
    public void notifyMenuStateChanged(LinkMenu linkMenu) {
        // The adapter does not exist until the presenter has sent a menu; before that only the
        // post below can happen.
        if (menuExpandAdapter != null) {
            menuExpandAdapter.notifyDataSetChanged();
        }

        // A null item means a redraw-only request, as sent by getStorageExternalSpace.
        if (linkMenu != null) {
            // notify observers of the changed menu item
            LinkMenuStateManage.getInstance().postValue(linkMenu);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs and the SSID read need a context; without one they are skipped here.
        if (getContext() != null) {
            mConfirmDialog = new ConfirmDialog(getContext());
            mInputDialog = new InputDialog(getContext());
            getWifiSSID();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; initView must follow so recyclerView is set
        // before any adapter call.
        mContentView = inflater.inflate(R.layout.myfragment_menu, container, false);
        initView();
        return mContentView;
    }

    @Override
    public void onItemClick(final LinkMenu clickedBean, int childPosition, RecyclerView.Adapter childAdapter) {
        // Cases that return handle the tap fully. The two format cases break instead, so after
        // their confirm dialog the option picker below can still open if the item has options and
        // a non-negative active index.
        switch (clickedBean.getCmd()) {
            case 4023://reset
                mConfirmDialog.setTitle(getString(R.string.menu_confirm_dialog_title_reset));
                mConfirmDialog.setMessage(getString(R.string.menu_confirm_dialog_message_reset));
                mConfirmDialog.setOnConfirmListener(() -> mPresenter.systemReset());
                mConfirmDialog.show();
                return;
            case 4027://Monitoring period
                // Parse errors and any other exception are logged, so a bad rule or display text
                // just shows no picker.
                try {
                    showHMTimePickerView(clickedBean);
                } catch (Exception e) {
                    Logger.e("DashViewer", "showHMTimePickerView  Exception: " + e);
                }
                return;
            case 4025://PIR Photography interval
                try {
                    showMSTimePickerView(clickedBean);
                } catch (Exception e) {
                    Logger.e("DashViewer", "showMSTimePickerView  Exception: " + e);
                }
                return;
            case 4014://WiFi name
                LinkMenuOption wifiSSIDOption = getItemOption(clickedBean);
                if (wifiSSIDOption != null) {
                    // Prefills the active option's name; when the item has no valid active option,
                    // the presenter's stored SSID is used instead.
                    mInputDialog.setEditDefault(wifiSSIDOption.getName());
                } else {
                    mInputDialog.setEditDefault(mPresenter.getWifiSSIDInternal());
                }
                mInputDialog.setTitle(getString(R.string.menu_input_dialog_title_ssid));
                mInputDialog.setMessage(getString(R.string.menu_input_dialog_message_ssid));
                mInputDialog.show();
                // Attached after show to the dialog's positive button. Empty input or more than 24
                // characters shows a toast and leaves the dialog open. Text equal to the current
                // SSID closes it without a change, and anything else is sent and closes it.
                mInputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    if (TextUtils.isEmpty(mInputDialog.getEditContext())) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_no_input));
                    } else if (mInputDialog.getEditContext().length() > 24) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_more_input));
                    } else if (mInputDialog.getEditContext().equals(mPresenter.getWifiSSIDInternal())) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_no_change));
                        mInputDialog.dismiss();
                    } else {
                        mPresenter.setWiFiSSID(mInputDialog.getEditContext());
                        mInputDialog.dismiss();
                    }
                });
                return;
            case 4015://WiFi Password
                LinkMenuOption wifiPWOption = getItemOption(clickedBean);
                if (wifiPWOption != null) {
                    // When the item has no valid active option, the dialog keeps whatever edit
                    // text it was last given.
                    mInputDialog.setEditDefault(wifiPWOption.getName());
                }
                mInputDialog.setTitle(getString(R.string.menu_input_dialog_title_password));
                mInputDialog.setMessage(getString(R.string.menu_input_dialog_message_password));
                mInputDialog.show();
                // Accepts 8 to 24 characters. For example, 7 characters shows the too-short toast
                // and 25 the too-long one, both keeping the dialog open.
                mInputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    if (TextUtils.isEmpty(mInputDialog.getEditContext())) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_no_input));
                    } else if (mInputDialog.getEditContext().length() < 8) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_less_input));
                    } else if (mInputDialog.getEditContext().length() > 24) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_more_input));
                    } else if (mInputDialog.getEditContext().equals(mPresenter.getWifiPassphraseInternal())) {
                        ToastUtil.show(getString(R.string.menu_input_dialog_no_change));
                        mInputDialog.dismiss();
                    } else {
                        mPresenter.setWiFiPassphrase(mInputDialog.getEditContext());
                        mInputDialog.dismiss();
                    }
                });
                return;
            case 4011://Memory space
                MobclickAgent.onEvent(getActivity(), "formatEMMC");
                mConfirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_format_emmc));
                // Storage 0 is formatted here, and storage 1 in the SD card case below.
                mConfirmDialog.setOnConfirmListener(() -> mPresenter.formatStorage(0));
                mConfirmDialog.show();
                break;
            case 4012://SD Card
                MobclickAgent.onEvent(getActivity(), "formatTFCard");
                mConfirmDialog.setTitle(getString(R.string.menu_confirm_dialog_message_format_tf_card));
                mConfirmDialog.setOnConfirmListener(() -> mPresenter.formatStorage(1));
                mConfirmDialog.show();
                break;
            default:
                break;
        }

        // A negative active index skips the picker even when options exist.
        if (clickedBean.getOptions() != null && clickedBean.getActive() >= 0) {
            // As long as this item has a display option, it must pop up the option selection box
            showOptionPickerView(clickedBean);
        }
    }

    /**
     * Transfer logic to Activity
     */
    @Override
    public void reLoadMenu() {
        // Only a PreviewActivity host can reload the menu; under any other host this does nothing.
        if (getActivity() != null && getActivity() instanceof PreviewActivity) {
            PreviewActivity previewActivity = (PreviewActivity) getActivity();
            previewActivity.menuFragmentReloadMenu();
        }
    }

    /**
     * Set whether delay photography is supported
     *
     * @param isSupport isSupport
     */
    void setTimedPhoto(boolean isSupport) {
    }

    private void setWifiSSID(List<LinkMenu> linkMenuList) {
        // 4014 is the WiFi-name command, so that item's value is set to the phone's SSID, which
        // may be null.
        mPresenter.updateMenu(4014, mWifiSSID, linkMenuList);
    }

    @Override
    public void showToast(int messageResId) {
        ToastUtil.show(getResources().getString(messageResId));
    }

    /**
     * Update all menu icons
     *
     * @param linkMenuList Original menu item
     */
    @Override
    public void updateMenuItem(List<LinkMenu> linkMenuList) {
        // Goes through filterMenu, so the SSID is injected on every update as well.
        filterMenu(linkMenuList);
    }

    /**
     * Prompt system reset
     */
    @Override
    public void updateSystemReset() {
        // Outside a PreviewActivity, neither the reset callback nor the analytics event happens.
        if (getActivity() != null && getActivity() instanceof PreviewActivity) {
            ((PreviewActivity) getActivity()).onSystemReset();
            MobclickAgent.onEvent(getActivity(), "systemReset");
        }
    }

    public void updateWorkMode(WorkMode workMode) {
        // Stored before the presenter regroups, so getCurrentWorkMode already returns the new mode
        // during that call.
        mWorkMode = workMode;
        mPresenter.filterMenuGroup();
    }

    @NonNull
    @Override
    protected MenuPresenter createPresenter() {
        return new MenuPresenter(this);
    }
}

/*
 * Builds the settings page and routes its row clicks. Language, FAQ, privacy and user-agreement
 * rows ask the HomeActivity host to switch to a fragment named by a string. Clearing the cache and
 * viewing a new version go through confirm dialogs on a debounced listener. The presenter computes
 * the cache size and reports it back through updateCacheSize. Rows are refreshed on resume and
 * when the page is unhidden, and repeated taps on the title copy the app's logs out.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.common.util.StringUtil;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.pelveren.lercenker.main.contract.Setting;
import com.pelveren.lercenker.main.presenter.SettingPresenter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.StorageUtil;
import unnamed.ToastUtil;

public class SettingFragment extends BaseMVPFragment<Setting.View, SettingPresenter> implements Setting.View,View.OnClickListener {

    private MenuItemView mItemViewClearCache;
    private MenuItemView mItemViewAppVersion;
    private ConfirmDialog mUpdateDialog;
    private ConfirmDialog mConfirmDialog;
    /**
     * Counts down taps on the title. It resets to 5 after each trigger, so every fifth tap copies
     * the logs.
     */
    private final int CLICK_COUNT=5;
    private int mClickCount=CLICK_COUNT;
    /**
     * Produces a 14-digit year-to-second stamp that names each log copy folder, so copies made in
     * different seconds do not overwrite each other.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    private final AntiShakeClickListener mOnConfirmItemClickListener = new AntiShakeClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.miv_menu_item_app_version:
                    // The dialog and its message are built on the first tap only. Later changes to
                    // the stored version number or update details are not shown until the fragment
                    // is recreated. No confirm action is attached here.
                    if (mUpdateDialog == null) {
                        mUpdateDialog = new ConfirmDialog(requireActivity());
                        mUpdateDialog.setTitle(getString(R.string.set_confirm_dialog_title_update));
                        String message = SPUtil.getInstance().getString("new_version_number") +
                                "\n" + StringUtil.getUpdateDetail();
                        mUpdateDialog.setMessage(message);
                    }
                    mUpdateDialog.show();
                    break;
                case R.id.miv_menu_item_clear_cache:
                    if (mConfirmDialog == null) {
                        mConfirmDialog = new ConfirmDialog(requireActivity());
                        mConfirmDialog.setTitle(getString(R.string.set_confirm_dialog_message_clear_cache));
                        // Confirming records a "clearCache" analytics event before the presenter
                        // clears the cache.
                        mConfirmDialog.setOnConfirmListener(() -> {
                            //clear cache
                            MobclickAgent.onEvent(getActivity(), "clearCache");
                            mPresenter.clearAllCache(getActivity());
                        });
                    }
                    mConfirmDialog.show();
                    break;
            }
        }
    };

    public SettingFragment(){
        super();
    }

    @Override
    @NonNull
    protected SettingPresenter createPresenter() {
        return new SettingPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // These rows use the plain click handler; only clear-cache and app-version use the
        // debounced one.
        view.findViewById(R.id.miv_menu_item_muit_language).setOnClickListener(this);
        view.findViewById(R.id.miv_menu_item_faq).setOnClickListener(this);
        view.findViewById(R.id.miv_menu_item_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.miv_menu_item_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);

        mItemViewClearCache = view.findViewById(R.id.miv_menu_item_clear_cache);
        mItemViewClearCache.setOnClickListener(mOnConfirmItemClickListener);

        mItemViewAppVersion = view.findViewById(R.id.miv_menu_item_app_version);
        // The version row shows fixed text and gets no click listener here; refreshRows adds one
        // only when a new version is flagged.
        mItemViewAppVersion.setContentText("1.1.2");
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.miv_menu_item_muit_language:
                ((HomeActivity)requireActivity()).changeFragment("MuitLanguageFragment");
                break;
            case R.id.miv_menu_item_faq:
                ((HomeActivity)requireActivity()).changeFragment("FaqFragment");
                break;
            case R.id.miv_menu_item_privacy_policy:
                ((HomeActivity)requireActivity()).changeFragment("PolicyFragment");
                break;
            case R.id.miv_menu_item_user_agreement:
                ((HomeActivity)requireActivity()).changeFragment("UserFragment");
                break;
            case R.id.tv_setting:
                mClickCount--;
                if(mClickCount==0) {
                    mClickCount=CLICK_COUNT;
                    // copy the app's error logs into the public Downloads folder
                    if(getContext()!=null) {
                        // Copies the app directory from StorageUtil into the public Downloads
                        // directory under the log path plus the timestamp folder. The toast shows
                        // the relative Downloads path on success and "false" otherwise.
                        String time = formatter.format(new Date());
                        String logDir = File.separator + "MASIGO VIEWER/Log/Error";
                        ToastUtil.show(FileUtil.copyFolder(StorageUtil.getAppDir(
                                getContext()),
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                                        + logDir
                                        + File.separator+time)
                                ?Environment.DIRECTORY_DOWNLOADS+logDir:"false");
                    }
                }
                break;

        }
    }

    @Override
    public void updateCacheSize(String size) {
        // Callback from the presenter once setCacheSize has measured the cache.
        mItemViewClearCache.setContentText(size);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab switch only hides and shows this page: refresh as onResume does.
        if (!hidden && isResumed()) {
            refreshRows();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRows();
    }

    /**
     * Requests a fresh cache size each time. The version row only ever gains the marker and click
     * listener here; nothing removes them if the stored flag later turns false.
     */
    private void refreshRows() {
        mPresenter.setCacheSize(getContext());

        if (SPUtil.getInstance().getBoolean("has_new_version")) {
            mItemViewAppVersion.setContentDrawableRight(R.mipmap.ic_preview_record_state);
            mItemViewAppVersion.setOnClickListener(mOnConfirmItemClickListener);
        }
    }
}

/*
 * Runs the home screen, where a tab bar switches between a local file list and settings, and
 * secondary pages (language, FAQ, user manual, policy, processed files) share the same fragment
 * container. Every page change goes through switchFragment: it commits a hide/add/show
 * transaction, then updates the back stack held in fragmentList, preFragment and currentFragment,
 * then shows or hides the tab bar. On first run the policy dialog must be confirmed before cloud,
 * map, web view and SDK setup and the storage permission check. Otherwise the check runs at once
 * from initView. A download broadcast receiver lives from onCreate to onDestroy, and update-state
 * observation lives from onStart to onStop.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.dialog.OtaDownloadDialog;
import com.pelveren.lercenker.common.dialog.PolicyDialog;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.PermissionUtil;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.common.util.StringUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.lercenker.common.util.WebViewUtil;
import com.pelveren.lercenker.common.view.TipRadioButton;
import com.pelveren.lercenker.main.contract.Home;
import com.pelveren.lercenker.main.presenter.HomePresenter;
import com.pelveren.map.base.XMap;
import com.pelveren.open.android.core.ADSECore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.PathUtil;
import unnamed.ToastUtil;

/**
 * Lint is suppressed because R.id values serve as switch case labels in onCheckedChangeListener,
 * changeFragment and onClick.
 */
@SuppressLint("NonConstantResourceId")
public class HomeActivity extends BaseMVPActivity<Home.View, HomePresenter> implements Home.View,
        FileManagerContainerFragment.OnEditStatusListener, View.OnClickListener {

    /**
     * The same fragment class serves both file lists, one built for DataSource.LOCAL_NORMAL and
     * one for LOCAL_PROCESSED; only the normal list reports edit mode back through isEdit.
     */
    private FileManagerContainerFragment mLocalNormalFragment;
    private FileManagerContainerFragment mLocalCutFragment;
    private Fragment mSettingFragment;
    private Fragment mMuitLanguageFragment;
    private Fragment mFaqFragment;
    private Fragment mUserFragment;
    private Fragment mPolicyFragment;
    private RadioGroup mTabsContainer;
    private FrameLayout mFragmentContainer;
    private RelativeLayout mNavigationLayout;
    private LinearLayout mPermissionDetail;
    private LinearLayout mPermissionGrantTip;
    private TextView mPermissionGrant;
    private PolicyDialog mPolicyDialog;
    /**
     * preFragment is the entry just below currentFragment in fragmentList, or null when the
     * current page is the only entry; both are set only by fragmentStack.
     */
    private Fragment preFragment;
    private Fragment currentFragment;
    /**
     * Pages visited in order from the root page, with currentFragment always the last element
     * after fragmentStack runs.
     */
    private List<Fragment> fragmentList;
    private ConfirmDialog mUpdateDialog;
    /**
     * Built once in initView and refilled with the current task list each time it is shown.
     */
    private OtaDownloadDialog mDownloadDialog = null;
    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms ends
     * the process.
     */
    private long mExitTime = 0;

    /**
     * Reacts only to the ACTION_DOWNLOAD action; the field is set to null on unregister so the
     * guard in unRegisterDownloadNotification skips a second call.
     */
    private BroadcastReceiver mDownloadNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.t("Lercenker").d("onReceive " + OtaCloudManager.getInstance().getOtaDownloadTaskList().size());
            if (intent != null && "ACTION_DOWNLOAD".equals(intent.getAction())) {

                showOtaDownloadDialog();
            }
        }
    };

    /**
     * Only the file and setting tabs are mapped; any other checked id changes nothing.
     */
    final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (radioGroup, checkedId) -> {
        switch (checkedId) {
            case R.id.home_tab_file:
                switchFragment(mLocalNormalFragment);
                break;
            case R.id.home_tab_setting:
                switchFragment(mSettingFragment);
                break;
        }
    };

    /**
     * 隐私政策弹窗确定按钮回调
     */
    private ConfirmDialog.OnConfirmListener onConfirmListener = () -> {
        // With this flag stored, the next launch skips the dialog and initView calls
        // checkPermission directly.
        SPUtil.getInstance().putBoolean("privacy_policy_status", true);
        OtaCloudManager.getInstance().start();
        // Once mPolicyDialog is null, switchFragment stops reopening the dialog and onBtnClick
        // opens ConnectionActivity instead.
        mPolicyDialog.release();
        mPolicyDialog = null;
        onSpanClickListener = null;
        onConfirmListener = null;
        // The permission check and the following service setup run only after consent is given
        // here.
        checkPermission();
        XMap.initialize(getApplicationContext());
        WebViewUtil.initWebView(getApplicationContext());
        ADSECore.initializeOnUserProtocolAgreed();
    };

    /**
     * 隐私政策/用户手册超链接点击回调
     */
    private PolicyDialog.onSpanClickListener onSpanClickListener = text -> {
        // Empty or null span text is ignored.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The clicked text is matched against the two link strings; the dialog is only dismissed,
        // not released, so it shows again when the user returns to the file list, because
        // switchFragment reshows it while mPolicyDialog is set.
        if (text.equals(getString(R.string.home_confirm_dialog_message_two))) {
            switchFragment(mPolicyFragment);
            mPolicyDialog.dismiss();

        } else if (text.equals(getString(R.string.home_confirm_dialog_message_three))) {
            switchFragment(mUserFragment);
            mPolicyDialog.dismiss();
        }
    };

    /**
     * Three outcomes: full storage access marks the first request as done, a missing grant starts
     * a request, or on API 34 and above a partial visual-media grant is accepted without asking.
     */
    private void checkPermission() {
        if (PermissionUtil.hasStoragePermission(this)) {
            // no request pending: the update notice may show
            SPUtil.getInstance().putBoolean("first_apply_storage_permission", false);
            return;
        }
        // A request is made below API 34, or on API 34 and above when even partial visual-media
        // access is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || !XPermission.isGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            // the banner tells why while the system asks
            mPermissionDetail.setVisibility(View.VISIBLE);
            mPresenter.checkPermission(this);
        } else {
            SPUtil.getInstance().putBoolean("first_apply_storage_permission", false);
        }
    }

    /**
     * 设置fragment栈
     */
    private void fragmentStack(Fragment currentFragment) {
        // Example: with [File, Setting, Faq], switching to Setting finds index 1, the loop removes
        // Faq and preFragment becomes File; switching to a page not in the list appends it
        // instead.
        int fragmentIndex = fragmentList.indexOf(currentFragment);
        if (fragmentIndex == -1) {
            fragmentList.add(currentFragment);
        } else {
            // Starting the iterator one past the target keeps the target and drops everything
            // after it.
            Iterator iterator = fragmentList.listIterator(fragmentList.indexOf(currentFragment) + 1);
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        // The index is looked up again because the list may have just grown or shrunk.
        int preFragmentIndex = fragmentList.indexOf(currentFragment) - 1;
        if (preFragmentIndex >= 0) {
            preFragment = fragmentList.get(preFragmentIndex);
        } else {
            preFragment = null;
        }
        this.currentFragment = currentFragment;
    }

    /**
     * 显示fragment
     */
    private void fragmentTransaction(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        // Runs earlier commits now, so isAdded below reflects them and the same fragment is not
        // added twice.
        fragmentManager.executePendingTransactions();

        // The first visit hides the current fragment and adds the new one to the container. Later
        // visits hide the current fragment and show the target.
        if (!fragment.isAdded()) {
            if (currentFragment != null && currentFragment != fragment) {
                transaction.hide(currentFragment);
            }
            // A first-time page is added on top of the container, and the page it covers stays in
            // the container hidden.
            transaction.add(R.id.home_fragment_container, fragment);
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        // The commit is asynchronous; fragmentStack updates the fields right away without waiting
        // for it.
        transaction.commit();
    }

    private void initView() {
        mFragmentContainer = findViewById(R.id.home_fragment_container);
        mNavigationLayout = findViewById(R.id.home_navigation_layout);
        mTabsContainer = findViewById(R.id.home_tabs_container);
        // Both file fragments are created eagerly but added to the container only on their first
        // visit.
        mLocalNormalFragment = FileManagerContainerFragment.newInstance(DataSource.LOCAL_NORMAL);
        mLocalCutFragment = FileManagerContainerFragment.newInstance(DataSource.LOCAL_PROCESSED);
        mLocalNormalFragment.setEditStatusListener(this);
        mPermissionDetail = findViewById(R.id.home_permission_detail);
        mPermissionDetail.setOnClickListener(this);
        mPermissionGrantTip = findViewById(R.id.home_permission_grant_tip);
        mPermissionGrantTip.setOnClickListener(this);
        mPermissionGrant = findViewById(R.id.home_permission_grant);
        mPermissionGrant.setOnClickListener(this);
        mSettingFragment = new SettingFragment();
        mMuitLanguageFragment = new MuitLanguageFragment();
        mFaqFragment = new FaqFragment();
        mPolicyFragment = new PolicyFragment();
        mUserFragment = new UserFragment();
        fragmentList = new ArrayList<>();
        // The policy dialog is prepared here but only shown once the file list becomes current
        // through switchFragment.
        if (!SPUtil.getInstance().getBoolean("privacy_policy_status", false)) {
            mPolicyDialog = new PolicyDialog(this);
            mPolicyDialog.setOnSpanClickListener(onSpanClickListener);
            mPolicyDialog.setOnConfirmListener(onConfirmListener);
            mPolicyDialog.setTextView(this, mPresenter.initContent(this));
        } else {
            checkPermission();
        }
        // The listener must be set before the tab is checked below, so that checking the first tab
        // calls switchFragment and makes the file list the first stack entry.
        mTabsContainer.setOnCheckedChangeListener(onCheckedChangeListener);
        ((RadioButton) mTabsContainer.getChildAt(0)).setChecked(true);
        // A stored new-version flag restores the tip on the settings tab at launch.
        if (SPUtil.getInstance().getBoolean("has_new_version")) {
            TipRadioButton appSettingTab = findViewById(R.id.home_tab_setting);
            appSettingTab.setTipOn(true);
        }
        mDownloadDialog = new OtaDownloadDialog(this);
    }

    private void registerDownloadNotification() {
        IntentFilter userIntentFilter = new IntentFilter();
        userIntentFilter.addAction("ACTION_DOWNLOAD");
        // From API 33 a receiver needs an export flag; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDownloadNotificationReceiver, userIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDownloadNotificationReceiver, userIntentFilter);
        }

    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fragment) {
        // A null target, such as preFragment at the root, changes nothing.
        if (fragment == null) {
            return;
        }
        // The transaction must run first because it hides the old currentFragment; fragmentStack
        // then replaces currentFragment with the target.
        fragmentTransaction(fragment);
        fragmentStack(fragment);
        // The two tab pages keep the bar visible with a 48 dp bottom margin on the container;
        // every other page hides it and sets the margin to 0.
        if (mLocalNormalFragment.equals(currentFragment)) {
            changeTabsContainer(View.VISIBLE, UnitConverter.dp2px(getApplicationContext(), 48));
            if (mPolicyDialog != null) {
                mPolicyDialog.show();
            }
        } else if (mSettingFragment.equals(currentFragment)) {
            changeTabsContainer(View.VISIBLE, UnitConverter.dp2px(getApplicationContext(), 48));
        } else {
            changeTabsContainer(View.GONE, 0);
        }
    }

    private void unRegisterDownloadNotification() {
        // The null check lets this run safely more than once.
        if (mDownloadNotificationReceiver != null) {
            unregisterReceiver(mDownloadNotificationReceiver);
            mDownloadNotificationReceiver = null;
        }
    }

    @Override
    public void permissionResult(String result) {
        // the first storage request is answered: the update notice may show from now on
        SPUtil.getInstance().putBoolean("first_apply_storage_permission", false);
        // The result strings come from the presenter; any other value only clears the
        // first-request flag.
        switch (result) {
            case "permission success":
                mPermissionDetail.setVisibility(View.GONE);
                mPermissionGrantTip.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.get_permission_success));
                mLocalNormalFragment.refreshData();
                // The default folder and the media folders are created only after access is
                // granted, then the file list is reloaded.
                FileUtil.createPath(PathUtil.getDefaultPath(this));
                FileUtil.createPath(FileConstant.VIDEO_MEDIA_DIR_PATH);
                FileUtil.createPath(FileConstant.PHOTO_MEDIA_DIR_PATH);
                FileUtil.createPath(FileConstant.CUT_MEDIA_DIR_PATH);
                FileUtil.createPath(FileConstant.FORMAT_MEDIA_DIR_PATH);
                break;
            case "permission fail":
            // A permanent refusal always ends with the failure toast and the tip, whatever the API
            // level.
            case "permanently refuse":
                mPermissionDetail.setVisibility(View.GONE);
                mPermissionGrantTip.setVisibility(View.GONE);
                // On API 34 and above, partial media access still refreshes the list and creates
                // the folders instead of showing the failure toast. The FORMAT folder is created
                // only on the success path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && "permission fail".equals(result)) {
                    mLocalNormalFragment.refreshData();
                    FileUtil.createPath(PathUtil.getDefaultPath(this));
                    FileUtil.createPath(FileConstant.VIDEO_MEDIA_DIR_PATH);
                    FileUtil.createPath(FileConstant.PHOTO_MEDIA_DIR_PATH);
                    FileUtil.createPath(FileConstant.CUT_MEDIA_DIR_PATH);
                } else {
                    ToastUtil.show(getString(R.string.get_permission_fail));
                    // the tip offers to ask again
                    mPermissionGrantTip.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断fragment类型
     */
    public void changeFragment(String fragment) {
        // Pages are chosen by name; "recreate" restarts the activity, and an unknown name does
        // nothing.
        switch (fragment) {
            case "MuitLanguageFragment":
                switchFragment(mMuitLanguageFragment);
                break;
            case "FaqFragment":
                switchFragment(mFaqFragment);
                break;
            case "UserFragment":
                switchFragment(mUserFragment);
                break;
            case "PolicyFragment":
                switchFragment(mPolicyFragment);
                break;
            case "recreate":
                recreate();
                break;
            case "ProcessedFragment":
                switchFragment(mLocalCutFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏或显示底部导航栏
     *
     * @param visibility 显示状态
     * @param height     距离底部高度
     */
    public void changeTabsContainer(int visibility, int height) {
        // The container's bottom margin follows the bar so content is not covered by it; the
        // layout params are assumed to be RelativeLayout params.
        mNavigationLayout.setVisibility(visibility);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mFragmentContainer.getLayoutParams();
        params.bottomMargin = height;
        mFragmentContainer.setLayoutParams(params);
    }

    /**
     * 编辑状态
     */
    @Override
    public void isEdit(boolean editStatus) {
        // Edit mode in the file list hides the tab bar and leaving it restores the 48 dp bar; edit
        // events from other pages are ignored.
        if (mLocalNormalFragment.equals(currentFragment)) {
            if (editStatus) {
                changeTabsContainer(View.GONE, 0);
            } else {
                changeTabsContainer(View.VISIBLE, UnitConverter.dp2px(getApplicationContext(), 48));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.t("Lercenker").d("onActivityResult requestCode: %s, resultCode: %s", requestCode, resultCode);
        // A delete request that did not return RESULT_OK leads to a new storage permission check.
        if (XFileUtil.REQUEST_CODE_DELETE == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                FileUtil.checkPermission(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to whichever file fragment is current; it is dropped on any
        // other page.
        if (mLocalNormalFragment.equals(currentFragment)) {
            mLocalNormalFragment.onMyActivityResult(requestCode, resultCode, data);
        } else if (mLocalCutFragment.equals(currentFragment)) {
            mLocalCutFragment.onMyActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // File and language pages may consume back first, for example to leave an inner state; the
        // stack is touched only when they return false.
        if (currentFragment instanceof FileManagerContainerFragment) {
            if (((FileManagerContainerFragment) currentFragment).onBackPressed()) {
                return;
            }
        } else if (currentFragment instanceof MuitLanguageFragment) {
            if (((MuitLanguageFragment) currentFragment).onBackPressed()) {
                return;
            }
        }
        // At the root page a double press exits. Example: a press at t shows the toast; another at
        // t+800 ms ends the process, while one at t+1500 ms shows the toast again and resets the
        // time.
        if (fragmentList.size() == 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mExitTime > 1000) {
                mExitTime = System.currentTimeMillis();
                ToastUtil.show(getString(R.string.home_exit_tip));
            } else {
                MobclickAgent.onKillProcess(this);
                mPresenter.killAppProcess(this);
            }
        } else {
            // When going back to a tab page whose radio button is not checked, checking the button
            // lets the tab listener switch pages, so radio state and page stay in step; child 2 is
            // the settings tab.
            if (mTabsContainer.getCheckedRadioButtonId() != mTabsContainer.getChildAt(0).getId() && mLocalNormalFragment.equals(preFragment)) {
                ((RadioButton) mTabsContainer.getChildAt(0)).setChecked(true);
            } else {
                if (mTabsContainer.getCheckedRadioButtonId() != mTabsContainer.getChildAt(2).getId() && mSettingFragment.equals(preFragment)) {
                    ((RadioButton) mTabsContainer.getChildAt(2)).setChecked(true);
                } else {
                    // Every other case goes back one entry, and fragmentStack removes the page
                    // that was left.
                    switchFragment(preFragment);
                }
            }
        }
    }


    public void onBtnClick(View v) {
        // While consent is pending, this shows the policy dialog instead of opening
        // ConnectionActivity.
        if (mPolicyDialog != null) {
            mPolicyDialog.show();
        } else {
            startActivity(new Intent(this, ConnectionActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        // The grant button shows the banner again, hides the tip and repeats the request; tapping
        // the banner or the tip only hides it.
        switch (view.getId()) {
            case R.id.home_permission_grant:
                mPermissionDetail.setVisibility(View.VISIBLE);
                mPermissionGrantTip.setVisibility(View.GONE);
                mPresenter.checkPermission(this);
                break;
            case R.id.home_permission_detail:
                mPermissionDetail.setVisibility(View.GONE);
                break;
            case R.id.home_permission_grant_tip:
                mPermissionGrantTip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragments are restored, so the ones created in initView are
        // the only ones placed in the container.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // The receiver is registered before initView builds mDownloadDialog; a broadcast delivered
        // in between would find the dialog field still null.
        OtaCloudManager.getInstance().checkUpdate();
        registerDownloadNotification();
        initView();
    }


    @Override
    protected void onDestroy() {
        // The stack and page references are cleared after the base class is destroyed.
        super.onDestroy();
        if (mLocalNormalFragment != null) {
            mLocalNormalFragment = null;
        }
        if (mLocalCutFragment != null) {
            mLocalCutFragment = null;
        }
        if (mSettingFragment != null) {
            mSettingFragment = null;
        }
        if (mMuitLanguageFragment != null) {
            mMuitLanguageFragment = null;
        }
        if (mFaqFragment != null) {
            mFaqFragment = null;
        }
        if (mPolicyFragment != null) {
            mPolicyFragment = null;
        }
        if (mUserFragment != null) {
            mUserFragment = null;
        }
        if (preFragment != null) {
            preFragment = null;
        }
        if (currentFragment != null) {
            currentFragment = null;
        }
        if (mTabsContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mTabsContainer.releasePointerCapture();
            }
            mTabsContainer = null;
        }
        if (fragmentList != null) {
            fragmentList.clear();
            fragmentList = null;
        }
        // The shared loading dialog is cleared so it holds no reference to this activity.
        LoadingDialog.getInstance().clear();
        unRegisterDownloadNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Update-state observation runs only while the activity is visible and is removed again in
        // onStop.
        mPresenter.observeUpdateState(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.removeUpdateStateObserver(this);
    }

    protected void showOtaDownloadDialog() {
        // An empty task list leaves the dialog closed.
        if (!OtaCloudManager.getInstance().getOtaDownloadTaskList().isEmpty()) {
            mDownloadDialog.setData(OtaCloudManager.getInstance().getOtaDownloadTaskList());
            mDownloadDialog.show();
        }
    }

    @Override
    public void showUpdateDialog(boolean isRelease) {
        // Only a release build gets the dialog, showing the stored version number over the update
        // details; the settings tab tip is turned on in both cases.
        if (isRelease) {
            mUpdateDialog = new ConfirmDialog(this);
            mUpdateDialog.setTitle(getString(R.string.set_confirm_dialog_title_update));
            String update = SPUtil.getInstance().getString("new_version_number") + "\n" + StringUtil.getUpdateDetail();
            mUpdateDialog.setMessage(update);
            mUpdateDialog.show();
        }
        TipRadioButton appSettingTab = findViewById(R.id.home_tab_setting);
        appSettingTab.setTipOn(true);
    }


    @NonNull
    @Override
    protected HomePresenter createPresenter() {
        // The base activity keeps this presenter in mPresenter, which the permission and update
        // calls in this class use.
        return new HomePresenter(this);
    }


}

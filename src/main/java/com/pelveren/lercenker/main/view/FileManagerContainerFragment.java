/*
 * Hosts the file browser for one data source as a tab strip over a ViewPager2 of
 * FileManagerFragment pages, one page per directory type that the presenter reports. It talks to
 * the pages only by sending FileMessage objects through the FileMessageLiveData singleton, and it
 * reacts to their replies in onReceiveMessage, which ignores messages for another data source or
 * another tab. The presenter loads directories, deletes, downloads, copies and switches storage,
 * then calls back the view methods here. The static FileUtil.mCurrentMemoryCardType is shared
 * state: it is reset to -1 when the view is created, set by notifyStorageChanged, and read to
 * decide the footer buttons and the storage label.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager2.widget.ViewPager2;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.ViewPager2FragmentStateAdapter;
import com.pelveren.lercenker.base.BaseDeviceNotificationFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.CopyDialog;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.main.contract.FileManagerContainer;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;
import com.pelveren.lercenker.main.presenter.FileManagerContainerPresenter;
import com.pelveren.open.link.LinkCode;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ToastUtil;

public class FileManagerContainerFragment extends BaseDeviceNotificationFragment<FileManagerContainer.View, FileManagerContainerPresenter> implements FileManagerContainer.View, TabLayout.OnTabSelectedListener {

    /**
     * Told of the edit state each time a message of type 9 arrives for the current tab, after any
     * empty-list exit has been handled.
     */
    public interface OnEditStatusListener {
        void isEdit(boolean isEdit);
    }

    private static final String ARG_DATA_SOURCE = "data_source";

    private View mContentView;
    private TabLayout mTlFileTabs;
    private ViewPager2 mViewPager2;
    /**
     * Each directory gets one page here, in the same order as the tabs; updateDirTabs refills it,
     * and onDestroy nulls it.
     */
    private List<FileManagerFragment> mFileManagerFragmentList = new ArrayList<>();
    private int mDataSource;
    private LinearLayout mLlFileFooter;
    private RelativeLayout mRlFileFooterAll;
    private RelativeLayout mRlFileFooterDownload;
    private RelativeLayout mRlFileFooterDelete;
    private RelativeLayout mRlFileFooterCopy;
    private ImageView mIvFileHeaderBack;
    private ImageView mIvFileHeaderCrop;
    private CheckBox mCbFileHeaderEdit;
    private TextView mTvFileHeaderTitle;
    private TextView mTvFileHeaderDualMemoryType;
    private ImageView mIvFileHeaderDualMemoryMenu;
    private ViewPager2FragmentStateAdapter mViewPager2FragmentStateAdapter;
    private CopyDialog mCopyDialog;
    private PopupWindow mDevicePopWindow;

    /**
     * Mirrors the page's select-all state so the footer "all" button knows which way to toggle;
     * incoming type 5 messages update it, and type 9 resets it.
     */
    private boolean mSelectAllState = false;
    /**
     * The last footer action: 1 for download, 2 for delete, 11 for copy. It stays set until the
     * next footer tap, and type 6 replies dispatch on it.
     */
    private int clickType;
    /**
     * The tag of the selected tab, set in onTabSelected; it addresses outgoing messages and
     * filters incoming ones.
     */
    private int fileType;
    private DownloadDialog mDownloadDialog;
    private OnEditStatusListener mEditStatusListener;
    private boolean mDualMemoryFunction = false;
    private boolean mDiskChangeFunction = false;
    private boolean mEMMCFormatFunction = false;
    private boolean mDeviceDataSource = false; // 是否是设备源状态
    private ConfirmDialog mConfirmDialog;

    /**
     * Returns true to consume the back press only when edit mode was on, leaving edit mode and
     * telling the page to do the same; otherwise the caller handles back.
     */
    public boolean onBackPressed() {
        if (mCbFileHeaderEdit != null && mCbFileHeaderEdit.isChecked()) {
            mCbFileHeaderEdit.setChecked(false);
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 3, false);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
            return true;
        }
        return false;
    }

    private final AntiShakeClickListener onBtnClickListener = new AntiShakeClickListener() {

        @SuppressLint("NonConstantResourceId")
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_file_header_crop:
                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).changeFragment("ProcessedFragment");
                    }
                    break;
                case R.id.iv_file_header_back:
                    requireActivity().onBackPressed();
                    break;
                // Toggles the select-all state and sends it as message type 4 with the new value,
                // so two taps send true then false.
                case R.id.rl_file_footer_all:
                    FileMessage fileMessage;
                    if (!mSelectAllState) {
                        fileMessage = new FileMessage(fileType, mDataSource, 4, true);
                        mSelectAllState = true;
                    } else {
                        fileMessage = new FileMessage(fileType, mDataSource, 4, false);
                        mSelectAllState = false;
                    }
                    FileMessageLiveData.getInstance().sendMessage(fileMessage);
                    break;
                // Each footer action only records clickType and asks the page for its selection;
                // the action itself runs when the page answers with type 6.
                case R.id.rl_file_footer_download:
                    clickType = 1;
                    fileMessage = new FileMessage(fileType, mDataSource, clickType);
                    FileMessageLiveData.getInstance().sendMessage(fileMessage);
                    break;
                case R.id.rl_file_footer_delete:
                    clickType = 2;
                    fileMessage = new FileMessage(fileType, mDataSource, clickType);
                    FileMessageLiveData.getInstance().sendMessage(fileMessage);
                    break;
                case R.id.rl_file_footer_copy:
                    clickType = 11;
                    fileMessage = new FileMessage(fileType, mDataSource, clickType);
                    FileMessageLiveData.getInstance().sendMessage(fileMessage);
                    break;
                case R.id.iv_file_header_dual_memory_menu:
                    mDevicePopWindow.showAsDropDown(mIvFileHeaderDualMemoryMenu, -20, 20);
                    break;
                // Storage switching is ignored while editing, and the popup stays open. A switch
                // to storage 0 is requested only if it is not already current; otherwise the popup
                // just closes.
                case R.id.tv_dual_memory_emmc:
                    if (mCbFileHeaderEdit.isChecked()) {
                        return;
                    }
                    if (FileUtil.mCurrentMemoryCardType != 0) {
                        mPresenter.setDiskChange(0);
                        mDevicePopWindow.dismiss();
                    } else {
                        mDevicePopWindow.dismiss();
                    }
                    break;
                case R.id.tv_dual_memory_tf:
                    if (mCbFileHeaderEdit.isChecked()) {
                        return;
                    }
                    if (FileUtil.mCurrentMemoryCardType != 1) {
                        mPresenter.setDiskChange(1);
                        mDevicePopWindow.dismiss();
                    } else {
                        mDevicePopWindow.dismiss();
                    }
                    break;
                // performClick toggles the edit checkbox, which is hidden when the dual-memory
                // menu is shown, so edit mode can still be reached from the popup and the change
                // listener still fires.
                case R.id.tv_dual_memory_choose_edit:
                    mCbFileHeaderEdit.performClick();
                    mDevicePopWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Footer visibility is refreshed only when entering edit mode; the rest of the edit-mode
     * layout is applied later, when the page answers with message type 9.
     */
    private final CompoundButton.OnCheckedChangeListener onEditBtnCheckedChangeListener = (compoundButton, isChecked) -> {
        if (isChecked) {
            checkRlFooterFunction();
        }
        FileMessage fileMessage = new FileMessage(fileType, mDataSource, 3, isChecked);
        FileMessageLiveData.getInstance().sendMessage(fileMessage);
    };

    /**
     * 底部footer按钮状态显隐
     */
    private void checkRlFooterFunction() {
        showSubTileByCardType();
        checkFooterDeleteBtn();
        checkFooterCopyBtn();
    }

    /**
     * Delete is hidden for the EVIDEO tab, and also when storage 0 is current and eMMC format is
     * supported. Example: PHOTO tab with card type 0 and the flag true gives GONE; card type -1 or
     * 1 gives VISIBLE.
     */
    private void checkFooterDeleteBtn() {
        if (fileType != FileType.EVIDEO && (FileUtil.mCurrentMemoryCardType != 0 || !mEMMCFormatFunction)) {
            mRlFileFooterDelete.setVisibility(View.VISIBLE);
        } else {
            mRlFileFooterDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Copy is offered only from the device source, with dual memory supported, while storage 0 is
     * current.
     */
    private void checkFooterCopyBtn() {
        if (mDeviceDataSource && mDualMemoryFunction) {
            if (FileUtil.mCurrentMemoryCardType == 0) {
                mRlFileFooterCopy.setVisibility(View.VISIBLE);
            } else {
                mRlFileFooterCopy.setVisibility(View.GONE);
            }
        } else {
            mRlFileFooterCopy.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs get a tag only when updateDirTabs found a title for their type, so an untitled tab or
     * no selection gives -1.
     */
    private int getFileTabsTag() {
        TabLayout.Tab tab = mTlFileTabs.getTabAt(mTlFileTabs.getSelectedTabPosition());
        if (tab != null && tab.getTag() != null) {
            return (int) tab.getTag();
        } else
            Logger.t("Camvio").e("get null tab view or tag");
        return -1;
    }

    /**
     * The data source travels in the arguments bundle, so a fragment the system recreates reads it
     * again in onCreate.
     */
    static FileManagerContainerFragment newInstance(int dataSource) {
        FileManagerContainerFragment fileManagerFragment = new FileManagerContainerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_SOURCE, dataSource);
        fileManagerFragment.setArguments(args);
        return fileManagerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mDataSource keeps its default of 0 and mDeviceDataSource stays false.
        if (getArguments() != null) {
            mDataSource = getArguments().getInt(ARG_DATA_SOURCE);
            if (mDataSource == DataSource.DEVICE) {
                mDeviceDataSource = true;
            } else {
                mDeviceDataSource = false;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must exist before setData and showTitle use them, and the
        // card type is reset before loading. loadDirs runs last, once the adapter is attached, so
        // the presenter's later updateDirTabs and notifyInitFinished have a pager to update.
        mContentView = inflater.inflate(R.layout.fragment_file_manager_container, container, false);
        initView();
        initData();
        setData();
        mPresenter.loadDirs(mDataSource);
        return mContentView;
    }

    private void initData() {
        // -1 means no storage is known yet, so showSubTileByCardType hides the label until
        // notifyStorageChanged sets a real type.
        FileUtil.mCurrentMemoryCardType = -1;
    }

    private void initView() {
        mConfirmDialog = new ConfirmDialog(requireContext());
        mIvFileHeaderCrop = mContentView.findViewById(R.id.iv_file_header_crop);
        mIvFileHeaderBack = mContentView.findViewById(R.id.iv_file_header_back);
        mTvFileHeaderTitle = mContentView.findViewById(R.id.tv_file_header_title);
        mCbFileHeaderEdit = mContentView.findViewById(R.id.cb_file_header_edit);
        mTvFileHeaderDualMemoryType = mContentView.findViewById(R.id.tv_file_header_dual_memory_type);
        mIvFileHeaderDualMemoryMenu = mContentView.findViewById(R.id.iv_file_header_dual_memory_menu);
        mTlFileTabs = mContentView.findViewById(R.id.tl_file_tabs);
        mTlFileTabs.setTabTextColors(Color.GRAY, Color.WHITE);
        mViewPager2 = mContentView.findViewById(R.id.viewpager_file);
        mLlFileFooter = mContentView.findViewById(R.id.ll_file_footer);
        mRlFileFooterAll = mContentView.findViewById(R.id.rl_file_footer_all);
        mRlFileFooterDownload = mContentView.findViewById(R.id.rl_file_footer_download);
        mRlFileFooterDelete = mContentView.findViewById(R.id.rl_file_footer_delete);
        mRlFileFooterCopy = mContentView.findViewById(R.id.rl_file_footer_copy);

        mIvFileHeaderCrop.setOnClickListener(onBtnClickListener);
        mIvFileHeaderBack.setOnClickListener(onBtnClickListener);
        mCbFileHeaderEdit.setOnCheckedChangeListener(onEditBtnCheckedChangeListener);
        mIvFileHeaderDualMemoryMenu.setOnClickListener(onBtnClickListener);
        mTlFileTabs.addOnTabSelectedListener(this);
        mRlFileFooterAll.setOnClickListener(onBtnClickListener);
        mRlFileFooterDownload.setOnClickListener(onBtnClickListener);
        mRlFileFooterDelete.setOnClickListener(onBtnClickListener);
        mRlFileFooterCopy.setOnClickListener(onBtnClickListener);

        // All three popup entries use the shared click listener, so their handling is in
        // onSingleClick; the popup is created focusable.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_window_dual_memory_change, null);
        mDevicePopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.findViewById(R.id.tv_dual_memory_emmc).setOnClickListener(onBtnClickListener);
        popView.findViewById(R.id.tv_dual_memory_tf).setOnClickListener(onBtnClickListener);
        popView.findViewById(R.id.tv_dual_memory_choose_edit).setOnClickListener(onBtnClickListener);
    }

    private void setData() {
        mViewPager2FragmentStateAdapter = new ViewPager2FragmentStateAdapter(this, mFileManagerFragmentList);
        mViewPager2.setAdapter(mViewPager2FragmentStateAdapter);

        showTitle();
    }

    /**
     * This runs once during setup and again in notifyInitFinished. The second call matters because
     * mDualMemoryFunction and mDiskChangeFunction are set by presenter callbacks after loading
     * starts, so the dual-memory menu can only appear then. It only makes views visible and never
     * hides them again.
     */
    private void showTitle() {
        switch (mDataSource) {
            case DataSource.LOCAL_NORMAL:
                mTvFileHeaderTitle.setText(getString(R.string.file_head_title_local_normal));
                mIvFileHeaderCrop.setVisibility(View.VISIBLE);
                break;
            case DataSource.LOCAL_PROCESSED:
                mTvFileHeaderTitle.setText(getString(R.string.file_head_title_local_processed));
                mIvFileHeaderBack.setVisibility(View.VISIBLE);
                mTlFileTabs.setVisibility(View.GONE);
                break;
            case DataSource.DEVICE:
                mTvFileHeaderTitle.setText(getString(R.string.file_head_title_device));
                mIvFileHeaderBack.setVisibility(View.VISIBLE);
                mRlFileFooterDownload.setVisibility(View.VISIBLE);
                if (mDualMemoryFunction && mDiskChangeFunction) {
                    mIvFileHeaderDualMemoryMenu.setVisibility(View.VISIBLE);
                    mCbFileHeaderEdit.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Delete visibility depends on fileType and the eMMC flag, which may change between calls,
        // so it is rechecked on every call.
        checkFooterDeleteBtn();
    }

    void setEditStatusListener(OnEditStatusListener listener) {
        mEditStatusListener = listener;
    }

    /**
     * Refreshes only the first page and needs at least one page in the list.
     */
    public void refreshData() {
        mFileManagerFragmentList.get(0).onRefresh();
    }

    public void onMyActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A confirmed system delete request is reported to the page as a successful delete, the
        // same message onDeleteResult sends on success; other request codes or results are
        // ignored.
        if (requestCode == XFileUtil.REQUEST_CODE_DELETE) {
            if (resultCode == Activity.RESULT_OK) {
                FileMessage fileMessage = new FileMessage(fileType, mDataSource, 7, true);
                FileMessageLiveData.getInstance().sendMessage(fileMessage);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFileManagerFragmentList != null) {
            mFileManagerFragmentList.clear();
            mFileManagerFragmentList = null;
        }
        // Frees the cached device file listing, which belongs to the whole container, not to any
        // one page.
        FileUtil.releaseDeviceFileListCache();

        if (mCopyDialog != null) {
            if (mCopyDialog.isShowing()) {
                mCopyDialog.dismiss();
            }
            mCopyDialog.release();
        }

        if (mDownloadDialog != null) {
            mDownloadDialog.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDownloadDialog != null) {
            // Unlike onDestroy, which calls cancel on the dialog, this calls cancelAll each time
            // the view is torn down.
            mDownloadDialog.cancelAll();
        }
    }

    @NonNull
    @Override
    protected FileManagerContainerPresenter createPresenter() {
        return new FileManagerContainerPresenter(this);
    }


    @Override
    protected void onDeviceNotification(int cmd) {
        super.onDeviceNotification(cmd);
        Logger.t("Camvio").d("File onDeviceNotification cmd: %s", cmd);
        // Card removal and insertion each show a toast and then tell the current tab, with message
        // types 14 and 13.
        if (cmd == LinkCode.NotifyCode.LINK_NOTIFY_CARD_REMOVE) {
            // card removed
            showToast(R.string.tip_tf_card_none);
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 14);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
        } else if (cmd == LinkCode.NotifyCode.LINK_NOTIFY_CARD_INSERT) {
            // card inserted
            showToast(R.string.tip_tf_card_inserted);
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 13);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
        }
    }

    @Override
    public void showCopyDialog(List<CopyFileInfo> copyList) {
        // A new dialog is built for every copy request. On completion it sends type 8, which
        // onReceiveMessage uses to leave edit mode.
        mCopyDialog = new CopyDialog(getContext());
        mCopyDialog.setData(copyList);
        mCopyDialog.setCompleteCallback(() -> {
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 8, false);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
        });
        mCopyDialog.show();
    }

    @Override
    public void showDownloadDialog(List<DownloadTask> downloadTaskList) {
        FileUtil.checkPermission(getActivity());
        // An empty or null task list still sends type 8, so edit mode ends even though nothing is
        // downloaded.
        if (downloadTaskList == null || downloadTaskList.size() == 0) {
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 8);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
            ToastUtil.show(getString(R.string.download_no_task));
            return;
        }

        // The dialog and its dismiss listener are created once and reused, and each call replaces
        // its data.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog(getContext());
            mDownloadDialog.setOnDialogDismissListener(onDownloadDialogDismissListener);
        }
        mDownloadDialog.setData(downloadTaskList);
        mDownloadDialog.show();
    }

    /**
     * hasError is not consulted; every dismiss sends type 8 and so ends edit mode.
     */
    private DownloadDialog.OnDownloadDialogDismissListener onDownloadDialogDismissListener = new DownloadDialog.OnDownloadDialogDismissListener() {
        @Override
        public void onDismiss(boolean hasError) {
            FileMessage fileMessage = new FileMessage(fileType, mDataSource, 8);
            FileMessageLiveData.getInstance().sendMessage(fileMessage);
        }
    };

    @Override
    public void notifyInitFinished() {
        // Called after updateDirTabs has refilled the page list; showTitle is repeated here
        // because the storage capability flags are known by now.
        mViewPager2FragmentStateAdapter.notifyDataSetChanged();
        showTitle();
    }

    /**
     * 1 无卡
     * 2 tf卡已满
     * 5、6、7、8 tf卡异常
     */
    @Override
    public void notifyExternalStorageState(int state) {
        // States not listed produce no toast.
        switch (state) {
            case LinkCode.StorageState.LINK_CARD_REMOVED:
                showToast(R.string.tip_tf_card_none);
                break;
            case LinkCode.StorageState.LINK_CARD_FULL:
                showToast(R.string.tip_tf_card_full);
                break;
            case LinkCode.StorageState.LINK_CARD_UNFORMATTED:
            case LinkCode.StorageState.LINK_CARD_UNKNOWN_FORMAT:
            case LinkCode.StorageState.LINK_CARD_BAD:
            case LinkCode.StorageState.LINK_CARD_ERROR:
                showToast(R.string.tip_tf_card_error);
                break;
        }
    }

    @Override
    public void notifyEMMCFormatState(boolean supported) {
        // Read by checkFooterDeleteBtn the next time the footer is refreshed; it does not change
        // button visibility by itself.
        mEMMCFormatFunction = supported;
    }

    @Override
    public void onDeleteResult(Boolean isSuccess) {
        // the tab page removes the marked rows (or reloads) and ends edit mode
        FileMessage fileMessage = new FileMessage(fileType, mDataSource, 7, Boolean.TRUE.equals(isSuccess));
        FileMessageLiveData.getInstance().sendMessage(fileMessage);
    }

    @Override
    public void notifyMultipleStorageState(boolean hasFunction) {
        mDualMemoryFunction = hasFunction;
    }

    @Override
    public void notifyStorageChanged(int storageType) {
        // Writes the shared static card type that the footer checks and the storage label read,
        // then updates the label at once.
        FileUtil.mCurrentMemoryCardType = storageType;
        showSubTileByCardType();
    }

    @Override
    public void notifyStorageSelectStateChanged(boolean hasFunction) {
        mDiskChangeFunction = hasFunction;
    }

    @Override
    public void notifyLoadingStateChanged(boolean loadingState) {
        if (loadingState) {
            LoadingDialog.getInstance().show();
        } else {
            LoadingDialog.getInstance().cancel();
        }
    }

    private void showSubTileByCardType() {
        // The label is hidden for any negative card type, such as -1 after onCreateView. Type 1
        // shows the TF card text, and every other non-negative type shows the eMMC text: type 0
        // gives the eMMC label.
        if (!mDeviceDataSource || !mDualMemoryFunction) {
            // 非设备源或者不支持双存储则直接隐藏
            mTvFileHeaderDualMemoryType.setVisibility(View.GONE);
            return;
        }
        String deviceStorage = FileUtil.mCurrentMemoryCardType == 1 ? getString(R.string.file_head_menu_dual_memory_tf_card) : getString(R.string.file_head_menu_dual_memory_emmc);
        if (FileUtil.mCurrentMemoryCardType >= 0) {
            mTvFileHeaderDualMemoryType.setText(deviceStorage);
            mTvFileHeaderDualMemoryType.setVisibility(View.VISIBLE);
        } else {
            mTvFileHeaderDualMemoryType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveMessage(FileMessage fileMessage) {
        // Only messages for this data source and the selected tab's type are handled, so replies
        // from other pages or other containers are dropped.
        if (mDataSource == fileMessage.getDataSource() && fileType == fileMessage.getFileType()) {
            switch (fileMessage.getMessageType()) {
                case 9:
                    // When the page reports an empty list (value true) while editing, the user is
                    // told and the checkbox is cleared. Clearing it sends type 3 false through the
                    // change listener, and the method returns before any layout change.
                    if (fileMessage.isValue() && mCbFileHeaderEdit.isChecked()) {
                        ToastUtil.show(getString(R.string.file_empty));
                        mCbFileHeaderEdit.setChecked(false);
                        return;
                    }

                    boolean isEdit = mCbFileHeaderEdit.isChecked();

                    if (mEditStatusListener != null) {
                        mEditStatusListener.isEdit(isEdit);
                    }
                    // Disabling tab taps and pager swipes keeps the selected tab, and so fileType,
                    // fixed while files are being selected.
                    setTabEnabled(!isEdit);
                    mIvFileHeaderCrop.setEnabled(!isEdit);
                    mViewPager2.setUserInputEnabled(!isEdit);
                    // LOCAL_PROCESSED always keeps its tabs hidden, as set in showTitle, so only
                    // other sources toggle them.
                    if (mDataSource != DataSource.LOCAL_PROCESSED) {
                        mTlFileTabs.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                    }
                    mLlFileFooter.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                    // Reset so the next select-all tap sends true.
                    mSelectAllState = false;
                    checkFooterDeleteBtn();
                    checkFooterCopyBtn();
                    break;
                case 5:
                    if (fileMessage.isValue()) {
                        mSelectAllState = true;
                    } else {
                        mSelectAllState = false;
                    }
                    break;
                case 6:
                    // The page's selection is handled by the last footer action. Delete first asks
                    // for confirmation and passes the list captured from this message; download
                    // and copy go straight to the presenter.
                    if (fileMessage.getSelectedFileList().size() > 0) {
                        if (clickType == 2) {
                            mConfirmDialog.setTitle(getString(R.string.dialog_confirm_message_delete));
                            mConfirmDialog.setOnConfirmListener(() -> mPresenter.deleteFile(requireActivity(), fileType, mDataSource, fileMessage.getSelectedFileList()));
                            mConfirmDialog.show();
                        } else if (clickType == 1) {
                            mPresenter.addDownloadTask(fileMessage.getSelectedFileList());
                        } else if (clickType == 11) {
                            mPresenter.addCopyData(getContext(), fileMessage.getSelectedFileList());
                        }
                    } else {
                        ToastUtil.show(getString(R.string.file_no_selected));
                    }
                    break;
                case 12:
                    if (mDeviceDataSource) {
                        showSubTileByCardType();
                    }
                    break;
                case 8:
                    // Type 8 ends edit mode; unchecking sends type 3 false to the page through the
                    // change listener.
                    mCbFileHeaderEdit.setChecked(false);
                    if (mDeviceDataSource) {
                        showSubTileByCardType();
                    }
                    break;
            }
        }
    }

    private void setTabEnabled(boolean enabled) {
        int tabCount = mTlFileTabs.getTabCount();
        // Tabs with a null entry are skipped.
        for (int index = 0; index < tabCount; ++index) {
            TabLayout.Tab tab = mTlFileTabs.getTabAt(index);
            if (tab != null) {
                tab.view.setEnabled(enabled);
            }
        }
    }

    private void sendDefaultFileMessage() {
        FileMessage fileMessage = new FileMessage(fileType, mDataSource, 10);
        FileMessageLiveData.getInstance().sendMessage(fileMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen sends message type 10 to the current tab.
        sendDefaultFileMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer added here is removed in onStop, so it is active only while the fragment is
        // started. Owned by this fragment, so removing it leaves the tab pages' observers.
        mPresenter.observeFileState(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.removeFileStateObserver(this);
    }

    @Override
    public void updateDirTabs(List<Integer> dirList) {
        // Every call rebuilds the pages and the tab titles from scratch.
        mFileManagerFragmentList.clear();

        // The first two directory types swap places, and this changes the caller's list in place:
        // [A, B, C] becomes [B, A, C]. The same reordered list gives both the page order and the
        // tab titles, so the two stay aligned.
        if (dirList.size() > 1) {
            Collections.swap(dirList, 0, 1);
        }
        for (Integer dir : dirList) {
            mFileManagerFragmentList.add(FileManagerFragment.newInstance(mDataSource, dir));
        }

        new TabLayoutMediator(mTlFileTabs, mViewPager2, (tab, position) -> {
            int tabDir = dirList.get(position);
            String title = null;
            switch (tabDir) {
                case FileType.EVIDEO:
                    title = getString(R.string.file_tab_title_evideo);
                    break;
                case FileType.PHOTO:
                    title = getString(R.string.file_tab_title_photo);
                    break;
                case FileType.VIDEO:
                    // VIDEO gets a different title for the local normal source than for the
                    // others.
                    if (mDataSource == DataSource.LOCAL_NORMAL) {
                        title = getString(R.string.file_tab_title_local_video);
                    } else {
                        title = getString(R.string.file_tab_title_online_video);
                    }
                    break;
                case FileType.CUT:
                    title = getString(R.string.file_tab_title_cut);
                    break;
                default:
                    break;
            }
            // Types with no title get neither text nor tag, and getFileTabsTag returns -1 for
            // them.
            if (!TextUtils.isEmpty(title)) {
                tab.setText(title);
                tab.setTag(dirList.get(position));
            }
        }).attach();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // fileType follows the selected tab, so it can be -1 for an untagged tab.
        fileType = getFileTabsTag();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void diskChangeResult() {
        // The type is read straight from the selected tab's tag, and the reply comes back as
        // message type 12, which refreshes the storage label.
        FileMessage fileMessage = new FileMessage(getFileTabsTag(), mDataSource, 12);
        FileMessageLiveData.getInstance().sendMessage(fileMessage);
    }

    @Override
    public void showToast(@StringRes int resId) {
        // getString needs an attached fragment, and presenter callbacks can arrive after it has
        // been detached, so such toasts are dropped.
        if (isAdded()) {
            ToastUtil.show(getString(resId));
        }
    }
}

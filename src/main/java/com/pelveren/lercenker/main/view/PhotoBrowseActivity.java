/*
 * Shows one photo at a time from a list of FileDetail entries that arrive in the "file_list" and
 * "current_position" intent extras. The presenter holds the list and the current index, and calls
 * showData for each photo it selects. showData sets the name and the download/share buttons, then
 * loads the image through Glide into the ZoomImageView. Swipes, download, share, delete and
 * refresh all act on the presenter's current file. Every way out of this class goes through
 * onResult, which returns the download and delete outcome to the caller.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.subscaleview.ImageSource;
import com.pelveren.lercenker.common.view.subscaleview.ZoomImageView;
import com.pelveren.lercenker.main.contract.PhotoBrowse;
import com.pelveren.lercenker.main.model.GlideApp;
import com.pelveren.lercenker.main.presenter.PhotoBrowsePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoBrowseActivity extends BaseConnectableActivity<PhotoBrowse.View, PhotoBrowsePresenter>
        implements PhotoBrowse.View {

    private TextView mNameTv;
    private ImageView mDownloadIv;
    private ImageView mShareIv;
    private TextView mRefreshTv;
    private ZoomImageView mDisplayIv;
    private ConfirmDialog mDeleteConfirmDialog = null;
    private DownloadDialog mDownloadDialog = null;

    /**
     * Holds the position of the file being deleted. It is captured when the delete is confirmed so
     * that onActivityResult can report it after the system delete prompt, and onDeleteResult
     * overwrites it with the presenter's index.
     */
    private int mDeletePosition;
    /**
     * Holds the last file passed to showData, so that the refresh button can reload the same
     * photo.
     */
    private FileDetail mFileDetail;
    /**
     * Set when any download in this session succeeds and never cleared, so every result this
     * activity returns carries it.
     */
    private boolean downloadEvent = false;

    /**
     * Runs when the download dialog closes. Only an error-free close marks the current file as
     * present locally and swaps the download button for share; on error the buttons stay as they
     * were.
     */
    private DownloadDialog.OnDownloadDialogDismissListener onCompleteListener = new DownloadDialog.OnDownloadDialogDismissListener() {
        @Override
        public void onDismiss(boolean hasError) {
            if (!hasError) {
                //status: download success
                mPresenter.getCurrentFileInfo().setExistsInLocal(true);
                downloadEvent = true;
                mDownloadIv.setVisibility(View.GONE);
                mShareIv.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One debounced listener serves every toolbar control, dispatching on the view id.
     */
    private AntiShakeClickListener mClickListener = new AntiShakeClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.photo_browse_back:
                    // The back button leaves with delete_event false.
                    onResult(false, 0);
                    break;
                case R.id.photo_browse_download: {
                    // The dialog is built once and reused, and its dismiss listener is attached
                    // only at creation.
                    FileUtil.checkPermission(PhotoBrowseActivity.this);
                    if (mDownloadDialog == null) {
                        mDownloadDialog = new DownloadDialog(PhotoBrowseActivity.this);
                        mDownloadDialog.setOnDialogDismissListener(onCompleteListener);
                    }
                    FileDetail info = mPresenter.getCurrentFileInfo();
                    if (info == null) {
                        return;
                    }

                    // The target name gets "_tmp_<millis>" before every dot, because
                    // String.replace replaces each occurrence: at millis 1700, "IMG01.JPG" becomes
                    // "IMG01_tmp_1700.JPG" and "a.b.jpg" becomes "a_tmp_1700.b_tmp_1700.jpg".
                    // Downloads of the same name started at different milliseconds therefore get
                    // different paths.
                    Task task = XDownload.getInstance().buildTask(info.getName(), info.getUrl(),
                            FileConstant.PHOTO_MEDIA_DIR_PATH + File.separator + info.getName().replace(".", "_tmp_" + System.currentTimeMillis() + "."), null);
                    // When XDownload builds no task, no dialog is shown.
                    if (task == null) {
                        return;
                    }
                    List<DownloadTask> downloadTasks = new ArrayList<>();
                    // The dialog takes a list of tasks; here it gets a single one, paired with the
                    // size recorded in the FileDetail.
                    downloadTasks.add(new DownloadTask(task, info.getSize()));
                    mDownloadDialog.setData(downloadTasks);

                    mDownloadDialog.show();
                    break;
                }
                case R.id.photo_browse_share:
                    mPresenter.share(PhotoBrowseActivity.this, "");
                    break;
                case R.id.photo_browse_delete:
                    if (mDeleteConfirmDialog == null) {
                        mDeleteConfirmDialog = new ConfirmDialog(PhotoBrowseActivity.this);
                        mDeleteConfirmDialog.setTitle(R.string.dialog_confirm_message_delete);
                        // The confirm dialog is created once, but the lambda reads the presenter's
                        // position when confirm is pressed, so it deletes whichever photo is on
                        // screen after swiping.
                        mDeleteConfirmDialog.setOnConfirmListener(() -> {
                            // kept for the system delete prompt's answer in onActivityResult
                            mDeletePosition = mPresenter.getCurrentPosition();
                            mPresenter.deleteFile(PhotoBrowseActivity.this);
                        });
                    }
                    mDeleteConfirmDialog.show();
                    break;
                case R.id.photo_browse_refresh:
                    // Shows the loading indicator again and reloads the stored file through the
                    // same thumbnail-then-original path.
                    LoadingDialog.getInstance().show();
                    showPhoto(mFileDetail);
                    break;
            }
        }
    };

    private ZoomImageView.SlideListener mSlideListener = new ZoomImageView.SlideListener() {
        @Override
        public void right() {
            // Swipes move through the list only while the view reports mDragable. A right swipe
            // goes to the previous photo and a left swipe to the next one; a false return means
            // the end of the list was reached, which is shown as a toast.
            if (mDisplayIv.mDragable) {
                if (!mPresenter.showPrevious()) {
                    ToastUtil.show(getString(R.string.photo_browse_no_more_data));
                }
            }
        }

        @Override
        public void left() {
            if (mDisplayIv.mDragable) {
                if (!mPresenter.showNext()) {
                    ToastUtil.show(getString(R.string.photo_browse_no_more_data));
                }
            }
        }
    };


    @NonNull
    @Override
    protected PhotoBrowsePresenter createPresenter() {
        return new PhotoBrowsePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        // Views are looked up before initData hands the list to the presenter, since showData
        // writes to these fields.
        initViews();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The back and delete buttons are only wired here and never touched again, so they stay
        // locals.
        ImageView mBackIv = findViewById(R.id.photo_browse_back);
        mNameTv = findViewById(R.id.photo_browse_name);
        mDownloadIv = findViewById(R.id.photo_browse_download);
        mShareIv = findViewById(R.id.photo_browse_share);
        ImageView mDeleteIv = findViewById(R.id.photo_browse_delete);
        mRefreshTv = findViewById(R.id.photo_browse_refresh);
        mDisplayIv = findViewById(R.id.photo_browse_display);

        mBackIv.setOnClickListener(mClickListener);
        mDownloadIv.setOnClickListener(mClickListener);
        mShareIv.setOnClickListener(mClickListener);
        mDeleteIv.setOnClickListener(mClickListener);
        mRefreshTv.setOnClickListener(mClickListener);

        mDisplayIv.setSlideListener(mSlideListener);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // This is an unchecked cast of the serializable extra. The position defaults to 0 when
            // the extra is absent, and with no intent the presenter is never set up.
            List<FileDetail> fileList = (List<FileDetail>) intent.getSerializableExtra("file_list");
            int currentIndex = intent.getIntExtra("current_position", 0);
            mPresenter.setupData(currentIndex, fileList);
        }
    }


    @Override
    public void showData(FileDetail info) {
        mFileDetail = info;
        // The loading indicator shown here is dismissed by whichever Glide or ZoomImageView
        // callback ends the load.
        LoadingDialog.getInstance().show();

        mNameTv.setText(info.getName());
        // With the file on the device only, download is offered; when it is also local, or local
        // only, share replaces download. If neither flag is set, no branch runs and the buttons
        // keep the state left by the previous photo.
        if (info.isExistsInDevice() && !info.isExistsInLocal()) {
            mDownloadIv.setVisibility(View.VISIBLE);
            mShareIv.setVisibility(View.GONE);
        } else if (info.isExistsInDevice() && info.isExistsInLocal()) {
            mDownloadIv.setVisibility(View.GONE);
            mShareIv.setVisibility(View.VISIBLE);
        } else if (!info.isExistsInDevice() && info.isExistsInLocal()) {
            mDownloadIv.setVisibility(View.GONE);
            mShareIv.setVisibility(View.VISIBLE);
        }

        showPhoto(info);
    }

    private void showPhoto(FileDetail info) {
        // With no URL, nothing is loaded.
        if (TextUtils.isEmpty(info.getUrl())) {
            return;
        }

        if (!TextUtils.isEmpty(info.getThumbUrl())) {
            // The thumbnail is fetched as a bitmap and then discarded. Success or failure both
            // continue to loadOriginal, so the thumbnail request only comes before the full image.
            GlideApp.with(this).asBitmap().load(info.getThumbUrl()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    loadOriginal(info.getUrl());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    loadOriginal(info.getUrl());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    LoadingDialog.getInstance().cancel();
                }
            });
        } else {
            loadOriginal(info.getUrl());
        }
    }

    private void loadOriginal(String url) {
        // downloadOnly hands back a local File rather than a decoded image. Its path feeds both
        // the presenter's double-tap scale and the ZoomImageView source.
        GlideApp.with(this).downloadOnly().load(url).into(
                new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        float scale = mPresenter.getPhotoScale(PhotoBrowseActivity.this, resource.getAbsolutePath());
                        mDisplayIv.setDoubleTapZoomScale(scale);
                        mDisplayIv.setImage(ImageSource.uri(resource.getAbsolutePath()));
                        // Every callback, whether an error or a ready or loaded event, cancels the
                        // loading indicator, so it closes at the first event the view reports.
                        // Errors are only printed.
                        mDisplayIv.setOnImageEventListener(new ZoomImageView.OnImageEventListener() {
                            @Override
                            public void onPreviewLoadError(Exception e) {
                                e.printStackTrace();
                                LoadingDialog.getInstance().cancel();
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                e.printStackTrace();
                                LoadingDialog.getInstance().cancel();
                            }

                            @Override
                            public void onTileLoadError(Exception e) {
                                e.printStackTrace();
                                LoadingDialog.getInstance().cancel();
                            }

                            @Override
                            public void onPreviewReleased() {
                                LoadingDialog.getInstance().cancel();
                            }

                            @Override
                            public void onReady() {
                                LoadingDialog.getInstance().cancel();
                            }

                            @Override
                            public void onImageLoaded() {
                                LoadingDialog.getInstance().cancel();
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        LoadingDialog.getInstance().cancel();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LoadingDialog.getInstance().cancel();
                    }
                }
        );
    }

    @Override
    public void onDeleteResult(int index, boolean isDeleted) {
        // On success the activity leaves with delete_event true and the deleted index; on failure
        // it stays on the current photo after the toast.
        mDeletePosition = index;
        if (isDeleted) {
            ToastUtil.show(getString(R.string.delete_completed));
            onResult(true, index);
        } else {
            ToastUtil.show(getString(R.string.delete_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.t("CamViewer").d("onActivityResult requestCode: %s, resultCode: %s", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // This handles the answer to the system delete prompt. RESULT_OK passes the current file's
        // local path to FileUtil.scannerMediaFile and leaves with the position saved at confirm
        // time; any other answer re-runs the permission check.
        if (requestCode == XFileUtil.REQUEST_CODE_DELETE) {
            if (resultCode == Activity.RESULT_OK) {
                FileUtil.scannerMediaFile(this, new File(mPresenter.getCurrentFileInfo().getLocalPath()));
                ToastUtil.show(getString(R.string.delete_completed));
                onResult(true, mDeletePosition);
            } else {
                FileUtil.checkPermission(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back action also returns a result instead of just
        // finishing.
        onResult(false, 0);
    }

    /**
     * The result code is always RESULT_OK. The caller tells outcomes apart by the download_event,
     * delete_event and event_position extras.
     */
    private void onResult(boolean isDeleted, int index) {
        Intent intent = new Intent();
        intent.putExtra("download_event", downloadEvent);
        intent.putExtra("delete_event", isDeleted);
        intent.putExtra("event_position", index);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onWifiStateChanged(boolean connected) {
        super.onWifiStateChanged(connected);
        // Losing Wi-Fi closes the viewer only when the current file exists on the device; files
        // that are local only remain viewable.
        if (!connected) {
            FileDetail fileDetail = mPresenter.getCurrentFileInfo();
            if (fileDetail != null && fileDetail.isExistsInDevice()) {
                onResult(false, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download dialog that is still open, so it is not left attached to a destroyed
        // activity.
        if (mDownloadDialog != null) {
            mDownloadDialog.cancel();
        }
    }
}

/*
 * Shows the photos or videos of one data source (local lists or a remote device) in a two-column
 * grid that a presenter fills through updateFileList. onCreate reads the source and type from the
 * arguments. onCreateView then builds the grid, attaches the adapter and registers the result
 * launchers. Local lists reload on every onStart; the device list loads automatically only on the
 * first onResume and otherwise on pull-to-refresh or on certain messages. Coordination with other
 * screens runs through the shared FileMessageLiveData singleton: updateAdapter reacts to numbered
 * messages for its own source and type and answers with numbered messages. Tapping an item opens
 * the photo browser or video playback, and their results patch the adapter.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.FileListAdapter;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DisplayType;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.common.entity.PhotoBrowseInput;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.view.CustomRecyclerView;
import com.pelveren.lercenker.main.contract.FileManager;
import com.pelveren.lercenker.main.contract.PhotoBrowseResultContract;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;
import com.pelveren.lercenker.main.model.GlideApp;
import com.pelveren.lercenker.main.presenter.FileManagerPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理（适用于本地文件和远程文件）
 */
public class FileManagerFragment extends BaseMVPFragment<FileManager.View, FileManagerPresenter>
        implements FileManager.View, SwipeRefreshLayout.OnRefreshListener, FileListAdapter.OnItemClickListener,
        FileListAdapter.OnAdapterSelectAllListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate, so the source and type survive
     * the fragment being re-created.
     */
    private static final String ARG_DATA_SOURCE = "data_source";
    private static final String ARG_FILE_TYPE = "file_type";

    private SwipeRefreshLayout mSwipeLayout;
    private CustomRecyclerView customRecyclerView;

    private FileListAdapter mFileListAdapter;
    /**
     * Cleared on the first onResume so the device list is loaded automatically only once per
     * instance.
     */
    private boolean isFirst = true;

    //区分本地和远程的标志：0是本地相册，1是本地视频，2是远程文件
    private int mDataSource;
    //区分相册和视频的标志：0是相册，1是视频
    private int mFileType;

    /**
     * Created in registerForActivityResult; their callbacks update the adapter when the browse or
     * playback screen returns.
     */
    private ActivityResultLauncher<PhotoBrowseInput> mPhotoBrowseLauncher;
    private ActivityResultLauncher<VideoPlaybackInput> mVideoPlayLauncher;

    private View mContentView;

    /**
     * dataSource is 0 or 1 for local lists and 2 for remote files; fileType is 0 for photos and 1
     * for videos.
     */
    static FileManagerFragment newInstance(int dataSource, int fileType) {
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_SOURCE, dataSource);
        args.putInt(ARG_FILE_TYPE, fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    protected FileManagerPresenter createPresenter() {
        return new FileManagerPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the recycler view that setData attaches the adapter to.
        mContentView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        initView();
        setData();
        registerForActivityResult();
        return mContentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their default 0.
        if (getArguments() != null) {
            mDataSource = getArguments().getInt(ARG_DATA_SOURCE);
            mFileType = getArguments().getInt(ARG_FILE_TYPE);
        }
    }

    private void registerForActivityResult() {
        // A photo-browse download result redraws the whole list, while the video callback below
        // redraws only the returned position.
        mPhotoBrowseLauncher = registerForActivityResult(new PhotoBrowseResultContract(), result -> {
            if (result != null) {
                if (result.isDeleteEvent()) {//删除了某一项
                    mFileListAdapter.notifyDataDeleted(result.getPosition());
                } else if (result.isDownloadEvent()) {//只是下载状态更新
                    mFileListAdapter.notifyDataSetChanged();
                }
            }
        });

        mVideoPlayLauncher = registerForActivityResult(new VideoPlaybackResultContract(), result -> {
            if (result != null) {
                if (result.isDeleteEvent()) {//删除了某一项
                    mFileListAdapter.notifyDataDeleted(result.getPosition());
                } else if (result.isDownloadEvent()) {//下载了某一项
                    mFileListAdapter.notifyItemChanged(result.getPosition());
                }
            }
        });
    }

    private void initView() {
        mSwipeLayout = mContentView.findViewById(R.id.swiper_refresh_layout);
        mSwipeLayout.setOnRefreshListener(this);
        customRecyclerView = mContentView.findViewById(R.id.recycler_file_list);
        // Data rows take one of the two columns; any other view type, or a position past the
        // adapter's count, spans both. Example: a non-data row at 0 gets span 2 and the data rows
        // after it share rows two by two.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < mFileListAdapter.getItemCount()) {
                    return (mFileListAdapter.getItemViewType(position) == FileListAdapter.VIEW_TYPE_DATA) ? 1 : 2;
                } else {
                    return 2;
                }
            }
        });
        customRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void setData() {
        mFileListAdapter = new FileListAdapter(getContext());
        customRecyclerView.setAdapter(mFileListAdapter);
        // Glide requests are paused while the list is dragged or flinging and resumed once
        // scrolling stops; onScrolled only forwards to super.
        customRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(getContext()).resumeRequests();
                } else {
                    GlideApp.with(getContext()).pauseRequests();
                }
            }
        });
    }

    private void loadFile() {
        // Both local sources go to loadLocalFile and the device source to loadFiles; any other
        // value loads nothing.
        switch (mDataSource) {
            case DataSource.LOCAL_NORMAL:
            case DataSource.LOCAL_PROCESSED:
                mPresenter.loadLocalFile(mFileType);
                break;
            case DataSource.DEVICE:
                mPresenter.loadFiles(mFileType);
                break;
        }
    }

    @Override
    public void notifyLoadingStateChanged(boolean state) {
        if (state) {
            LoadingDialog.getInstance().show();
        } else {
            LoadingDialog.getInstance().cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer lives from onStart to onStop, so messages are handled only while the
        // fragment is started; local lists also reload on each start.
        mPresenter.observeFileState(this);
        switch (mDataSource) {
            case DataSource.LOCAL_NORMAL:
            case DataSource.LOCAL_PROCESSED:
                loadFile();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.removeFileStateObserver(this);
    }

    @Override
    public void updateAdapter(FileMessage fileMessage) {
        // The LiveData is shared by every instance, so each one handles only messages whose source
        // and type match its own.
        if (mDataSource != fileMessage.getDataSource() || mFileType != fileMessage.getFileType()) {
            return;
        }

        FileMessage message;
        switch (fileMessage.getMessageType()) {
            // Types 1, 2 and 11 are answered with type 6 carrying the adapter's currently marked
            // items.
            case 1:
            case 2:
            case 11:
                message = new FileMessage(mFileType, mDataSource, 6, mFileListAdapter.getMarkedItemList());
                FileMessageLiveData.getInstance().sendMessage(message);
                break;
            case 3:
                // Type 3 toggles selection mode. With an item count other than 1, the mode follows
                // the message value, refresh is disabled while selecting, and the reply is 9 with
                // false. With exactly one item, selection is turned off, refresh re-enabled, and
                // the reply is 9 with true.
                if (mFileListAdapter.getItemCount() != 1) {
                    message = new FileMessage(mFileType, mDataSource, 9, false);
                    //需要选中的时候禁止刷新
                    mSwipeLayout.setEnabled(!fileMessage.isValue());
                    mFileListAdapter.setMode(fileMessage.isValue());
                } else {
                    message = new FileMessage(mFileType, mDataSource, 9, true);
                    mSwipeLayout.setEnabled(true);//恢复刷新
                    mFileListAdapter.setMode(false);
                }
                FileMessageLiveData.getInstance().sendMessage(message);
                break;
            case 4:
                // Type 4 checks or unchecks every item according to the message value.
                mFileListAdapter.setItemAllChecked(fileMessage.isValue());
                break;
            case 7:
                // Type 7: the marked paths must be read before deleteCheckedData removes them.
                // They are passed to the media scanner only when the value is true and the list is
                // local. The reply is type 8, and a false value reloads the whole list.
                if (fileMessage.isValue() && mDataSource != DataSource.DEVICE) {
                    List<FileBusinessEntity> list = mFileListAdapter.getMarkedItemList();
                    Object[] objects = new Object[list.size()];
                    for (int i = 0; i < objects.length; i++) {
                        objects[i] = list.get(i).getFPath();
                    }
                    FileUtil.scannerMediaFile(getContext(), objects);
                }
                mFileListAdapter.deleteCheckedData(fileMessage.isValue());
                message = new FileMessage(mFileType, mDataSource, 8);
                FileMessageLiveData.getInstance().sendMessage(message);
                if (!fileMessage.isValue()) {
                    completeReloadFile(fileMessage);
                }
                break;
            case 12:
            case 13:
                // 13: a card was inserted while browsing
                completeReloadFile(fileMessage);
                break;
            case 14:
                // Type 14 resets the shared card type to -1 before reloading.
                FileUtil.mCurrentMemoryCardType = -1;
                completeReloadFile(fileMessage);
                break;
        }
    }

    private void completeReloadFile(FileMessage fileMessage) {
        FileUtil.releaseDeviceFileListCache();//释放本地缓存，丢弃旧的文件列表数据

        // Showing an empty list first makes the old rows disappear while loadFile runs.
        ArrayList<FileBusinessEntity> list = new ArrayList<>();
        mFileListAdapter.setData(list);
        mFileListAdapter.notifyDataSetChanged();

        loadFile();
    }

    @Override
    public void onRefresh() {
        //关闭显示正在刷新的动画
        mSwipeLayout.setRefreshing(false);
        // Only the device list drops the FileUtil cache; local lists are simply reloaded.
        if (mDataSource == DataSource.DEVICE) {
            FileUtil.releaseDeviceFileListCache();//释放本地缓存，丢弃旧的文件列表数据
        }
        loadFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later device loads come only from refresh or from messages 7, 12, 13 and 14; local lists
        // load in onStart instead.
        if (isFirst) {
            if (mDataSource == DataSource.DEVICE) {
                loadFile();
            }
            isFirst = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateFileList(List<FileBusinessEntity> fileList) {
        // A null list leaves the current data shown; the listeners are re-attached with every new
        // list.
        if (fileList == null) {
            return;
        }

        mFileListAdapter.setData(fileList);
        mFileListAdapter.setOnItemClickListener(this);
        mFileListAdapter.setOnAdapterSelectStatusListener(this);
        mFileListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, FileBusinessEntity entity) {
        // Photos open the browser with the whole list, and the three video kinds open playback
        // with just this entity; other types do nothing.
        switch (entity.getFileType()) {
            case FileType.PHOTO:
                goPhotoBrowse(position);
                break;
            case FileType.VIDEO:
            case FileType.EVIDEO:
            case FileType.CUT:
                goVideoPlayback(position, entity);
                break;
        }
    }

    private void goPhotoBrowse(int position) {
        if (mFileListAdapter.getData().isEmpty()) {
            return;
        }

        List<FileDetail> fileDetails = new ArrayList<>();
        List<FileBusinessEntity> entities = mFileListAdapter.getData();
        // Non-data rows get null so that indexes in fileDetails match adapter positions. Example:
        // a header at 0 and a photo at 1 give [null, detail], and position 1 still points at the
        // photo.
        for (FileBusinessEntity entity : entities) {
            if (entity.getDisplayType() != DisplayType.DATA) {
                fileDetails.add(null);
            } else {
                FileDetail detail = getFileDetail(entity);
                fileDetails.add(detail);
            }
        }

        PhotoBrowseInput input = new PhotoBrowseInput(position, fileDetails);
        mPhotoBrowseLauncher.launch(input);
    }

    /**
     * 远程文件若已下载到本地，则优先使用本地文件路径
     */
    private FileDetail getFileDetail(FileBusinessEntity entity) {
        // Non-device entities keep these defaults: url as both paths, not remote, local, no extra.
        String extra = null;
        String localPath = entity.getUrl();
        String path = localPath;
        boolean isRemote = false;
        boolean isLocalFile = true;
        boolean isGpsLrv = false;
        if (entity.getDataSource() == DataSource.DEVICE) {
            isRemote = true;
            extra = entity.getExtra();
            localPath = null;
            // A device file's downloaded copy is expected under a directory picked by type and
            // named after the entity; EVIDEO shares the video directory but sets isGpsLrv. Unknown
            // types leave localPath null.
            switch (entity.getFileType()) {
                case FileType.PHOTO:
                    localPath = FileConstant.PHOTO_MEDIA_DIR_PATH + File.separator + entity.getName();
                    break;
                case FileType.VIDEO:
                    localPath = FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + entity.getName();
                    break;
                case FileType.EVIDEO:
                    localPath = FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + entity.getName();
                    isGpsLrv = true;
                    break;
                case FileType.CUT:
                    localPath = FileConstant.CUT_MEDIA_DIR_PATH + File.separator + entity.getName();
                    break;
            }
            File file = null;
            if (!TextUtils.isEmpty(localPath)) {
                file = new File(localPath);
            }

            // If the copy exists, both paths point to it. Otherwise path falls back to the remote
            // url while localPath keeps the expected location. Example: an undownloaded photo
            // a.jpg gives localPath PHOTO_MEDIA_DIR_PATH/a.jpg and path equal to the url, with
            // isLocalFile false.
            if (file != null && file.exists()) {
                localPath = file.getPath();
                path = localPath;
            } else {
                path = entity.getUrl();
                isLocalFile = false;
            }
        }

        return new FileDetail(entity.getName(), isRemote, extra, isLocalFile, localPath, path, entity.getThumbUrl(), isGpsLrv, entity.getSize(), entity.getDataSource(), entity.getTime());
    }

    private void goVideoPlayback(int position, FileBusinessEntity entity) {
        VideoPlaybackInput input = new VideoPlaybackInput(position, getFileDetail(entity));
        mVideoPlayLauncher.launch(input);
    }

    @Override
    public void onSelectAll(boolean isSelectAll) {
        // Reports the adapter's select-all state to other screens as message type 5.
        FileMessage fileMessage = new FileMessage(mFileType, mDataSource, 5, isSelectAll);
        FileMessageLiveData.getInstance().sendMessage(fileMessage);
    }
}

/*
 * Feeds a RecyclerView with a flat list of file entities that mixes date header rows and file
 * rows, and keeps an edit mode in which file rows can be checked for deletion. setData and every
 * deletion run updatePositionList, which first prunes headers that have no file row after them and
 * then records the indexes of file rows. getItemViewType and the select-all logic both rely on
 * that index list. Selection lives in two shared structures, checkMap keyed by adapter position
 * and mMarkedDataCache holding the chosen entities. Both are cleared after a deletion and whenever
 * a file row is bound outside edit mode. Removals are also applied to the list returned by
 * FileUtil.getDeviceFileListCache when it is not null.
 */
package com.pelveren.lercenker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DisplayType;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.main.model.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ToastUtil;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns each entity's getDisplayType() unchanged, so DisplayType.HEADER and
     * DATA must equal 0 and 1 for onCreateViewHolder to pick the header and file layouts.
     */
    public static final int VIEW_TYPE_DATE_HEADER = 0;
    public static final int VIEW_TYPE_DATA = 1;
    public static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;

    private List<FileBusinessEntity> mData = new ArrayList<>();

    /**
     * Check state per adapter position, where a missing entry counts as unchecked; because keys
     * are positions rather than entities, every removal clears the map along with the cache.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

    /**
     * Entities currently checked, in the order they were checked; getMarkedItemList hands out this
     * same list and deleteCheckedData removes its members from mData.
     */
    private List<FileBusinessEntity> mMarkedDataCache = new ArrayList<>();

    /**
     * Indexes into mData of DATA rows only, rebuilt by updatePositionList; its size is the number
     * of selectable rows used for the select-all comparison.
     */
    private List<Integer> mDataPositionList = new ArrayList<>();

    private boolean mEditing = false;

    private OnItemClickListener mOnItemClickListener;
    private OnAdapterSelectAllListener mOnAdapterSelectAllListener = null;

    public interface OnItemClickListener {
        void onItemClick(int position, FileBusinessEntity businessEntity);
    }

    public interface OnAdapterSelectAllListener {
        void onSelectAll(boolean isSelectAll);
    }

    public FileListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * On success each marked entity is removed from mData and from the device file cache, then
     * reindexing drops any date header left with no files, the selection is cleared and the view
     * refreshed. On failure only a toast is shown and the selection stays. With nothing marked it
     * returns without a toast.
     */
    private void deleteCheckedDataInternal(boolean isSuccess) {
        if (mMarkedDataCache.size() == 0) {
            return;
        }

        if (isSuccess) {
            for (int i = 0; i < mMarkedDataCache.size(); ++i) {
                mData.remove(mMarkedDataCache.get(i));
                List<FileBusinessEntity> cacheList = FileUtil.getDeviceFileListCache();
                if (null != cacheList) {
                    cacheList.remove(mMarkedDataCache.get(i));
                }
            }
            updatePositionList(mData);
            mMarkedDataCache.clear();
            checkMap.clear();

            notifyDataSetChanged();

            ToastUtil.show(mContext.getString(R.string.delete_completed));
        } else {
            ToastUtil.show(mContext.getString(R.string.delete_failed));
        }
    }

    /**
     * Rebuilds the selection from scratch over every file row. Example: rows [H, D, H, D] give
     * positions 1 and 3, so checking all puts true at keys 1 and 3 and both entities into the
     * cache; unchecking stores false at those keys and leaves the cache empty, since it was
     * cleared first.
     */
    private void onAllCheckedChangeInternal(boolean isAllChecked) {
        mMarkedDataCache.clear();
        checkMap.clear();

        for (int position : mDataPositionList) {
            checkMap.put(position, isAllChecked);
            if (isAllChecked) {
                mMarkedDataCache.add(mData.get(position));
            } else {
                mMarkedDataCache.remove(mData.get(position));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Same-mode calls return early so no refresh is issued.
     */
    private void onModeChangeInternal(boolean isEditMode) {
        if (isEditMode == mEditing) {
            return;
        }

        mEditing = isEditMode;

        notifyDataSetChanged();
    }

    // Drops date headers that have no data item after them
    private void removeHeaderData(List<FileBusinessEntity> businessList) {
        // i is stepped back after a removal so the element that shifts into slot i is examined
        // too. Example: [H, D, H, H, D, H] loses the header at index 2 (followed by a header) and
        // the trailing one, giving [H, D, H, D]; a list of headers only ends up empty.
        for (int i = 0; i < businessList.size(); ++i) {
            if (businessList.get(i).getDisplayType() == DisplayType.HEADER) {
                if (((i + 1) == businessList.size())
                        || (businessList.get(i + 1).getDisplayType() == DisplayType.HEADER)) {
                    businessList.remove(businessList.get(i));
                    i--;
                }
            }
        }
    }

    /**
     * Prunes the given list in place before indexing; after setData that is the caller's own list.
     * Example: [H, D, H, D] yields positions [1, 3].
     */
    private void updatePositionList(List<FileBusinessEntity> businessList) {
        removeHeaderData(businessList);
        mDataPositionList.clear();
        for (int i = 0; i < businessList.size(); ++i) {
            if (businessList.get(i).getDisplayType() == DisplayType.DATA) {
                mDataPositionList.add(i);
            }
        }
    }

    public void deleteCheckedData(boolean isSuccess) {
        deleteCheckedDataInternal(isSuccess);
    }

    public List<FileBusinessEntity> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row so the empty placeholder can be shown.
        if (mData == null || mData.size() == 0)
            return 1;
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no file rows, position 0, the single row getItemCount reports, maps to the empty
        // layout.
        if ((mDataPositionList == null) || (mDataPositionList.size() == 0)) {
            return VIEW_TYPE_EMPTY;
        }

        return mData.get(position).getDisplayType();
    }

    public List<FileBusinessEntity> getMarkedItemList() {
        return mMarkedDataCache;
    }

    public boolean getMode() {
        return mEditing;
    }

    /**
     * position must be a valid index into mData. The entity there is removed by equality from the
     * device cache and from mData, and the whole selection is dropped because checkMap keys may no
     * longer line up with rows.
     */
    public void notifyDataDeleted(int position) {
        List<FileBusinessEntity> cacheList = FileUtil.getDeviceFileListCache();
        if (null != cacheList) {
            cacheList.remove(mData.get(position));
        }
        mData.remove(mData.get(position));
        updatePositionList(mData);
        mMarkedDataCache.clear();
        checkMap.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (getItemViewType(position) == VIEW_TYPE_DATE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(mData.get(position).getDate());
        } else if (getItemViewType(position) == VIEW_TYPE_DATA) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;
            final FileBusinessEntity data = mData.get(position);
            // Any other file type leaves the type icon untouched.
            switch (data.getFileType()) {
                case FileType.PHOTO:
                    dataViewHolder.type.setImageResource(R.mipmap.ic_file_type_photo);
                    break;
                case FileType.VIDEO:
                case FileType.EVIDEO:
                case FileType.CUT:
                    dataViewHolder.type.setImageResource(R.mipmap.ic_file_type_video);
                    break;
            }

            if (!TextUtils.isEmpty(data.getTime())) {
                dataViewHolder.time.setText(FileUtil.formatDateTime(data.getTime()));
            } else {
                dataViewHolder.time.setText("");
            }

            // A non-empty size must be a decimal byte count, as Long.parseLong throws otherwise;
            // an empty size hides the field entirely.
            if (!TextUtils.isEmpty(data.getSize())) {
                String size = FileUtil.formatSize(Long.parseLong(data.getSize()));
                dataViewHolder.size.setVisibility(View.VISIBLE);
                dataViewHolder.size.setText(size);
            } else {
                dataViewHolder.size.setVisibility(View.GONE);
            }
            String urlStr;
            if (data.getDataSource() == DataSource.DEVICE) {
                urlStr = data.getThumbUrl();
                String filePath = FileUtil.getLocalFileUri(data);
                File file = new File(filePath);
                if (file.exists()) {
                    dataViewHolder.downloaded.setVisibility(View.VISIBLE);
                } else {
                    dataViewHolder.downloaded.setVisibility(View.GONE);
                }

            } else {
                urlStr = "file://" + FileUtil.getLocalFileUri(data);
            }

            // The Range-header request is used for VIDEO items whose URL contains the fixed host
            // string and for every EVIDEO item; it asks the server for only that byte span instead
            // of the whole file.
            if (urlStr != null && ((urlStr.contains("192.168.1.1") && data.getFileType() == FileType.VIDEO) || (data.getFileType() == FileType.EVIDEO))) {

                Headers headers = () -> {
                    Map<String, String> header = new HashMap<>();
                    header.put("Range", "bytes=512-20992");
                    return header;
                };
                GlideApp.with(mContext)
                        .load(new GlideUrl(urlStr, headers))
                        .placeholder(R.mipmap.img_file_list_placeholder)
                        .into(dataViewHolder.thumb);
            } else {
                GlideApp.with(mContext)
                        .load(urlStr)
                        .placeholder(R.mipmap.img_file_list_placeholder)
                        .into(dataViewHolder.thumb);
            }

            // Outside edit mode each bind of a file row clears both selection structures, so
            // switching edit mode off via setMode discards the selection as rows rebind.
            if (mEditing) {
                dataViewHolder.checkBox.setVisibility(View.VISIBLE);
                dataViewHolder.checkBox.setChecked(
                        checkMap.get(position) != null ? checkMap.get(position) : false);
            } else {
                dataViewHolder.checkBox.setVisibility(View.GONE);
                dataViewHolder.checkBox.setChecked(false);
                mMarkedDataCache.clear();
                checkMap.clear();
            }

            // The listener keeps the bound position and entity. In edit mode a tap flips that
            // entry, updates the cache, then reports select-all as true only when the marked count
            // equals the number of file rows: with 3 rows, a second marked row reports false and
            // the third true. Outside edit mode the tap goes to the item listener, if set.
            dataViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditing) {
                        checkMap.put(position, !(checkMap.get(position) != null && checkMap.get(position)));
                        dataViewHolder.checkBox.setChecked(checkMap.get(position));
                        if (checkMap.get(position)) {
                            mMarkedDataCache.add(data);
                        } else {
                            mMarkedDataCache.remove(data);
                        }

                        if (mMarkedDataCache.size() != mDataPositionList.size()) {
                            if (mOnAdapterSelectAllListener != null) {
                                mOnAdapterSelectAllListener.onSelectAll(false);
                            }
                        } else {
                            if (mOnAdapterSelectAllListener != null) {
                                mOnAdapterSelectAllListener.onSelectAll(true);
                            }
                        }
                    } else if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(position, data);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than header or data inflates the empty placeholder.
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            View headerView = LayoutInflater.from(mContext)
                    .inflate(R.layout.file_recycler_item_header, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == VIEW_TYPE_DATA) {
            View dataView = LayoutInflater.from(mContext)
                    .inflate(R.layout.file_recycler_item_data, parent, false);
            viewHolder = new DataViewHolder(dataView);
        } else {
            View emptyView = LayoutInflater.from(mContext)
                    .inflate(R.layout.file_recycler_item_empty, parent, false);
            viewHolder = new EmptyViewHolder(emptyView);
        }
        return viewHolder;
    }

    /**
     * Keeps a reference to the given list and reindexes it, but does not refresh the view itself.
     */
    public void setData(List<FileBusinessEntity> data) {
        this.mData = data;
        updatePositionList(mData);
    }

    public boolean selectAll() {
        return false;
    }

    /**
     * Does not call the select-all listener; only row taps do.
     */
    public void setItemAllChecked(boolean isAllChecked) {
        onAllCheckedChangeInternal(isAllChecked);
    }

    public void setMode(boolean isEditMode) {
        onModeChangeInternal(isEditMode);
    }

    public void setOnAdapterSelectStatusListener(OnAdapterSelectAllListener listener) {
        mOnAdapterSelectAllListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_filelist_headeritem_title);
        }
    }

    static class DataViewHolder extends RecyclerView.ViewHolder {
        CardView container;
        AppCompatImageView thumb;
        AppCompatImageView type;
        AppCompatCheckBox checkBox;
        AppCompatTextView time;
        AppCompatTextView size;
        AppCompatImageView downloaded;

        DataViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cardview_filelist_dataitem_container);
            thumb = itemView.findViewById(R.id.iv_filelist_dataitem_thumb);
            type = itemView.findViewById(R.id.iv_filelist_dataitem_type);
            checkBox = itemView.findViewById(R.id.cb_filelist_dataitem_check);
            time = itemView.findViewById(R.id.tv_filelist_dataitem_time);
            size = itemView.findViewById(R.id.tv_filelist_dataitem_size);
            downloaded = itemView.findViewById(R.id.iv_downloaded);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

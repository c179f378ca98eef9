/*
 * Singleton that turns file lists into display rows grouped by date and type, builds download
 * tasks, scans local folders, deletes local files and converts device LinkFile records. sortData
 * rebuilds the shared localCache, a date-descending map of type-descending lists.
 * getDeviceFileList and getFileList each call it first, then flatten it into one header row per
 * date followed by that date's files, newest first. Temp names made by getDownloadTaskList contain
 * _tmp_, and sortData deletes such files from disk instead of listing them.
 */
package com.pelveren.lercenker.main.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.common.util.DateUtil;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.open.link.LinkFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 文件管理类
 */
public class FileModel {
    /**
     * Keyed by date string in reverse string order, then by file type in descending order. It is
     * rebuilt on every list call, so it holds only the last list passed in.
     */
    private Map<String, Map<Integer, List<FileBusinessEntity>>> localCache;

    private static volatile FileModel mInstance;

    private FileModel() {
        // Reverse comparator: dates compare as strings, so a fixed-width date format puts the
        // newest date first.
        localCache = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
    }

    public static FileModel getInstance() {
        if (mInstance == null) {
            synchronized (FileModel.class) {
                if (mInstance == null) {
                    mInstance = new FileModel();
                }
            }
        }
        return mInstance;
    }

    /**
     * 解析并分类 获取相机回复的文件列表
     *
     * @param mFileList 原始文件列表
     */
    private void sortData(List<FileBusinessEntity> mFileList) {
        // Clearing first keeps entries from a previous list out of this grouping; a null or empty
        // list leaves the cache empty.
        localCache.clear();
        if (mFileList != null && !mFileList.isEmpty()) {
            for (FileBusinessEntity item : mFileList) {
                String date = item.getDate();
                if (TextUtils.isEmpty(date)) {
                    // Entries without a date are dropped, since there is no group to put them
                    // under.
                    continue;
                }
                // Names made by getDownloadTaskList, such as IMG1.JPG becoming IMG1_tmp_123.JPG,
                // mark an unfinished download. The file is deleted from disk and never listed.
                if (item.getName().contains("_tmp_")) {
                    // 加载列表时删除下载产生的tmp文件
                    String uri = FileUtil.getLocalFileUri(item);
                    Logger.t("Lercenker").d("download tmp file path: %s", uri);
                    if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
                        boolean result = new File(uri).delete();
                        Logger.t("Lercenker").d("delete download tmp file: %s", result);
                    }
                } else {
                    if (localCache.containsKey(date)) {
                        Map<Integer, List<FileBusinessEntity>> map = localCache.get(date);
                        // Values are never stored as null, so this check always passes once the
                        // date key exists.
                        if (map != null) {
                            if (map.containsKey(item.getFileType())) {
                                map.get(item.getFileType()).add(item);
                            } else {
                                List<FileBusinessEntity> list = new ArrayList<>();
                                list.add(item);
                                map.put(item.getFileType(), list);
                            }
                        }
                    } else {
                        List<FileBusinessEntity> list = new ArrayList<>();
                        // The per-date map orders types by descending int value. The o2 - o1
                        // comparator does this correctly only while the type ids are small enough
                        // not to overflow.
                        Map<Integer, List<FileBusinessEntity>> entityList = new TreeMap<>((o1, o2) -> o2 - o1);
                        list.add(item);
                        entityList.put(item.getFileType(), list);
                        localCache.put(date, entityList);
                    }
                }
            }
        }
    }

    /**
     * 批量删除本地文件
     *
     * @param mContext
     * @param mSelectList
     * @return true when the files are gone now; false when nothing is reported now (the system
     * delete prompt answers later through onActivityResult 110)
     */
    public boolean deleteLocalFile(Context mContext, int fileType, List<FileBusinessEntity> mSelectList) {
        // A null or empty selection deletes nothing and reports true.
        if (mSelectList != null && !mSelectList.isEmpty()) {
            List<Object> uri = new ArrayList<>();
            for (FileBusinessEntity mFileEntity : mSelectList) {
                if (mFileEntity != null && mFileEntity.getFileType() == fileType) {
                    // For each file the array gets the URI from getLocalFileUri and, when it
                    // exists, the formatted path of the renamed copy, so there can be up to two
                    // entries per file.
                    uri.add(FileUtil.getLocalFileUri(mFileEntity));
                    String path = FileUtil.getFormatAbsolutePath(FileUtil.replaceFileName(mFileEntity.getName()));
                    if (path != null) {
                        // The converted copy goes in the same delete, so one system prompt asks
                        // for all.
                        uri.add(path);
                    }
                } else {
                    // an entry of another type is left out; the rest are still deleted
                    continue;
                }
            }
            // mContext must be an Activity, or this cast throws ClassCastException; the value
            // XFileUtil.delete returns is passed straight back.
            return XFileUtil.delete((Activity) mContext, uri.toArray());
        }
        return true;
    }

    /**
     * 获取文件列表数据
     *
     * @param list  文件列表数据
     * @return 展示列表数据
     */
    public List<FileBusinessEntity> getDeviceFileList(List<FileBusinessEntity> list) {
        //转换列表
        sortData(list);
        // Row order: for each date, newest first, one HEADER row with the date, then every type's
        // files in descending type order, each list sorted newest first.
        List<FileBusinessEntity> dataList = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, List<FileBusinessEntity>>> item : localCache.entrySet()) {
            dataList.add(new FileBusinessEntity(FileBusinessEntity.DisplayType.HEADER, item.getKey()));
            for (Map.Entry<Integer, List<FileBusinessEntity>> subItem : item.getValue().entrySet()) {
                List<FileBusinessEntity> fileList = subItem.getValue();
                // Sorts the cached list in place by time string, descending. With a fixed-width
                // time such as yyyy/MM/dd HH:mm:ss, string order equals time order.
                Collections.sort(fileList, (entity, entity1) -> {
                    return entity1.getTime().compareTo(entity.getTime());
                });
                dataList.addAll(fileList);
            }
        }
        return dataList;
    }

    /**
     * 获取下载的实体类
     *
     * @param mList fileEntity
     */
    public List<DownloadTask> getDownloadTaskList(List<FileBusinessEntity> mList) {
        List<DownloadTask> result = new ArrayList<>();
        // mList must not be null; null entries inside it are skipped.
        for (FileBusinessEntity f : mList) {
            if (f == null) {
                continue;
            }
            String filePath;
            String tempPath;
            // 判断文件是视频文件还是图片文件
            if (f.getFileType() == FileBusinessEntity.FileType.PHOTO) {
                // Photos go to the photo folder; every other type, including CUT, goes to the
                // video folder.
                filePath = FileConstant.PHOTO_MEDIA_DIR_PATH + File.separator + f.getName();
                // String.replace swaps every dot, so a name with two dots gets the marker twice.
                // The millisecond stamp makes each call's temp path different.
                tempPath = FileConstant.PHOTO_MEDIA_DIR_PATH + File.separator + f.getName().replace(".", "_tmp_" + System.currentTimeMillis() + ".");
            } else {
                filePath = FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + f.getName();
                tempPath = FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + f.getName().replace(".", "_tmp_" + System.currentTimeMillis() + ".");
            }
            File localFile = new File(filePath);
            // A file already saved under its final name gets no task, so the result can be shorter
            // than the input, or empty.
            if (!localFile.exists()) {
                // Downloads are written to the temp path; a null task from buildTask is skipped.
                Task mTask = XDownload.getInstance().buildTask(f.getName(), f.getUrl(), tempPath, null);
                if (mTask != null) {
                    result.add(new DownloadTask(mTask, f.getSize()));
                }
            }
        }
        return result;
    }

    /**
     * 获取文件列表数据
     *
     * @param mType 消息类型
     * @param list  文件列表数据
     * @return 展示列表数据
     */
    public List<FileBusinessEntity> getFileList(int mType, List<FileBusinessEntity> list) {
        //转换列表
        sortData(list);
        List<FileBusinessEntity> dataList = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, List<FileBusinessEntity>>> item : localCache.entrySet()) {
            // Integer.MAX_VALUE means all types. For any other value, a date without that type
            // gets no header, so no empty groups appear.
            if (mType != Integer.MAX_VALUE && !item.getValue().containsKey(mType)) {
                // 判断类型是否是全部 或者列表内含有对应的类型
                continue;
            }
            dataList.add(new FileBusinessEntity(FileBusinessEntity.DisplayType.HEADER, item.getKey()));
            for (Map.Entry<Integer, List<FileBusinessEntity>> subItem : item.getValue().entrySet()) {
                // The Integer key is unboxed for an int comparison, so the identity of boxed
                // values does not matter.
                if (mType != Integer.MAX_VALUE && subItem.getKey() != mType) {
                    continue;
                }
                List<FileBusinessEntity> fileList = subItem.getValue();
                Collections.sort(fileList, (entity, entity1) -> {
                    return entity1.getTime().compareTo(entity.getTime());
                });
                dataList.addAll(fileList);
            }
        }
        return dataList;
    }

    /**
     * 获取手机本地的文件List
     *
     * @param dir
     * @param observer
     */
    public void getFileListByDir(String dir, DisposableObserver<List<FileBusinessEntity>> observer) {
        // Runs the directory scan on an IO thread and delivers the list to observer on the main
        // thread.
        Observable.just(dir).onTerminateDetach()
                .map(s -> {
                    List<FileBusinessEntity> fileList = new ArrayList<>();
                    File baseFile = new File(s);
                    File[] files = baseFile.listFiles();
                    int fileType;
                    int kind;
                    // A missing or unreadable dir makes listFiles return null, which yields an
                    // empty list rather than an error.
                    if (files != null && files.length != 0) {
                        for (File file : files) {
                            // Only three fixed sub-folder names are read, and each one sets the
                            // data source and file type for every file inside it. Any other entry
                            // in dir is skipped.
                            if ("MASIGO VIEWER_Photo".equals(file.getName())) {
                                kind = FileBusinessEntity.DataSource.LOCAL_NORMAL;
                                fileType = FileBusinessEntity.FileType.PHOTO;
                            } else if ("MASIGO VIEWER_Video".equals(file.getName())) {
                                kind = FileBusinessEntity.DataSource.LOCAL_NORMAL;
                                fileType = FileBusinessEntity.FileType.VIDEO;
                            } else if ("MASIGO VIEWER_Cut".equals(file.getName())) {
                                kind = FileBusinessEntity.DataSource.LOCAL_PROCESSED;
                                fileType = FileBusinessEntity.FileType.CUT;
                            } else {
                                continue;
                            }
                            File[] subFiles = file.listFiles();
                            if (subFiles != null && subFiles.length != 0) {
                                for (File localFile : subFiles) {
                                    // Names containing hwbk, and hidden names starting with a dot,
                                    // are left out.
                                    if (localFile.getName().contains("hwbk") || localFile.getName().startsWith(".")) {
                                        continue;
                                    }
                                    FileBusinessEntity entity = new FileBusinessEntity(kind, FileBusinessEntity.DisplayType.DATA);
                                    entity.setFileType(fileType);
                                    entity.setName(localFile.getName());
                                    entity.setFPath(localFile.getAbsolutePath());
                                    entity.setSize(String.valueOf(localFile.length()));
                                    // The time comes from the last-modified stamp and the date is
                                    // derived from that time string, so files are grouped and
                                    // sorted by modification time.
                                    entity.setTime(FileUtil.formatTime(localFile.lastModified()));
                                    entity.setDate(FileUtil.formatDate(entity.getTime()));
                                    entity.setUrl(localFile.getPath());
                                    fileList.add(entity);
                                }
                            }
                        }
                    }

                    return fileList;
                }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) observer.onError(new LinkSdkException(-1));
                }).subscribe(observer);
    }

    public List<FileBusinessEntity> switchFileBusinessEntities(List<LinkFile> newFileInfoLists, int directoryId) {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (newFileInfoLists == null || newFileInfoLists.isEmpty()) {
            return null;
        }
        List<FileBusinessEntity> fileInfoLists = new ArrayList<>();
        for (LinkFile v : newFileInfoLists) {
            long size = v.getSize();
            String fileName = v.getName();
            // Entries with size zero or less are logged and dropped.
            if (size > 0) {
                FileBusinessEntity entity = new FileBusinessEntity(FileBusinessEntity.DataSource.DEVICE, FileBusinessEntity.DisplayType.DATA);
                entity.setName(fileName);
                // fPath takes the download URL and url takes the display URL; getDownloadTaskList
                // builds its tasks from getUrl.
                entity.setFPath(v.getDownloadUrl());
                entity.setUrl(v.getShowUrl());
                entity.setThumbUrl(v.getThumbUrl());
                entity.setSize(String.valueOf(v.getSize()));
                entity.setTime(DateUtil.formatTime(v.getTimestamp(), "yyyy/MM/dd HH:mm:ss"));
                // The directory id becomes the file type, which getFileList later filters and
                // groups on.
                entity.setFileType(directoryId);
                entity.setExtra(v.getExtra());
                try {
                    // If formatting the timestamp throws, the date is parsed from the file name
                    // instead.
                    entity.setDate(FileUtil.formatDate(DateUtil.formatTime(v.getTimestamp(), "yyyy/MM/dd HH:mm:ss")));
                } catch (Exception e) {
                    String date = FileUtil.parseDateFromFileName(v.getName());
                    entity.setDate(date);

                }
                fileInfoLists.add(entity);
            } else {
                Logger.t("Lercenker").d("file %s size is 0 kb", fileName);
            }
        }
        return fileInfoLists;
    }
}

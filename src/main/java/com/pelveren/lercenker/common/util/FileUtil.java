/*
 * File and media helpers for the app's photo, video and cut folders. getTotalCacheSize adds the
 * internal and external cache folders to the partial downloads found by getDownloadTmpFileList.
 * clearAllCache deletes those same downloads and folders. Date helpers reduce file names or
 * formatted times to a 14-digit yyyyMMddHHmmss string through parseDateTimeFromFileName before
 * reformatting it. A static device file list is shared through its setter, getter and release
 * method, while other methods map file types, names and folder names to storage paths and type
 * codes.
 */
package com.pelveren.lercenker.common.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 文件工具类
 */

public final class FileUtil {

    private static final String TAG = "Lercenker";

    public static int mCurrentMemoryCardType = -1;

    /**
     * These are doubles so that formatSize's divisions keep fractions; for example, 1536 / KB =
     * 1.5.
     */
    private static final double KB = 1024;
    private static final double MB = KB * KB;
    private static final double GB = KB * KB * KB;

    /**
     * Holds the very list the setter was given, not a copy. It is null before the first set and
     * after release.
     */
    private static List<FileBusinessEntity> mDeviceFileListCache;

    /**
     * 内部文件操作权限检测
     *
     * @param path sd卡路径
     */
    private static void checkFileOperation(String path) {
        try {
            //判断SD文件是否存在
            Logger.t(TAG).d("checkFileOperation: %s", path);
            // Probes write access by creating the parent folders and an empty file, then deleting
            // the file again. Results are only logged, and any exception is printed and swallowed,
            // so callers learn nothing.
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                boolean create = file.createNewFile();
                Logger.t(TAG).d("new File: %s", create);
            }
            //判读文件是否存在
            if (file.exists()) {
                boolean delete = file.delete();
                Logger.t(TAG).d("delete File: %s", delete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部文件操作权限检测
     */
    public static void checkPermission(FragmentActivity activity) {
        // From API 34 on, neither the permission request nor the write probes run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }

        XPermission.requestPermission(activity, new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

            }

            @Override
            public void onForwardToSettings(List<String> deniedList) {
            }

            @Override
            public void onExplainReason(List<String> deniedList) {

            }
        }, ManifestPermission.getStoragePermissions());

        // The probes run straight after the request call, not from its callback, whose three
        // handlers are empty.
        checkFileOperation(FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + "test.MP4");
        checkFileOperation(FileConstant.PHOTO_MEDIA_DIR_PATH + File.separator + "test.JPG");
    }

    public static boolean clearAllCache(Activity activity) {
        // 清除缓存下载下来的文档
        List<FileBusinessEntity> fileBusinessEntities = getDownloadTmpFileList();
        // Partial downloads come from the same scan that getTotalCacheSize uses to count them.
        String[] urls = new String[fileBusinessEntities.size()];
        for (int i = 0; i < urls.length; i++) {
            Logger.t(TAG).d("Url: %s", fileBusinessEntities.get(i).getUrl());
            urls[i] = fileBusinessEntities.get(i).getUrl();
        }
        XFileUtil.delete(activity, urls);
        // The external cache is deleted only when storage is mounted, and that result is ignored.
        // The return value comes from deleting the internal cache, and deleteDir removes the cache
        // folders themselves as well as their contents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtil.deleteDir(activity.getExternalCacheDir());
        }
        return FileUtil.deleteDir(activity.getCacheDir());
    }

    /**
     * 复制单个文件
     *
     * @param oldPath $String 原文件路径 如：c:/fqf.txt
     * @param newPath $String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean isSuccess = false;
        try {
            int byteRead = 0;
            // FileOutputStream creates or truncates newPath. The loop copies 1 KB chunks until
            // read returns no more bytes, and any exception, including a missing source, makes the
            // result false.
            try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                while ((byteRead = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteRead);
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * 复制整个文件夹内容
     *
     * @param oldPath 原文件路径 如：c:/fqf
     * @param newPath 复制后路径 如：f:/fqf/ff
     * @return boolean
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            File newDir = new File(newPath);
            // Target folders are created first. A null listing, as for a missing source folder,
            // ends with false.
            if (!newDir.exists() && !newDir.mkdirs()) { //如果文件夹不存在 则建立新文件夹
                Logger.t(TAG).d("copyFolder: cannot create directory.");
                return false;
            }
            File oldDir = new File(oldPath);
            String[] fileNames = oldDir.list();
            File oldFile;
            if (fileNames == null) {
                return false;
            }
            for (String s : fileNames) {
                if (oldPath.endsWith(File.separator)) {
                    oldFile = new File(oldPath + s);
                } else {
                    oldFile = new File(oldPath + File.separator + s);
                }
                // Each subfolder is copied recursively into a folder of the same name under
                // newPath.
                if (oldFile.isDirectory()) { //如果是子文件夹
                    copyFolder(oldPath + "/" + s, newPath + "/" + s);
                } else {
                    // The first entry that is missing, not a file or unreadable stops the copy
                    // with false; files already copied stay where they are.
                    if (!oldFile.exists()) {
                        Logger.t(TAG).d("copyFolder:  oldFile not exist.");
                        return false;
                    } else if (!oldFile.isFile()) {
                        Logger.t(TAG).d("copyFolder:  oldFile not file.");
                        return false;
                    } else if (!oldFile.canRead()) {
                        Logger.t(TAG).d("copyFolder:  oldFile cannot read.");
                        return false;
                    }
                    try (FileInputStream input = new FileInputStream(oldFile);
                         FileOutputStream output = new FileOutputStream(newPath + "/" +
                                 (oldFile.getName()))) {
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建文件路径
     *
     * @param path eg:Environment.getExternalStorageDirectory().getAbsolutePath() +
     *             File.separator + "DIR" + File.separator + "1.txt"
     */
    public static void createPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // Any dot anywhere in the path marks it as a file path, so only its parent folders
                // are created. ".../DIR/1.txt" creates ".../DIR", and a folder path containing a
                // dot gets only its parent.
                if (path.contains(".")) {
                    /* 创建路径 */
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 递归删除文件夹
     *
     * @param dir 需要删除的文件
     */
    private static boolean deleteDir(File dir) {
        // Contents are removed depth first, and the first failure stops the walk with false. The
        // folder itself, or a plain file passed in, is deleted last, because File.delete removes
        // only empty folders.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 格式化时间
     *
     * @param time 20180806101612123 yyyyMMddHHmmss
     * @return String
     */
    public static String formatDate(String time) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdft = new SimpleDateFormat("yyyy/MM/dd");
        try {
            // The input is first reduced to 14 digits, so it may be a file name or formatTime
            // output in "yyyy/MM/dd HH:mm:ss" form. Input that is too short gives "", and an
            // unparsable result prints the error and also gives "".
            time = parseDateTimeFromFileName(time);
            if (TextUtils.isEmpty(time)) {
                return date;
            }
            Date d = sdf.parse(time);
            date = sdft.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 格式化时间
     *
     * @param time 20180806101612123 yyyyMMddHHmmss
     * @return String
     */
    public static String formatDateTime(String time) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdft = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            // Same reduction as formatDate, but the output keeps hours and minutes, as yyyy/MM/dd
            // HH:mm.
            time = parseDateTimeFromFileName(time);
            if (TextUtils.isEmpty(time)) {
                return date;
            }
            Date d = sdf.parse(time);
            date = sdft.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * M/K/G
     *
     * @param size byte
     * @return String
     */
    public static String formatSize(long size) {
        // Uses the largest unit the size reaches, dividing by powers of 1024, with one decimal.
        // 1536 bytes gives "1.5K", 1048576 gives "1.0M", and anything under 1024 prints as whole
        // bytes, such as "512B".
        NumberFormat format = new DecimalFormat("###.0");
        double value = (size / GB);
        if (value >= 1) {
            return format.format(value) + "G";
        }

        value = (size / MB);
        if (value >= 1) {
            return format.format(value) + "M";
        }

        value = (size / KB);
        if (value >= 1) {
            return format.format(value) + "K";
        }
        return size + "B";
    }

    /**
     * 格式化时间
     *
     * @param time 毫秒
     * @return 格式时间
     */
    public static String formatTime(long time) {
        Calendar cd = Calendar.getInstance();
        // The slashes, colons and space in this pattern are exactly what parseDateTimeFromFileName
        // strips, so formatDate can read this output back.
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        cd.setTimeInMillis(time);
        return sdf.format(cd.getTime());

    }

    public static List<FileBusinessEntity> getDeviceFileListCache() {
        // Returns the stored reference itself, which may be null.
        return mDeviceFileListCache;
    }

    public static List<Integer> getDirList(int businessFileListType) {
        List<Integer> integers = new ArrayList<>();
        // 0 为普通文件列表
        if (businessFileListType == FileBusinessEntity.DataSource.LOCAL_NORMAL) {
            integers.add(FileBusinessEntity.FileType.PHOTO);
            integers.add(FileBusinessEntity.FileType.VIDEO);
        } else {
            // Any type other than LOCAL_NORMAL gets the cut type only.
            integers.add(FileBusinessEntity.FileType.CUT);
        }
        return integers;
    }

    /**
     * @return 获取下载的临时文件
     */
    private static List<FileBusinessEntity> getDownloadTmpFileList() {
        List<FileBusinessEntity> fileBusinessEntities = new ArrayList<>();

        // Results under the movies root come first, then those under the pictures root.
        fileBusinessEntities.addAll(getDownloadTmpFilesByDir(FileConstant.MOVIES_ROOT_STORAGE_PATH));
        fileBusinessEntities.addAll(getDownloadTmpFilesByDir(FileConstant.PICTURES_ROOT_STORAGE_PATH));
        return fileBusinessEntities;
    }

    /**
     * @return 获取下载的临时文件
     */
    private static List<FileBusinessEntity> getDownloadTmpFilesByDir(String dirPath) {
        List<FileBusinessEntity> fileBusinessEntities = new ArrayList<>();
        File file = new File(dirPath);
        File[] lists = file.listFiles();
        // A missing or empty folder gives an empty list.
        if (null == lists || lists.length == 0) {
            return fileBusinessEntities;
        }
        for (File subFile : lists) {
            int fileType;
            int businessType;
            // 所有的 Photo 存入内容这里加一个业务类型 0 为正常可删除文件，1为紧急文件不可删除
            if ("MASIGO VIEWER_Photo".equals(subFile.getName())) {
                fileType = FileBusinessEntity.FileType.PHOTO;
                businessType = FileBusinessEntity.DataSource.LOCAL_NORMAL;
            }
            // 所有的 Video 存入内容这里加一个业务类型 0 为正常可删除文件，1为紧急文件不可删除
            else if ("MASIGO VIEWER_Video".equals(subFile.getName())) {
                fileType = FileBusinessEntity.FileType.VIDEO;
                businessType = FileBusinessEntity.DataSource.LOCAL_NORMAL;
            }
            // 剪辑文件的 businessType 为 1
            else if ("MASIGO VIEWER_Cut".equals(subFile.getName())) {
                fileType = FileBusinessEntity.FileType.CUT;
                businessType = FileBusinessEntity.DataSource.LOCAL_PROCESSED;
            }
            // 其余文件夹不是本项目的下载目录 下一次循环
            else {
                continue;
            }
            // Only files directly inside one of the three recognised folders are checked; deeper
            // folders are not scanned.
            File[] subLists = subFile.listFiles();
            if (null == subLists || subLists.length == 0) {
                continue;
            }
            for (File tmpFile : subLists) {
                // A name containing "_tmp_" marks a partial download. Its size is stored as the
                // byte count in text, which getTotalCacheSize parses back, and its date is
                // formatTime of the modified time passed through formatDate.
                if (tmpFile.getName().contains("_tmp_")) {
                    FileBusinessEntity fileEntity =
                            new FileBusinessEntity(businessType, FileBusinessEntity.DisplayType.DATA);
                    fileEntity.setFileType(fileType);
                    fileEntity.setName(tmpFile.getName());
                    fileEntity.setSize(String.valueOf(tmpFile.length()));
                    fileEntity.setTime(formatTime(tmpFile.lastModified()));
                    fileEntity.setDate(formatDate(fileEntity.getTime()));
                    fileEntity.setUrl(tmpFile.getPath());
                    fileBusinessEntities.add(fileEntity);
                }
            }
        }
        return fileBusinessEntities;
    }

    public static int getFileType(String name, String format) {
        // Only all-upper or all-lower MOV, MP4 and TS endings count as video. Mixed case such as
        // "clip.Mp4", an empty name, or any other name returns 0. A video returns 1 when format is
        // "32" and 2 otherwise.
        if (!TextUtils.isEmpty(name) && !name.endsWith("JPG") && !name
                .endsWith("jpg") &&
                (name.endsWith("MOV") || name.endsWith("mov") ||
                        name.endsWith("MP4") ||
                        name.endsWith("mp4") ||
                        name.endsWith("TS") || name.endsWith("ts"))) {
            if ("32".equals(format)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            //拍照
            return 0;
        }
    }

    /**
     * 获取文件夹大小（包括子目录）
     *
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // A null argument, or one that is not a folder, makes this loop fail, and the catch
            // turns that into 0. An error part way through returns the size summed so far, so the
            // declared exception never leaves this method.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {              // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取格式化目录中同名文件的绝对路径
     *
     * @param fileName
     * @return
     */
    public static String getFormatAbsolutePath(String fileName) {
        File dir = new File(FileConstant.FORMAT_MEDIA_DIR_PATH);
        // Returns the first entry whose name equals fileName exactly. It returns null when the
        // folder is missing, is a file, or has no match.
        if (!dir.exists() || dir.isFile()) {
            return null;
        }
        for (File f : dir.listFiles()) {
            if (fileName.equals(f.getName())) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * M G T 格式
     *
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        // Input is in bytes. Results are in M below 1 GiB (524288 gives "0.50M"), in G below 1 TiB
        // (1610612736 gives "1.50G"), and in T otherwise, each rounded half up to two places.
        double megaByte = size / 1024 / 1024;
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    /**
     * 得到本地儲存地址
     *
     * @param fileBusinessEntity 文件业务实体
     * @return 本地儲存地址：/storage/emulated/0/Pictures/MASIGO_VIEWER/1523157100896.jpg
     */
    public static String getLocalFileUri(FileBusinessEntity fileBusinessEntity) {
        String localPathDir = getLocalPathDirByFileType(fileBusinessEntity.getFileType());
        // An unknown file type gives a null folder, which string concatenation writes as the text
        // "null".
        return localPathDir + File.separator + fileBusinessEntity.getName();
    }

    /**
     * 由fileType返回存储的目录
     *
     * @param fileType int类型
     * @return 路径
     */
    private static String getLocalPathDirByFileType(int fileType) {
        switch (fileType) {
            // 单张照片
            case FileBusinessEntity.FileType.PHOTO:
                return FileConstant.PHOTO_MEDIA_DIR_PATH;
            // 视频
            case FileBusinessEntity.FileType.VIDEO:
            // VIDEO and EVIDEO share the video folder.
            case FileBusinessEntity.FileType.EVIDEO:
                return FileConstant.VIDEO_MEDIA_DIR_PATH;
            case FileBusinessEntity.FileType.CUT:
                return FileConstant.CUT_MEDIA_DIR_PATH;
            default:
                return null;
        }
    }

    /**
     * 获取缓存总大小
     *
     * @return String
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // Cache folders and partial downloads are added together in bytes before formatSize picks
        // the unit.
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        // 应用到缓存下载下来的文档
        List<FileBusinessEntity> fileBusinessEntities = getDownloadTmpFileList();
        String[] urls = new String[fileBusinessEntities.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = fileBusinessEntities.get(i).getUrl();
            cacheSize += Long.parseLong(fileBusinessEntities.get(i).getSize());
        }
        // The partial downloads are also handed to the media scanner here. The String array is
        // passed as the varargs array itself.
        FileUtil.scannerMediaFile(context, urls);
        return formatSize(cacheSize);
    }

    public static String getTrimName(String localUri) {
        if (TextUtils.isEmpty(localUri)) {
            return null;
        }
        File file = new File(localUri);
        if (!file.exists()) {
            return null;
        }
        String suffix = "";
        String[] str = new String[]{""};
        try {
            // The extension is the text after the first dot, cut at the first line separator. A
            // name with no dot throws here and leaves the extension empty, so the result ends in a
            // bare dot.
            suffix = file.getName().split("\\.")[1];
            str = suffix.split(System.getProperty("line.separator"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new name is the current time as yyyy_MMdd_HHmmss in the default locale, plus the old
        // extension. No other part of the old name is kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        String sDate = sdf.format(Calendar.getInstance().getTime());
        return sDate + "." + str[0];
    }

    /**
     * 返回需不需要转码
     *
     * @param fileName test.ts
     * @return true:需要转码
     */
    public static boolean hasToConversion(String fileName) {
        if (fileName == null) {
            return false;
        }
        String[] parts = fileName.split("\\.");
        // Only the segment after the first dot is checked, so "a.ts" and "a.TS.mp4" are true while
        // "a.b.ts" is false.
        return parts.length > 1 && parts[1].equalsIgnoreCase("TS");
    }

    /*  MASIGO VIEWER 20181215_080953.MP4*/
    public static String parseDateFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // At least 8 characters must remain after underscores and hyphens are removed, or
        // substring throws.
        return fileName.replace("_", "").replace("-", "").substring(0, 8);
    }

    /*  MASIGO VIEWER 20181215_080953.MP4*/
    public static String parseDateTimeFromFileName(String fileName) {
        // A name with fewer than 14 characters left after the separators are stripped gives null.
        // "20181215_080953.MP4" gives "20181215080953".
        if (TextUtils.isEmpty(fileName) || fileName.length() < 14) {
            return null;
        }
        // Removing spaces, colons and slashes as well lets formatTime output reduce to the 14
        // digits yyyyMMddHHmmss.
        fileName = fileName.replace("_", "").replace("-", "").replace(" ", "").replace(":", "")
                .replace("/", "");
        return fileName.length() < 14 ? null : fileName.substring(0, 14);
    }

    public static void releaseDeviceFileListCache() {
        // Clearing before dropping the reference also empties the list for any other code that
        // holds the same list object given to the setter.
        if (mDeviceFileListCache != null) {
            mDeviceFileListCache.clear();
            mDeviceFileListCache = null;
        }
    }

    public static String replaceFileName(String remoteFileName) {
        if (remoteFileName == null) {
            return null;
        }
        // Keeps the text before the first dot and appends ".MP4", so "a.ts" and "a.b.ts" both give
        // "a.MP4", and a name with no dot just gains the suffix. A name made only of dots splits
        // to an empty array and gives null.
        String[] str = remoteFileName.split("\\.");
        if (str != null && str.length > 0) {
            return str[0] + ".MP4";
        }
        return null;
    }

    public static void scannerMediaFile(Context context, File file) {
        if (file == null || context == null) {
            return;
        }
        // Asks the media scanner to index this one absolute path. A null file or context does
        // nothing.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file
                .getAbsolutePath()}, null, null);
    }

    public static void setDeviceFileListCache(List<FileBusinessEntity> deviceFileListCache) {
        mDeviceFileListCache = deviceFileListCache;
    }

    public static void scannerMediaFile(Context context, Object... files) {
        if (files == null || context == null) {
            return;
        }
        List<String> fileStringList = new ArrayList<>();
        // Only String elements are kept and other objects are dropped. If no strings remain, no
        // scan starts.
        for (Object file : files) {
            if (file instanceof String) {
                fileStringList.add((String) file);
            }
        }
        if (fileStringList.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), fileStringList.toArray(new String[0]), null,
                null);
    }

    public static Map<Integer, String> getDirList(String[] dirs) {
        // A TreeMap keeps the keys in the order 0, 1, 2. Each recognised name maps to its key, a
        // later name for the same key replaces the earlier one, and unknown names are skipped.
        Map<Integer, String> dirList = new TreeMap<>();
        for (String pathDir : dirs) {
            switch (pathDir) {
                case "Photo":
                case "photo":
                    dirList.put(0, pathDir);
                    break;
                case "Movie":
                case "norm":
                    dirList.put(1, pathDir);
                    break;
                case "EVideo":
                case "emr":
                    dirList.put(2, pathDir);
                    break;
                default:
                    break;
            }
        }
        return dirList;
    }
}

package com.pelveren.lercenker.common.constant;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files on the phone: downloads from the camera, cut clips, converted copies.
 * The folder names are the ones FileModel and FileUtil list.
 */
public final class FileConstant {
    public static final String PICTURES_ROOT_STORAGE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String MOVIES_ROOT_STORAGE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();

    public static final String PHOTO_MEDIA_DIR_PATH = PICTURES_ROOT_STORAGE_PATH + File.separator + "MASIGO VIEWER_Photo";
    public static final String VIDEO_MEDIA_DIR_PATH = MOVIES_ROOT_STORAGE_PATH + File.separator + "MASIGO VIEWER_Video";
    public static final String CUT_MEDIA_DIR_PATH = MOVIES_ROOT_STORAGE_PATH + File.separator + "MASIGO VIEWER_Cut";
    /**
     * .TS videos converted to .MP4 for sharing; a name the file lists skip.
     */
    public static final String FORMAT_MEDIA_DIR_PATH = MOVIES_ROOT_STORAGE_PATH + File.separator + "Format";

    private FileConstant() {
    }
}

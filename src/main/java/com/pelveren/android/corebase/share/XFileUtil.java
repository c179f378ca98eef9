package com.pelveren.android.corebase.share;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

public class XFileUtil {
    /**
     * Upper-case suffix lists that pick a MediaStore collection; callers upper-case the suffix
     * before matching, so 'clip.mp4' and 'clip.MP4' both select video.
     */
    private static final String[] TYPE_VIDEO = new String[]{"MP4", "MOV", "TS", "AVI"};
    private static final String[] TYPE_IMAGE = new String[]{"JPG", "PNG"};
    private static final String[] TYPE_AUDIO = new String[]{"MP3", "AAC"};

    public XFileUtil() {}

    /**
     * Returns the text after the last dot, or the whole string when there is no dot, because
     * lastIndexOf gives -1; 'a.b.mp4' yields 'mp4'.
     */
    private static String getSuffix(String pathName) {
        return pathName.substring(pathName.lastIndexOf(".") + 1);
    }

    private static String getNameFromPath(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static boolean isNormalContentResolverPath(String pathStr) {
        return pathStr.toLowerCase().startsWith("content://media/external/file");
    }

    /**
     * Unlike the neighbouring checks this is a case-sensitive substring match, so the prefix may
     * appear anywhere in the string.
     */
    private static boolean isMediaContentResolverPath(String pathStr) {
        return pathStr.contains("content://media/external/video") || pathStr.contains("content://media/external/images") || pathStr.contains("content://media/external/audio");
    }

    private static boolean strMatchContentResolverPath(String pathStr) {
        return pathStr.toLowerCase().startsWith("content://media/external");
    }

    private static boolean isFileURIPath(String pathStr) {
        return pathStr.toLowerCase().startsWith("file://");
    }

    /**
     * Strictly greater than Q, so Q itself takes the files-collection branch in getUriByPath.
     */
    private static boolean isGreaterThanQ() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    private static URI castStringToURI(String pathStr) throws IllegalArgumentException {
        return URI.create(pathStr.replace(" ", "%20"));
    }

    /**
     * Returns null for a missing file, a directory, an unrecognised content string or no
     * MediaStore match; a content string skips the file checks entirely.
     */
    public static Uri castStringPathToAndroidRUri(Activity activity, String pathStr) {
        final Uri uriByPath;
        if (strMatchContentResolverPath(pathStr)) {
            //content uri
            uriByPath = castUriToAndroidRUri(activity, Uri.parse(pathStr));
        } else {
            boolean isFileUri = isFileURIPath(pathStr);
            String path;
            if (isFileUri) {
                try {
                    URI uri = castStringToURI(pathStr);
                    path = uri.getPath();
                } catch (Exception e) {
                    Logger.t(Tag.TAG).e(e, "castStringPath catch an exception");
                    path = pathStr;
                }
            } else {
                path = pathStr;
            }
            //Determine whether it exists
            final File f = new File(path);
            // A path that does not exist, or that names a directory, never reaches the MediaStore
            // query.
            if (!f.exists()) {
                return null;
            }
            //Exclude folders. Can only be files
            if (f.isDirectory()) {
                return null;
            }

            uriByPath = getUriByPath(activity, path);
        }
        return uriByPath;
    }

    /**
     * Finds the MediaStore row whose display name equals the file's name and whose rebuilt path
     * equals path exactly; same-named files in other folders are skipped, and the first full match
     * wins.
     */
    private static Uri getUriByPath(final Context context, String path) {
        final String fileName = getNameFromPath(path);
        final String fileSuffix = getSuffix(fileName);

        final String selection;
        final String[] selectionArgs;
        final Uri externalUri;

        if (isGreaterThanQ()) {
            if (Arrays.asList(TYPE_VIDEO).contains(fileSuffix.toUpperCase())) {
                selection = MediaStore.Video.VideoColumns.DISPLAY_NAME + " = ?";
                externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (Arrays.asList(TYPE_IMAGE).contains(fileSuffix.toUpperCase())) {
                selection = MediaStore.Images.ImageColumns.DISPLAY_NAME + " = ?";
                externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (Arrays.asList(TYPE_AUDIO).contains(fileSuffix.toUpperCase())) {
                selection = MediaStore.Audio.AudioColumns.DISPLAY_NAME + " = ?";
                externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Any other suffix above Q leaves both null, so the method returns null without
                // querying.
                externalUri = null;
                selection = null;
            }
        } else {
            selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?";
            externalUri = MediaStore.Files.getContentUri("external");
        }

        Uri uri = null;
        if (externalUri == null || TextUtils.isEmpty(selection)) {
            return uri;
        }

        selectionArgs = new String[]{fileName};

        // The query can yield null; the loop condition handles that, and the cursor is closed
        // after the loop, including after the break.
        Cursor cursor = context.getContentResolver().query(externalUri, null, selection, selectionArgs, null);
        while (cursor != null && cursor.moveToNext()) {

            int idColumnIndex = -1;
            if (isGreaterThanQ()) {
                if (Arrays.asList(TYPE_VIDEO).contains(fileSuffix.toUpperCase())) {
                    idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
                } else if (Arrays.asList(TYPE_IMAGE).contains(fileSuffix.toUpperCase())) {
                    idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                } else if (Arrays.asList(TYPE_AUDIO).contains(fileSuffix.toUpperCase())) {
                    idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
                } else {
                    idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                }

            } else {
                idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            }

            int id = cursor.getInt(idColumnIndex);

            String dataPath;
            if (isGreaterThanQ()) {
                // Above Q the path is rebuilt from the external storage root, RELATIVE_PATH and
                // name: relative path 'DCIM/Camera/' with name 'a.mp4' gives root +
                // '/DCIM/Camera/a.mp4', so this relies on RELATIVE_PATH ending in a separator.
                final int relativePathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RELATIVE_PATH);
                String relativePath = cursor.getString(relativePathColumnIndex);
                dataPath = Environment.getExternalStorageDirectory().toString() + File.separator + relativePath + fileName;
            } else {
                final int dataPathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                dataPath = cursor.getString(dataPathColumnIndex);
            }

            Uri contentUri = ContentUris.withAppendedId(externalUri, id);
            Logger.t(Tag.TAG).d("getContentByPathName relativePath: %s : uri: %s", dataPath, contentUri.toString());

            // The comparison is exact and case-sensitive, so a path that differs only by a doubled
            // '/' or by letter case does not match.
            if (path.equals(dataPath)) {
                uri = contentUri;
                break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Reads the first row of the given Uri for its id and display name, then re-addresses that id
     * in the video, image or audio collection chosen by suffix; other suffixes, an empty result or
     * a null cursor give null.
     */
    private static Uri castFileUriToMediaUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        Uri result = null;
        if (cursor != null && cursor.moveToFirst()) {
            // _ID and DISPLAY_NAME are shared column names, so the Video constants here apply to
            // any row.
            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
            int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);

            int id = cursor.getInt(idColumnIndex);
            String fileName = cursor.getString(nameColumnIndex);
            String suffix = getSuffix(fileName);

            Logger.t(Tag.TAG).d("getFileTypeByPathName suffix: %s : %s", fileName, suffix);

            Uri externalUri = null;
            if (Arrays.asList(TYPE_VIDEO).contains(suffix.toUpperCase())) {
                externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (Arrays.asList(TYPE_IMAGE).contains(suffix.toUpperCase())) {
                externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (Arrays.asList(TYPE_AUDIO).contains(suffix.toUpperCase())) {
                externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (externalUri != null) {
                result = ContentUris.withAppendedId(externalUri, id);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    private static Uri castUriToAndroidRUri(Activity activity, Uri androidQUri) {
        String androidUri = androidQUri.toString();
        Uri androidRUri;
        if (isNormalContentResolverPath(androidUri)) {
            androidRUri = castFileUriToMediaUri(activity, androidQUri);
        } else if (isMediaContentResolverPath(androidUri)) {
            androidRUri = androidQUri;
        } else {
            androidRUri = null;
        }
        return androidRUri;
    }
}

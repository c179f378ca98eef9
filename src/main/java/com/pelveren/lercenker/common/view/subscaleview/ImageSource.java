package com.pelveren.lercenker.common.view.subscaleview;

import android.net.Uri;

/**
 * The image a {@link ZoomImageView} shows: a file, given as a path or a file:// URI.
 */
public final class ImageSource {
    private static final String FILE_SCHEME = "file://";

    private final String mPath;

    private ImageSource(String path) {
        mPath = path;
    }

    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri.startsWith(FILE_SCHEME) ? Uri.parse(uri).getPath() : uri);
    }

    public String getPath() {
        return mPath;
    }
}

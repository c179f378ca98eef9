package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's default local media folder.
 */
public class PathUtil {

    /**
     * The public Pictures folder's "MASIGO VIEWER" folder; the app's own files folder when shared
     * storage is not mounted.
     */
    public static String getDefaultPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + File.separator + "MASIGO VIEWER";
        }
        return context.getFilesDir().getAbsolutePath() + File.separator + "MASIGO VIEWER";
    }
}

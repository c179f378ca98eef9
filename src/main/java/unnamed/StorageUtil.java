package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage folder; the error logs are written under it.
 */
public class StorageUtil {

    /**
     * The app-specific external files folder, or the internal one when there is none.
     */
    public static String getAppDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

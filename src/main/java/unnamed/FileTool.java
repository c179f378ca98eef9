package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks of the SR library.
 */
public class FileTool {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Makes the parent directories of an output file and removes a stale file of that name.
     */
    public static void prepare(String outFile) {
        if (TextUtils.isEmpty(outFile)) {
            return;
        }
        File file = new File(outFile);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }
}

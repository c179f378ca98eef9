/*
 * Creates a directory and any missing parents; a path that already exists is left untouched.
 */
package unnamed;

import java.io.File;

public class FileUtil {

    public static void prepareDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

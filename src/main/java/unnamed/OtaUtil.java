/*
 * Compares dotted numeric version strings and computes a file's MD5 as lowercase hex.
 */
package unnamed;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class OtaUtil {

    /**
     * Compares dotted numeric versions ("1.2.10" > "1.2.9"; missing segments count as 0).
     * An empty base counts as met.
     */
    public static boolean isVersionGreater(String version, String base, boolean orEqual) {
        // An empty base is met by any version, even an empty one.
        if (TextUtils.isEmpty(base)) {
            return true;
        }
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // Spaces are removed before splitting, so "1. 2" reads as 1.2.
        String[] versionParts = version.replace(" ", "").split("\\.");
        String[] baseParts = base.replace(" ", "").split("\\.");
        // Example: "1.2.10" against "1.2.9" matches 1 and 2, then 10 > 9 gives true; "1.2" against
        // "1.2.0" never differs, so orEqual decides.
        for (int i = 0; i < Math.max(versionParts.length, baseParts.length); i++) {
            long versionSegment = segment(versionParts, i);
            long baseSegment = segment(baseParts, i);
            if (versionSegment != baseSegment) {
                return versionSegment > baseSegment;
            }
        }
        return orEqual;
    }

    private static long segment(String[] parts, int i) {
        // Missing, empty or non-numeric segments all count as 0, so "1.a" equals "1.0".
        if (i >= parts.length || parts[i].isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(parts[i]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lowercase hex MD5 of the file, or "" when it cannot be read.
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xFF keeps a negative byte from printing as ffffffxx, so each byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a missing file or a null path, gives "" instead of an
            // exception.
            return "";
        }
    }
}

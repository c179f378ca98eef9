/*
 * Builds each OTA URL fresh on every call from OtaApi.baseUrl, so a change to baseUrl takes effect
 * on the next call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The OTA server's URLs, built from OtaApi.baseUrl when asked. getVersionPath is what is signed.
 */
public class OtaUrls {

    public static String getTokenUrl() {
        return base() + "/api/ota/token";
    }

    public static String getVersionUrl(String productName, String version, String type, String locale) {
        return base() + getVersionPath(productName, version, type, locale);
    }

    public static String getVersionPath(String productName, String version, String type, String locale) {
        return "/api/ota/version?productName=" + encode(productName) + "&version=" + encode(version)
                + "&type=" + encode(type) + "&locale=" + encode(locale);
    }

    private static String base() {
        String url = OtaApi.baseUrl == null ? "" : OtaApi.baseUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String encode(String value) {
        try {
            // A null parameter becomes an empty value, so the query always carries all four keys.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run.
            return "";
        }
    }
}

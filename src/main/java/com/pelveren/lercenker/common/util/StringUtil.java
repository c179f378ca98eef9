package com.pelveren.lercenker.common.util;

import android.text.TextUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True when the remote version is higher than the local one ("1.2.0" > "1.1.2").
     */
    public static boolean compareVersion(String remote, String local) {
        if (TextUtils.isEmpty(remote)) {
            return false;
        }
        if (TextUtils.isEmpty(local)) {
            return true;
        }
        try {
            return CloudOtaHelper.isNewVersion(remote, local);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The stored update details in the current language: 3 traditional Chinese, 2 simplified
     * Chinese, otherwise English.
     */
    public static String getUpdateDetail() {
        switch (MultiLanguageUtil.getInstance().getLanguageSetting()) {
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return SPUtil.getInstance().getString("detail_ZHTW");
            case MultiLanguageUtil.Language.SIMPLIFIED_CHINESE:
                return SPUtil.getInstance().getString("detail_ZH");
            default:
                return SPUtil.getInstance().getString("detail_EN");
        }
    }

    /**
     * The digits of a string in order ("3 min" gives "3"), or "" when it has none.
     */
    public static String getNumFromStr(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True for an SSID as WifiManager gives it when known: in double quotes and not empty
     * ("<unknown ssid>" is not quoted).
     */
    public static boolean isSSIDVerificationPassed(String ssid) {
        return ssid != null && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"");
    }
}

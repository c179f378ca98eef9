/*
 * Decides the app language and applies it to a Context. The chosen code is stored through SPUtil
 * under save_language. getLanguageSetting returns that code, or, when it is FOLLOW_SYSTEM or
 * absent, derives one from the system preferred locale string through the is* checks.
 * getLanguageLocale turns the code into a Locale, and setAppLanguage writes it into a Context's
 * configuration, so a saved choice reaches a Context only when setAppLanguage runs after
 * saveLanguageSetting.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.pelveren.android.base.logger.Logger;

import java.util.Locale;

public class MultiLanguageUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MultiLanguageUtil instance;


    /**
     * saveLanguageSetting stores these codes and the locale and image switches test them;
     * FOLLOW_SYSTEM, 0, is also the default read back when nothing was saved.
     */
    public interface Language {
        int FOLLOW_SYSTEM = 0;
        int ENGLISH = 1;
        int SIMPLIFIED_CHINESE = 2;
        int TRADITIONAL_CHINESE = 3;
        int RUSSIAN = 4;
        int JAPANESE = 5;
    }

    /**
     * DCL单例
     *
     * @return
     */
    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            synchronized (MultiLanguageUtil.class) {
                if (instance == null) {
                    instance = new MultiLanguageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 是否为简体中文
     * @return
     */
    public boolean isSimplifiedChinese() {
        String utilLocale = getSysPreferredLocale();
        if (utilLocale == null) {
            return false;
        }
        Logger.t("Lercenker").d("util_locale: %s"+utilLocale);
        // Locale.toString puts the script after _#, so zh-Hans-CN reads zh_CN_#Hans; plain zh_CN
        // without a script also matches.
        return utilLocale.contains("Hans") || utilLocale.contains("zh_CN");
    }


    /**
     * 是否为繁体中文
     * @return
     */
    private boolean isTraditionalChinese() {
        String utilLocale = getSysPreferredLocale();
        if (utilLocale == null) {
            return false;
        }
        Logger.t("Lercenker").d("util_locale: " + utilLocale);
        // Requires zh plus a traditional marker: zh_TW and zh_HK_#Hans pass, but zh_CN_#Hans does
        // not. getLanguageSetting asks this before isSimplifiedChinese, so zh_HK_#Hans resolves to
        // traditional.
        return utilLocale.contains("zh") &&
                (utilLocale.contains("Hant")
                        || utilLocale.contains("HK")
                        || utilLocale.contains("MO")
                        || utilLocale.contains("TW")
                        || utilLocale.contains("SG"));
    }

    private boolean isJapanese() {
        String utilLocale = getSysPreferredLocale();
        if (utilLocale == null) {
            return false;
        }
        Logger.t("Lercenker").d("util_locale: %s"+utilLocale);
        if (utilLocale.contains("ja")){
            return true;
        }
        return false;
    }

    private boolean isRussian() {
        String utilLocale = getSysPreferredLocale();
        if (utilLocale == null) {
            return false;
        }
        Logger.t("Lercenker").d("util_locale: %s"+utilLocale);
        if (utilLocale.contains("ru")){
            return true;
        }
        return false;
    }

    /**
     * 获取系统首选语言
     */
    public String getSysPreferredLocale() {
        Locale locale;
        //7.0及以后使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 the first entry of the user's ordered locale list is the preferred
            // one; earlier versions expose only the single default locale.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.toString();
    }


    /**
     * 获取系统的语言列表
     * @return
     */
    public LocaleListCompat getSystemLanguage(){
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
    }

    /**
     * The language saved by saveLanguageSetting; with none saved, the one of the system preferred
     * locale among the five offered, English for any other.
     */
    public int getLanguageSetting(){
        int language = SPUtil.getInstance().getInt("save_language", Language.FOLLOW_SYSTEM);
        // A non-zero saved code is returned unchanged, even one outside Language; only 0 goes on
        // to the system checks.
        if (language != Language.FOLLOW_SYSTEM) {
            return language;
        }
            //判断系统语言
            if (isTraditionalChinese()) {
                language = Language.TRADITIONAL_CHINESE;
            } else if (isSimplifiedChinese()) {
                language = Language.SIMPLIFIED_CHINESE;
            } else if (isRussian()) {
                language = Language.RUSSIAN;
            } else if (isJapanese()) {
                language = Language.JAPANESE;
            } else {
                // English is the fallback for any system locale not matched above, so this method
                // never returns FOLLOW_SYSTEM.
                language = Language.ENGLISH;
            }
        return language;
    }

    /**
     * 获取语言的配置选项
     * @return
     */
    public Locale getLanguageLocale() {

        Locale appLanguage;

        int languageSetting = getLanguageSetting();

        // SIMPLIFIED_CHINESE and any unknown saved code take the default zh_CN locale, unlike the
        // image lookups, which default to English.
        switch (languageSetting) {
            case Language.ENGLISH:
                appLanguage = Locale.ENGLISH;
                break;
            case Language.TRADITIONAL_CHINESE:
                appLanguage = Locale.TRADITIONAL_CHINESE;
                break;
            case Language.RUSSIAN:
                appLanguage = new Locale("ru","RU");
                break;
            case Language.JAPANESE:
                appLanguage = Locale.JAPAN;
                break;
            default:
                appLanguage = Locale.SIMPLIFIED_CHINESE;
        }
        return appLanguage;
    }



    /**
     * 语言选择存储
     * @param language
     */
    public void saveLanguageSetting(int language) {
        // Storing FOLLOW_SYSTEM makes later getLanguageSetting calls track the system locale
        // again.
        SPUtil.getInstance().putInt("save_language", language);
    }

    /**
     * Applies the app language to the context's Resources and returns a context configured with
     * it (for an activity's attachBaseContext).
     */
    public Context setAppLanguage(Context context) {
        Locale languageLocale = getLanguageLocale();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On 7.0 and later the configuration's locale list becomes a single entry holding the
            // app language.
            configuration.setLocale(languageLocale);
            configuration.setLocales(new LocaleList(languageLocale));
        } else {
            configuration.setLocale(languageLocale);
        }
        resources.updateConfiguration(configuration, displayMetrics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // createConfigurationContext returns a new Context built from the changed
            // configuration, which the caller must use in place of the original. Below 7.0 the
            // passed context, with its updated resources, is returned instead.
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

}

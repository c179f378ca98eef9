/*
 * Maps a language code from MultiLanguageUtil.Language to the drawable id of a background image,
 * one method per image. Every method except getSpeedBgID switches on the code. Each returns its
 * own resource only for TRADITIONAL_CHINESE and the _en resource for every other code, including
 * RUSSIAN, JAPANESE and SIMPLIFIED_CHINESE. The class holds no state, so the methods do not depend
 * on each other or on call order.
 */
package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.R;

/**
 * 根据语言动态获取图片id
 */

public class ImageIDLanguageUtil {

    /**
     * Any setting other than TRADITIONAL_CHINESE gets the English image. This includes
     * FOLLOW_SYSTEM and SIMPLIFIED_CHINESE.
     */
    public static int getAcceleratedBgID(int languageSetting) {
        // The ENGLISH case returns the same id as default, so removing it would not change any
        // result. A new language variant needs a case here and in each sibling switch.
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_accelerated_pw_bg_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_accelerated_pw_bg_cn;
            default:
                return R.mipmap.ic_accelerated_pw_bg_en;
        }
    }


    /**
     * The setting is not read: every language gets the same single image, so a per-language
     * variant would need new resources and a switch like the others.
     */
    public static int getSpeedBgID(int languageSetting) {
        return R.mipmap.ic_speed_pw_bg;
    }

    /**
     * Follows the same rule as getAcceleratedBgID: only TRADITIONAL_CHINESE, code 3, selects the
     * cn_tw resource, so for example RUSSIAN, code 4, returns the English one.
     */
    public static int getSteeringBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_steering_bg_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_steering_bg_cn_tw;
            default:
                return R.mipmap.ic_steering_bg_en;
        }
    }

    public static int getAltitudeBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_altitudle_sr_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_altitudle_sr_cn;
            default:
                return R.mipmap.ic_altitudle_sr_en;
        }
    }

    public static int getReportBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_routreport_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_routreport_cn_tw;
            default:
                return R.mipmap.ic_routreport_en;
        }
    }

    /**
     * The BitMap methods return resources distinct from getAltitudeBgID and the accelerated
     * background, but they keep the same language rule with English as the fallback.
     */
    public static int getTrackBitMapBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_track_big_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_track_big_cn_tw;
            default:
                return R.mipmap.ic_track_big_en;
        }
    }

    public static int getAltitudeBitMapBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_altitudle_sr_big_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_altitudle_sr_big_cn;
            default:
                return R.mipmap.ic_altitudle_sr_big_en;
        }
    }

    public static int getAcceleratedBitMapBgID(int languageSetting) {
        switch (languageSetting) {
            case MultiLanguageUtil.Language.ENGLISH:
                return R.mipmap.ic_accelerated_bitmap_bg_en;
            case MultiLanguageUtil.Language.TRADITIONAL_CHINESE:
                return R.mipmap.ic_accelerated_bitmap_bg_cn;
            default:
                return R.mipmap.ic_accelerated_bitmap_bg_en;
        }
    }

}

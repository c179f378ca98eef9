/*
 * Translates a device settings menu, received as a LinkMenu, into user-facing text. I18NMenuName
 * chooses a localized title from the menu's command code and passes the menu to at most one option
 * helper. That helper walks every option and writes a display string derived from the option's raw
 * name. Most helpers test fixed substrings of the name in a set order, where the first hit wins
 * and anything unmatched keeps its raw text. Others read the name's leading digits with a regex
 * and fill a format string. No state is shared between calls: the LinkMenu and its options are
 * changed in place, and the private helpers are reached only through I18NMenuName.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelveren.lercenker.R;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * I18n Util
 */
public class I18NUtil {

    /**
     * 国际化菜单名与菜单内容
     */
    public static void I18NMenuName(Context context, LinkMenu menu) {
        // A null context ends the call at once, leaving the menu's name and every option's display
        // exactly as they arrived, because every localized string below is read from the context's
        // resources.
        if (context == null) {
            return;
        }
        // Stays null for any command the switch does not list, so the empty check at the end keeps
        // the menu's existing name in that case.
        String name = null;
        //国际化菜单名（按菜单命令号）
        switch (menu.getCmd()) {
            //视频设置
            case LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC:
                // Each case assigns the title and then, where option texts need translating, calls
                // exactly one helper. Loop-recording options go through the minute parser, so an
                // option named 3MIN is shown as the plural-minutes string filled with 3.
                name = context.getString(R.string.unifiedlink_command_loop_rec);
                I18NOptionMinute(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_MIC:
                name = context.getString(R.string.unifiedlink_command_mic);
                I18NOptionBool(context, menu);
                break;
            // Parking guard, G-sensor sensitivity, screen brightness and volume all share the
            // level helper, which maps HIGH, MED or MID, LOW and a few related tokens as well as
            // OFF and ON.
            case LinkCode.Command.LINK_CMD_PARKING_GUARD:
                name = context.getString(R.string.unifiedlink_command_parking_guard);
                I18NOptionLevel(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_GSENSOR_SENSITIVITY:
                name = context.getString(R.string.unifiedlink_command_gsensor);
                I18NOptionLevel(context, menu);
                break;
            // Video resolution options keep their raw names or an on/off label, and any option the
            // device sent with non-empty extra data gets the recommended suffix appended.
            case LinkCode.Command.LINK_CMD_VIDEO_RESOLUTION:
                name = context.getString(R.string.unifiedlink_command_video_resolution);
                I18NOptionResolutionRecommended(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_HDR:
                name = context.getString(R.string.unifiedlink_command_hdr);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_VIDEO_CODEC_TYPE:
                name = context.getString(R.string.unifiedlink_command_codec_type);
                // Codec names are shown as the device sent them; the copy still matters because no
                // other path in this method assigns a display text for these options.
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_MOVIE_FORMAT:
                name = context.getString(R.string.unifiedlink_command_video_format);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_WDR:
                name = context.getString(R.string.linksdk_menu_wdr);
                I18NOptionBool(context, menu);
                break;
            // Single-lens PIP is treated as a plain on/off switch, while the multi-lens case below
            // carries layout codes such as 1T1B2S that need their own mapping.
            case LinkCode.Command.LINK_CMD_PIP_SINGLE_LENS:
                name = context.getString(R.string.unifiedlink_command_pip_switch);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS:
                name = context.getString(R.string.unifiedlink_command_pip_style);
                I18NOptionPIP(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_DATE_LOGO:
                name = context.getString(R.string.unifiedlink_command_date_tag);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_MIRROR:
                name = context.getString(R.string.unifiedlink_command_mirror);
                I18NOptionBool(context, menu);
                break;
            // Flip options are direction codes such as DIR_NONE or DIR_MIRRORX rather than ON/OFF,
            // so they go to a dedicated helper instead of the switch helper used for mirror.
            case LinkCode.Command.LINK_CMD_FLIP:
                name = context.getString(R.string.unifiedlink_command_flip);
                I18NOptionFlip(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_IR_LED:
                name = context.getString(R.string.unifiedlink_command_ir_level);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_ZOOM_INOUT:
                name = context.getString(R.string.unifiedlink_command_magnification);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_MOTION_DETECT:
                name = context.getString(R.string.unifiedlink_command_motion_detect);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_LDC:
                name = context.getString(R.string.unifiedlink_command_ldc);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PRE_RECORDING:
                name = context.getString(R.string.unifiedlink_command_auto_wonderful_rec);
                I18NOptionBool(context, menu);
                break;
            // Timelapse mode, rate and duration each use a different helper: the mode helper turns
            // NORMAL/LAPSE into off/on, the rate helper converts an interval into frames per
            // second, and the duration helper formats hours.
            case LinkCode.Command.LINK_CMD_TIMELAPSE_REC:
                name = context.getString(R.string.unifiedlink_command_lapse_rec);
                I18NOptionLapseRecord(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_TIMELAPSE_REC_FPS:
                name = context.getString(R.string.unifiedlink_command_parking_rec_fps);
                I18NOptionLapseRecordFPS(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_TIMELAPSE_REC_DURATION:
                name = context.getString(R.string.unifiedlink_command_parking_rec_duration);
                I18NOptionHour(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_SLOW_MOTION_REC:
                name = context.getString(R.string.menu_command_slow_motion);
                // Slow motion reuses the resolution helper, so options flagged with extra data
                // also receive the recommended suffix here.
                I18NOptionResolutionRecommended(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_DIS:
                name = context.getString(R.string.menu_opiton_period_dis);
                I18NOptionBool(context, menu);
                break;
            //拍照设置
            case LinkCode.Command.LINK_CMD_PHOTO_RESOLUTION:
                name = context.getString(R.string.unifiedlink_command_photo_resolution);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_PHOTO_QUALITY:
                name = context.getString(R.string.unifiedlink_command_photo_quality);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_BURST:
                name = context.getString(R.string.unifiedlink_command_continue_photo);
                // Burst options are counts, and OFF is shown with the single-photo label rather
                // than the generic off label.
                I18NOptionBurst(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_TIMER_PHOTO:
                name = context.getString(R.string.unifiedlink_command_timed_photo);
                // Timer options are second counts, plus a Single token that the helper shows as a
                // one-second timer.
                I18NOptionTimerCapture(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PHOTO_COLOR:
                name = context.getString(R.string.unifiedlink_command_color);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_PHOTO_DATE_STAMP:
                // Shares the title string with LINK_CMD_DATE_LOGO but sends options to the date-time
                // handler, which also recognises DATE and DATETIME.
                name = context.getString(R.string.unifiedlink_command_date_tag);
                I18NOptionPhotoDateTime(context, menu);
                break;
            //拍照参数
            case LinkCode.Command.LINK_CMD_EV:
                name = context.getString(R.string.unifiedlink_command_ev);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_ISO:
                name = context.getString(R.string.unifiedlink_command_iso);
                // Only the mixed-case Auto token is translated for ISO; numeric values pass
                // through unchanged.
                I18NOptionISO(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_WHITE_BALANCE:
                name = context.getString(R.string.unifiedlink_command_white_balance);
                // White balance presets such as DAYLIGHT or TUNGSTEN are mapped to localized
                // preset names.
                I18NOptionWhiteBalance(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_SHARPNESS:
                name = context.getString(R.string.unifiedlink_command_sharpness);
                OptionDisplayKeepOriginal(menu);
                break;
            //设备设置
            case LinkCode.Command.LINK_CMD_BLE_FREE_CONNECT:
                name = context.getString(R.string.unifiedlink_command_bt_switch_mode);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_BRIGHTNESS:
                name = context.getString(R.string.unifiedlink_command_screen_brightness);
                I18NOptionLevel(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_SCREEN_OFF_DELAY:
                name = context.getString(R.string.unifiedlink_command_screen_off_delay);
                I18NOptionMinute(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_VOLUME:
                name = context.getString(R.string.unifiedlink_command_volume);
                I18NOptionLevel(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_BOOT_SOUND:
                name = context.getString(R.string.unifiedlink_command_boot_sound);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_KEY_TONE:
                name = context.getString(R.string.unifiedlink_command_key_tone);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_POWER_OFF:
                name = context.getString(R.string.unifiedlink_command_auto_shutdown);
                I18NOptionMinute(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_WIFI_SSID:
                // SSID, password, storage space, formatting, version and reset entries get a title
                // only; this method gives their options no display text.
                name = context.getString(R.string.unifiedlink_command_wifi_ssid);
                break;
            case LinkCode.Command.LINK_CMD_WIFI_PASSWORD:
                name = context.getString(R.string.unifiedlink_command_wifi_pwd);
                break;
            case LinkCode.Command.LINK_CMD_USB_MODE:
                name = context.getString(R.string.unifiedlink_command_usb_mode);
                I18NOptionUSBMode(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_TV_FORMAT:
                name = context.getString(R.string.unifiedlink_command_tv_out);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_AI_BRAIN:
                name = context.getString(R.string.unifiedlink_command_artificial_intelligence);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_INTERNAL_STORAGE_SPACE:
                name = context.getString(R.string.unifiedlink_command_internal_card_space);
                break;
            case LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE:
                name = context.getString(R.string.unifiedlink_command_external_card_space);
                break;
            case LinkCode.Command.LINK_CMD_EDOG:
                name = context.getString(R.string.unifiedlink_command_edog);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_EDOG_ICON:
                name = context.getString(R.string.unifiedlink_command_edog_icon);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_EDOG_VOLUME:
                name = context.getString(R.string.unifiedlink_command_edog_volume);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_EDOG_OVERSPEED:
                name = context.getString(R.string.unifiedlink_command_edog_overspeed);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_TIMEZONE:
                name = context.getString(R.string.unifiedlink_command_timezone);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_LANGUAGE:
                name = context.getString(R.string.unifiedlink_command_device_language);
                // Language options are shown as fixed native-language names, so they do not depend
                // on the app's resources.
                I18NOptionDeviceLanguage(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_FORMAT_INTERNAL_STORAGE:
                name = context.getString(R.string.unifiedlink_command_format_internal_card);
                break;
            case LinkCode.Command.LINK_CMD_FORMAT_EXTERNAL_STORAGE:
                name = context.getString(R.string.unifiedlink_command_format_external_card);
                break;
            case LinkCode.Command.LINK_CMD_VERSION:
                name = context.getString(R.string.unifiedlink_command_device_version);
                break;
            case LinkCode.Command.LINK_CMD_EDOG_VERSION:
                name = context.getString(R.string.unifiedlink_command_edog_version);
                break;
            case LinkCode.Command.LINK_CMD_GPS_SPEED_UNIT:
                name = context.getString(R.string.unifiedlink_command_speed_unit);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_FLICKER:
                name = context.getString(R.string.unifiedlink_command_light_frequency);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_SYSTEM_RESET:
                name = context.getString(R.string.menu_command_reset);
                break;
            case LinkCode.Command.LINK_CMD_HUNTING_MODE:
                name = context.getString(R.string.menu_option_period_mode);
                // Hunting mode options name a capture mode (MOVIE, PHOTO, TIMELAPSE) or OFF, and
                // they get their own helper.
                I18NOptionHuntingSYSMode(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD:
                name = context.getString(R.string.menu_option_period_switch);
                I18NOptionBool(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PIR_INTERVAL:
                name = context.getString(R.string.menu_option_interval);
                // PIR interval options pass through, except for one named token that is
                // relabelled.
                I18NOptionPIRInterval(context, menu);
                break;
            case LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME:
                name = context.getString(R.string.menu_option_period_working_time);
                OptionDisplayKeepOriginal(menu);
                break;
            case LinkCode.Command.LINK_CMD_GYROSCOPE:
                name = context.getString(R.string.unifiedlink_command_gyro);
                // Gyroscope options use a variant of the switch helper that also includes a
                // calibration test.
                I18NOptionBoolGyro(context, menu);
                break;
            // Unknown commands leave both the title and every option display untouched, because
            // name stays null.
            default:
                break;
        }

        // A real resource string is not empty, so in practice this check keeps the menu's own name
        // only when no case above matched.
        if (!TextUtils.isEmpty(name)) {
            menu.setName(name);
        }
    }

    /**
     * 菜单结果通用国际化
     */
    private static void OptionDisplayKeepOriginal(LinkMenu menu) {
        // Copies each raw device name into the display field unchanged, for values that are
        // already readable as sent, such as EV steps, sharpness or time zones.
        for (LinkMenuOption option : menu.getOptions()) {
            option.setDisplay(option.getName());
        }
    }

    /**
     * ON/OFF
     */
    private static void I18NOptionBool(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Tests are case-sensitive substring checks. OFF is tested before ON, so a name
            // carrying both tokens shows as off, and a name with neither, such as AUTO, is shown
            // raw.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * ON/OFF/校准
     */
    private static void I18NOptionBoolGyro(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Substring tests run in this written order and the first hit decides; a name
            // containing none of the tokens keeps its raw text.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else if (name.contains("CALIBRATION")) {
                display = context.getString(R.string.unifiedlink_command_option_calibration);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 高/中/低
     */
    private static void I18NOptionLevel(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // OFF and ON are tested first, so level menus that include an off or on entry show
            // those as switch labels. MED and MID both map to the middle label.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else if (name.contains("HIGH")) {
                display = context.getString(R.string.unifiedlink_command_option_high);
            } else if (name.contains("MED")) {
                display = context.getString(R.string.unifiedlink_command_option_middle);
            } else if (name.contains("MID")) {
                display = context.getString(R.string.unifiedlink_command_option_middle);
            } else if (name.contains("LOWBITRATE")) {
                display = context.getString(R.string.unifiedlink_command_option_lowbitrate);
            } else if (name.contains("TIMELAPSE")) {
                display = context.getString(R.string.menu_option_period_timelapse);
            } else if (name.contains("IMPACT")) {
                display = context.getString(R.string.menu_option_impact);
            } else if (name.contains("LOW")) {
                display = context.getString(R.string.unifiedlink_command_option_low);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 关/开/HUD/多少分钟/多少秒
     */
    private static void I18NOptionMinute(Context context, LinkMenu menu) {
        String display;
        // The pattern is anchored at the start, so find() only takes leading digits: 10MIN yields
        // 10, while MIN10 yields no match and is shown raw. It is compiled once per call and
        // reused for every option.
        Pattern pattern = Pattern.compile("^[0-9]+"); //数字
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else if (name.contains("HUD")) {
                display = context.getString(R.string.unifiedlink_command_option_hud);
            } else {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    String number = matcher.group(0);
                    // MIN is tested before S because a name such as 5MINS also contains S. The
                    // digit string is compared to "1" as text, so 1MIN uses the singular format,
                    // 3MIN the plural format with 3, and 01MIN also takes the plural.
                    if (name.contains("MIN")) {
                        if (number.equals("1")) {
                            //一分钟
                            display = String.format(context.getString(R.string.linksdk_menu_option_minute), number);
                        } else {
                            //多少分钟
                            display = String.format(context.getString(R.string.linksdk_menu_option_minutes), number);
                        }
                    } else if (name.contains("S")) {
                        //多少秒
                        display = String.format(context.getString(R.string.linksdk_menu_option_timer_photo), number);
                    } else {
                        // Leading digits with neither a MIN nor an S unit are left as the raw
                        // name.
                        display = name;
                    }
                } else {
                    display = name;
                }
            }

            option.setDisplay(display);
        }
    }

    /**
     * 关/多少小时
     */
    private static void I18NOptionHour(Context context, LinkMenu menu) {
        String display;
        // Every name other than OFF that starts with digits is formatted as hours, with no unit
        // check: 24H gives the hour string with 24, and a bare 8 also becomes 8 hours.
        Pattern pattern = Pattern.compile("^[0-9]+"); //数字
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    String number = matcher.group(0);
                    //多少小时
                    display = String.format(context.getString(R.string.linksdk_menu_option_hour), number);
                } else {
                    display = name;
                }
            }

            option.setDisplay(display);
        }
    }

    /**
     * 1T1F/1T1B2S/1T1S2B/1T1B/3T3F/2T2F
     */
    private static void I18NOptionPIP(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // 1T1F and 2T2F are checked first, and 1T1B2S must come before 1T1B because the
            // shorter code is a prefix of the longer one. Only names containing 1T1B but not
            // 1T1B2S reach the 1T1B label.
            if (name.contains("1T1F")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_before_full);
            } else if (name.contains("2T2F")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_last_full);
            } else if (name.contains("1T1B2S")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_before_big);
            } else if (name.contains("1T1S2B")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_before_small);
            } else if (name.contains("3T3F")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_incar_big);
            } else if (name.contains("1T1B")) {
                display = context.getString(R.string.unifiedlink_command_option_pip_only_before_big);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * OFF/NORMAL/LAPSE
     */
    private static void I18NOptionLapseRecord(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // ON and OFF are handled first. After that, NORMAL shows as off and LAPSE as on, so a
            // NORMAL/LAPSE mode menu appears as a plain switch, and a name such as TIMELAPSE also
            // reaches the on label through LAPSE.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else if (name.contains("NORMAL")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("LAPSE")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * OFF/MS/S
     */
    private static void I18NOptionLapseRecordFPS(Context context, LinkMenu menu) {
        String display;
        Pattern pattern = Pattern.compile("^[0-9]+"); //数字
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    String number = matcher.group(0);
                    // An MS value is an interval in milliseconds, converted to frames per second
                    // by integer division: 500MS gives 1000/500 = 2, and 300MS gives 3 because
                    // 3.33 is truncated. The digits must fit an int for parseInt.
                    if (name.contains("MS")) { //多少毫秒
                        int fps = 1000 / Integer.parseInt(number);
                        display = String.format(context.getString(R.string.linksdk_menu_option_fps), String.valueOf(fps));
                    } else { //多少秒
                        // Any other unit, for example 2S, puts the leading number itself into the
                        // same fps string without conversion.
                        display = String.format(context.getString(R.string.linksdk_menu_option_fps), number);
                    }
                } else {
                    display = name;
                }
            }

            option.setDisplay(display);
        }
    }

    /**
     * 单拍/连拍张数
     */
    private static void I18NOptionBurst(Context context, LinkMenu menu) {
        String display;
        Pattern pattern = Pattern.compile("^[0-9]+"); //数字
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // OFF here means no burst and is shown with the single-photo label. A name starting
            // with digits, for example 5, gives the burst string filled with 5.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_single_photo);
            } else {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    String number = matcher.group(0);
                    //连拍张数
                    display = String.format(context.getString(R.string.linksdk_menu_option_burst), number);
                } else {
                    display = name;
                }
            }

            option.setDisplay(display);
        }
    }

    /**
     * USB模式
     */
    private static void I18NOptionUSBMode(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // The first matching token decides between charging, UVC and storage modes; unmatched
            // modes show their raw names.
            if (name.contains("CHARGE")) {
                display = context.getString(R.string.unifiedlink_command_option_usb_charge);
            } else if (name.contains("UVC")) {
                display = context.getString(R.string.unifiedlink_command_option_usb_uvc);
            } else if (name.contains("STORAGE")) {
                display = context.getString(R.string.unifiedlink_command_option_usb_storage);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 照相时间戳
     */
    private static void I18NOptionPhotoDateTime(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // OFF and ON come first, so a name containing ON shows as on even if it also mentions
            // DATE. DATETIME is tested before DATE because DATE is a substring of it.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else if (name.contains("DATETIME")) {
                display = context.getString(R.string.menu_command_date_time);
            } else if (name.contains("DATE")) {
                display = context.getString(R.string.menu_command_date);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * iso
     */
    private static void I18NOptionISO(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // The test is case-sensitive and looks for mixed-case Auto, unlike the upper-case AUTO
            // checked by the white balance helper. An upper-case AUTO option here would stay raw.
            if (name.contains("Auto")) {
                display = context.getString(R.string.unifiedlink_command_option_auto);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 拍摄间隔
     */
    private static void I18NOptionPIRInterval(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Only the TIMED_SHOOTING_INTERVAL token is replaced, and it receives the same
            // interval string used as the menu title; every other interval value keeps its raw
            // name.
            if (name.contains("TIMED_SHOOTING_INTERVAL")) {
                display = context.getString(R.string.menu_option_interval);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 关/录像/拍照/延时摄影
     */
    private static void I18NOptionHuntingSYSMode(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Tokens are checked in the order OFF, MOVIE, PHOTO, TIMELAPSE. A name matching
            // several of them takes the first, and names matching none stay raw.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("MOVIE")) {
                display = context.getString(R.string.menu_option_period_vide);
            } else if (name.contains("PHOTO")) {
                display = context.getString(R.string.menu_option_period_photo);
            } else if (name.contains("TIMELAPSE")) {
                display = context.getString(R.string.menu_option_period_timelapse);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 白平衡
     */
    private static void I18NOptionWhiteBalance(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Presets are matched by upper-case substring in this order. AUTO is checked first, so
            // a name combining AUTO with another preset shows as auto.
            if (name.contains("AUTO")) {
                display = context.getString(R.string.unifiedlink_command_option_auto);
            } else if (name.contains("DAYLIGHT")) {
                display = context.getString(R.string.unifiedlink_command_option_sunlight);
            } else if (name.contains("CLOUDY")) {
                display = context.getString(R.string.unifiedlink_command_option_cloudy);
            } else if (name.contains("TUNGSTEN")) {
                display = context.getString(R.string.unifiedlink_command_option_tungsten);
            } else if (name.contains("FLUORESCENT")) {
                display = context.getString(R.string.unifiedlink_command_option_fluorescent);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 设备语言
     */
    private static void I18NOptionDeviceLanguage(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Language names are fixed literals rather than resources, so each appears in its own
            // language whatever the app locale is. Codes are matched as case-sensitive substrings
            // in this order and the first hit wins; lower-case zh and en are accepted alongside TC
            // and EN.
            if (name.contains("SC")) {
                display = "简体中文";
            } else if (name.contains("TC") || name.contains("zh")) {
                display = "繁体中文";
            } else if (name.contains("EN") || name.contains("en")) {
                display = "English";
            } else if (name.contains("FR")) {
                display = "Français";
            } else if (name.contains("DE")) {
                display = "Deutsch";
            } else if (name.contains("ES")) {
                display = "Español";
            } else if (name.contains("JP")) {
                display = "日本語";
            } else if (name.contains("IT")) {
                display = "Italiano";
            } else if (name.contains("KR")) {
                display = "Korean";
            } else if (name.contains("PO")) {
                display = "Português";
            } else if (name.contains("RU")) {
                display = "Русский";
            } else if (name.contains("PL")) {
                display = "Polski";
            } else if (name.contains("NL")) {
                display = "Nelerlands";
            } else if (name.contains("CZ")) {
                display = "Cesky";
            } else if (name.contains("SWE")) {
                display = "Svenska";
            } else if (name.contains("TH")) {
                display = "ไทย";
            } else if (name.contains("HU")) {
                display = "Hungarian";
            } else if (name.contains("RO")) {
                display = "Romanian";
            } else if (name.contains("VN")) {
                display = "Tiếng Việt";
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 镜像/翻转
     */
    private static void I18NOptionFlip(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // DIR_MIRRORXY must be tested before DIR_MIRRORX because the latter is its prefix;
            // otherwise a both-axes option would get the left-to-right label. DIR_NONE maps to
            // off.
            if (name.contains("DIR_NONE")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("DIR_MIRRORXY")) {
                display = context.getString(R.string.unifiedlink_command_option_flip_180);
            } else if (name.contains("DIR_MIRRORX")) {
                display = context.getString(R.string.unifiedlink_command_option_flip_left_to_right);
            } else if (name.contains("DIR_MIRRORY")) {
                display = context.getString(R.string.unifiedlink_command_option_flip_up_to_down);
            } else {
                display = name;
            }

            option.setDisplay(display);
        }
    }

    /**
     * 关/开(分辨率推荐)
     */
    private static void I18NOptionResolutionRecommended(Context context, LinkMenu menu) {
        String display;
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            // Same on/off mapping as the switch helper; resolution strings without either token
            // keep their raw text at this stage.
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("ON")) {
                display = context.getString(R.string.unifiedlink_command_option_on);
            } else {
                display = name;
            }

            // Non-empty extra data overrides whatever was chosen above. The raw name, not the
            // translated one, receives the recommended label in parentheses, so 1080P becomes
            // 1080P(recommended text).
            if (!TextUtils.isEmpty(option.getExtra())) {
                display = name + "(" + context.getString(R.string.unifiedlink_command_option_extra_resolution_recommended) + ")";
            }

            option.setDisplay(display);
        }
    }

    /**
     * 关/多少秒
     */
    private static void I18NOptionTimerCapture(Context context, LinkMenu menu) {
        String display;
        Pattern pattern = Pattern.compile("^[0-9]+"); //数字
        for (LinkMenuOption option : menu.getOptions()) {
            String name = option.getName();
            if (name.contains("OFF")) {
                display = context.getString(R.string.unifiedlink_command_option_off);
            } else if (name.contains("Single")) {
                display = String.format(context.getString(R.string.linksdk_menu_option_timer_photo), "1");
            } else {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    String number = matcher.group(0);
                    //多少秒
                    display = String.format(context.getString(R.string.linksdk_menu_option_timer_photo), number);
                } else {
                    display = name;
                }
            }

            option.setDisplay(display);
        }
    }
}

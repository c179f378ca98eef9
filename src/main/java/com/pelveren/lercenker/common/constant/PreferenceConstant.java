/*
 * Holds the string keys used to save and read settings such as permission-request flags, privacy
 * policy status, version details, capture modes and the language choice. A suffix such as BOOLEAN,
 * STRING or INT marks the value type expected under that key, which nothing here checks.
 */
package com.pelveren.lercenker.common.constant;

/**
 * 全局的key管理
 */
public interface PreferenceConstant {

    String PERMISSION_STORAGE_KEY_BOOLEAN = "first_apply_storage_permission";

    String PERMISSION_STORAGE_KEY = "storage_permission";

    String PERMISSION_LOCATION_KEY_BOOLEAN = "first_apply_location_permission";

    String PERMISSION_BLUETOOTH_KEY_BOOLEAN = "first_apply_bluetooth_permission";

    String PRIVACY_POLICY_KEY_BOOLEAN = "privacy_policy_status";

    String DEV_VERSION_KEY = "dev_version_key";

    String NEW_VERSION_KEY_BOOLEAN = "has_new_version";

    String NEW_VERSION_KEY_STRING = "new_version_number";

    String VERSION_DETAIL_ZH_KEY_STRING = "detail_ZH";

    String VERSION_DETAIL_EN_KEY_STRING = "detail_EN";

    String VERSION_DETAIL_ZHTW_KEY_STRING = "detail_ZHTW";

    String TIMED_CAPTURE_KEY_STRING = "timed_capture";

    String TIME_LAPSE_RECORDING_KEY_STRING = "time_lapse_recording";

    String LANGUAGE_TYPE_KEY_INT = "save_language";

    String OTA_SUPPORT_KEY = "ota_support_key";

}

/*
 * Stores and reads one camera's per-type OTA data in SPUtil, under keys that start with the
 * subclass's getDeviceKey. putDevVersion writes build versions and getBuildVersion reads them
 * back. setUpdateInfo writes update info as Gson JSON, and each getter decodes it again, so every
 * read sees the latest stored value. Firmware file paths are built from OtaCloudManager's root
 * folder, the device key and the type.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelveren.cloud.ota.IDevice;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.entity.DeviceInfo;
import com.pelveren.cloud.ota.entity.OTAUpdateInfo;
import com.pelveren.lercenker.common.util.SPUtil;

import java.io.File;

/**
 * A camera's OTA state per type (1 FW, 2 EDOG): its build version and the cloud's update info.
 * Kept in SP under the device key, so every instance for the same camera sees the same values.
 * Unknown values are "".
 */
public abstract class OtaDeviceImpl implements IDevice {
    private final DeviceInfo deviceInfo;

    protected OtaDeviceImpl(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Must stay stable for a camera, because it names both the SP keys and the OTA folder; a
     * changed key loses the stored versions and update info.
     */
    public abstract String getDeviceKey();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceName() {
        return deviceInfo.getProductName() == null ? "" : deviceInfo.getProductName();
    }

    @Override
    public void putDevVersion(int pos, String devVersion) {
        // A null version is stored as "", so reads of a type that was set never return null.
        SPUtil.getInstance().putString(getDeviceKey() + "_dev_version_" + pos, devVersion == null ? "" : devVersion);
    }

    public String getBuildVersion(int type) {
        return SPUtil.getInstance().getString(getDeviceKey() + "_dev_version_" + type, "");
    }

    public void setUpdateInfo(int type, OTAUpdateInfo info) {
        // Passing null stores "", which getUpdateInfo then reads as an empty OTAUpdateInfo.
        SPUtil.getInstance().putString(getDeviceKey() + "_update_info_" + type, info == null ? "" : new Gson().toJson(info));
    }

    private OTAUpdateInfo getUpdateInfo(int type) {
        String json = SPUtil.getInstance().getString(getDeviceKey() + "_update_info_" + type, "");
        // With nothing stored, an empty object is returned, and orEmpty in the getters below turns
        // its unset fields into "".
        if (TextUtils.isEmpty(json)) {
            return new OTAUpdateInfo();
        }
        return new Gson().fromJson(json, OTAUpdateInfo.class);
    }

    public String getOtaDir(int type) {
        // Example: root /r, key Co_Cam_en and type 1 give /r/Co_Cam_en/1.
        return OtaCloudManager.getInstance().getRootPath() + File.separator + getDeviceKey() + File.separator + type;
    }

    @Override
    public String getBinFilePath(int pos) {
        String name = getUpdateInfo(pos).getName();
        // Without a stored file name there is no file, so "" is returned rather than the bare
        // folder.
        return TextUtils.isEmpty(name) ? "" : getOtaDir(pos) + File.separator + name;
    }

    @Override
    public String getCloudVersion(int pos) {
        return orEmpty(getUpdateInfo(pos).getVersion());
    }

    @Override
    public String getDescZHCN(int pos) {
        return orEmpty(getUpdateInfo(pos).getDescriptionZHCN());
    }

    @Override
    public String getDescZHTW(int pos) {
        return orEmpty(getUpdateInfo(pos).getDescriptionZHTW());
    }

    @Override
    public String getDescEN(int pos) {
        return orEmpty(getUpdateInfo(pos).getDescriptionEN());
    }

    @Override
    public String getBinMd5(int pos) {
        return orEmpty(getUpdateInfo(pos).getMd5());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

package unnamed;

import com.pelveren.cloud.ota.entity.DeviceInfo;

/**
 * The camera as the OTA module knows it; its key comes from company, product and locale only.
 */
public class OtaDevice extends OtaDeviceImpl {

    public OtaDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String getDeviceKey() {
        DeviceInfo info = getDeviceInfo();
        String key = part(info.getCompany()) + "_" + part(info.getProductName()) + "_" + part(info.getLocale());
        // also a folder name under the OTA root
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String part(String value) {
        return value == null ? "" : value;
    }
}

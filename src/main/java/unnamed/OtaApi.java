package unnamed;

/**
 * The OTA server address; the Application sets it through OtaCloudManager.setOtaUrl.
 */
public class OtaApi {
    public static String baseUrl = "";
}

/*
 * Process-wide OTA settings holder reached through the eager singleton instance. init must run
 * first: it stores credentials and context, initialises SPUtil and sets the default bin root, and
 * most other methods log and return early until it has. Device identity comes from
 * putNewestDevInfo or, failing that, from company, product and locale saved in SPUtil, and its
 * device key prefixes the stored capability value. checkUpdate and downloadNotification send
 * broadcasts through the application context, and start launches UpdateService.
 */
package com.pelveren.cloud.ota;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.pelveren.cloud.ota.entity.DeviceInfo;
import com.pelveren.cloud.ota.entity.OtaDownloadTask;
import com.pelveren.cloud.ota.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

import unnamed.OtaApi;
import unnamed.OtaDevice;
import unnamed.OtaCapacityUtil;
import com.pelveren.lercenker.common.util.SPUtil;

public class OtaCloudManager {

    /**
     * Device set by putNewestDevInfo; while non-null it takes priority over the saved values in
     * getNewestDevice.
     */
    public OtaDevice device;

    public boolean initialized = false;//模块初始化
    public Context context;
    public String appId;
    public String appKey;
    public String rootDir;

    public IDownloadListener downloadListener;
    public List<OtaDownloadTask> downloadTaskList = new ArrayList<>();

    public static OtaCloudManager getInstance() {
        return instance;
    }

    /**
     * Created eagerly at class load and returned by getInstance.
     */
    public static OtaCloudManager instance = new OtaCloudManager();

    private static final String TAG = "OTA";

    /**
     * 必须要调用，否则无法使用ota
     * @param context 上下文
     * @param appId ota的appId
     * @param appKey ota的key
     */
    public void init(Context context, String appId, String appKey) {
        // A repeated call is ignored, even with different arguments, so the first context and keys
        // stay in use.
        if(initialized) {
            return;
        }
        if(context == null || appId == null || appKey == null) {
            Log.e(TAG,"The init parameter cannot be null");
            return;
        }
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        SPUtil.getInstance().init(context);
        // App-specific external 'ota' directory; getRootPath returns it unless a root saved by
        // setBinRootPath overrides it.
        rootDir = context.getExternalFilesDir("ota").getAbsolutePath();

        initialized = true;
    }

    /**
     * 设置ota接口
     * @param baseUrl ota访问接口
     */
    public OtaCloudManager setOtaUrl(String baseUrl) {
        // Only http or https strings are accepted; anything else, including null, is logged and
        // OtaApi.baseUrl keeps its value.
        if (URLUtil.isHttpsUrl(baseUrl) || URLUtil.isHttpUrl(baseUrl)) {
            OtaApi.baseUrl = baseUrl;
        } else {
            Log.e(TAG, "The setOtaUrl is  invalid ");
        }
        return this;
    }

    /**
     * 和设备同步后，保存设备能力
     *
     * @param otaCapacity 更新的能力集
     */
    public OtaCloudManager saveOtaCapacity(int otaCapacity) {
        if(!checkInit()){
            return this;
        }
        // The capability is stored per device: a device key of 'k1' writes to
        // 'k1_ota_support_key', which getOtaCapacity reads back.
        SPUtil.getInstance().putInt(((OtaDevice) getNewestDevice()).getDeviceKey() + "_ota_support_key", otaCapacity);
        return this;
    }

    /**
     * 设置bin存储的根路径
     *
     * @param rootPath ota更新检查的目录
     */
    public OtaCloudManager setBinRootPath(String rootPath) {
        if(!checkInit()){
            return this;
        }
        if(!TextUtils.isEmpty(rootPath)) {
            SPUtil.getInstance().putString("ota_download_root_path_key", rootPath);
        }else{
            Log.e(TAG, "The OTA directory must not be empty.");
        }
        return this;
    }

    /**
     * 设置ota信息
     *
     * @param companyStr  公司
     * @param productStr  产品
     * @param languageStr 语言
     */
    public OtaCloudManager putNewestDevInfo(String companyStr, String productStr, String languageStr) {

        // Null arguments are only logged; execution continues.
        if(companyStr==null || productStr==null || languageStr==null){
            Log.e(TAG,"The parameter cannot be null");
        }

        if(isInit()) {
            // Null or empty values are saved as empty strings, while the in-memory DeviceInfo
            // below receives the arguments unchanged, nulls included.
            SPUtil.getInstance().putString("ota_company_key", TextUtils.isEmpty(companyStr) ? "" : companyStr);
            SPUtil.getInstance().putString("ota_product_key", TextUtils.isEmpty(productStr) ? "" : productStr);
            SPUtil.getInstance().putString("ota_locale_key", TextUtils.isEmpty(languageStr) ? "" : languageStr);
        }else{
            Log.e(TAG, "Data saving failed because SPUtil was not initialized");
        }

        // The device is replaced even before init, so getNewestDevice returns it without
        // consulting the saved values.
        device = new OtaDevice(new DeviceInfo(companyStr, productStr, languageStr));
        return this;
    }

    /**
     * 发送检查更新广播
     */
    public void checkUpdate(){
        if(!checkInit()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_LOAD_UPDATE");
        // Reaches only receivers registered for this action; nothing is sent before init.
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 发送下载广播
     */
    public void downloadNotification(){
        if(!checkInit()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_DOWNLOAD");
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 全局启动入口
     * 启动更新服务
     */
    public void start() {
        // Uses the stored context to start UpdateService, so it does nothing until init has
        // succeeded.
        if (!initialized) {
            Log.e(TAG, " start OTA The context must not be Null");
            return;
        }
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    /**
     * 判断ota能力是否包含该能力
     *
     * @param updateCapacity 要判断的能力
     * @return 是否包含传入的能力
     */
    public boolean isCapacityByType(int updateCapacity) {
        if(!checkInit()){
            return false;
        }
        // Tests updateCapacity against the capability value saved for the current device key.
        return OtaCapacityUtil.containsCapacity(getInstance().getOtaCapacity(), updateCapacity);
    }

    /**
     * 获取下载监听
     */
    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * 设置下载监听
     *
     * @param downloadListener 下载监听
     */
    public void setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 获取appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取appId
     */
    public String getAppid() {
        return appId;
    }

    /**
     * 设置下载列表
     */
    public void setOtaDownloadTaskList(List<OtaDownloadTask> downloadTaskList) {
        // Replaces the list reference, so later changes to the caller's list are seen here.
        this.downloadTaskList = downloadTaskList;
    }

    /**
     * 返回ota下载
     */
    public List<OtaDownloadTask> getOtaDownloadTaskList() {
        return downloadTaskList;
    }

    /**
     * 获取最新的固件
     */
    @Nullable
    public IDevice getNewestDevice() {
        //优先的获取device数据，然后再才是缓存的数据。
        if (this.device != null) {
            return this.device;
        } else if(this.initialized) {
            //如果没设置过device
            String company = SPUtil.getInstance().getString("ota_company_key");
            String product = SPUtil.getInstance().getString("ota_product_key");
            String localeLanguage = SPUtil.getInstance().getString("ota_locale_key");
            // Builds a new device from the saved values on every call without caching it in
            // device, so later saves take effect.
            return createDevice(company,product,localeLanguage);
        }
        Log.e(TAG, "The module is uninit the device info is empty ");
        return null;
    }

    /**
     * 获取ota能力集
     */
    public int getOtaCapacity() {
        if(!checkInit()){
            return 0;
        }
        // The device key from getNewestDevice selects which saved capability value is read.
        return SPUtil.getInstance().getInt(((OtaDevice) getNewestDevice()).getDeviceKey() + "_ota_support_key");
    }

    /**
     * ota保存的根路径
     * @return OTA 目录路径
     */
    public String getRootPath(){
        if(!checkInit()){
            // Before init this returns rootDir, which is still null.
            return rootDir;
        }
        // A path saved by setBinRootPath overrides the default directory set in init.
        return SPUtil.getInstance().getString("ota_download_root_path_key", rootDir);
    }

    /**
     * 创建设备数据
     * @param company company
     * @param product product
     * @param locale  locale
     * @return 设备数据接口
     */
    public final IDevice createDevice(String company, String product, String locale){
        return new OtaDevice(new DeviceInfo(company,product,locale));
    }

    /**
     * 判断模块是初始化
     */
    public boolean isInit(){
        return initialized;
    }

    /**
     * 检查ota模块是否初始化
     */
    public final boolean checkInit(){
        // Logs on every failed check, so each guarded call made before init adds a log line.
        if(!this.initialized){
            Log.e(TAG, "The module is uninit ");
        }
        return this.initialized;
    }

}

/*
 * Turns the blocking calls of the Link singleton into RxJava Observables so that callers pick the
 * thread that waits on the device. Most methods wrap a single SDK call in Observable.create.
 * Nothing runs until subscription, and each new subscription repeats the call. The SDK result goes
 * to dispatchResult, which emits it as the only item and then completes. A few methods, for
 * connection, heartbeat, progress listening and network-channel setup, call the SDK directly
 * instead, so they run at once on the caller's thread.
 */
package com.pelveren.lercenker.model;

import com.pelveren.open.link.Link;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkFile;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkProgressCallback;
import com.pelveren.open.link.LinkResult;
import com.pelveren.open.link.LinkSoftwareVersion;
import com.pelveren.open.link.LinkSpace;
import com.pelveren.open.link.LinkStreamUrl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

/**
 * <p>
 * rx封装{@link Link}，将SDK本来的同步方法转换为异步请求的方式。
 * <p>
 * 调用方法获取Observable，然后再订阅所需要的任务线程，请根据实际使用讨论最终使用的线程；
 * 另外，建议先评估方法的调用次数和成本再决定是否使用该方法。
 */
public class RxLinkSDK {

    /**
     * 连接设备
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Void}>>
     */
    public static Observable<LinkResult<Void>> connect() {
        // The SDK call runs only when something subscribes, on the thread chosen with subscribeOn,
        // and runs again for every new subscription. The lambda blocks that thread until Link
        // returns, then hands the result to dispatchResult. Per Observable.create, an exception
        // thrown by the SDK call reaches the subscriber as onError.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().connect()));
    }


    /**
     * 断开连接
     */
    public static void disconnect() {
        // Runs immediately on the calling thread and returns nothing, so there is no Observable to
        // schedule, and the caller waits for as long as the SDK call takes.
        Link.getInstance().disconnect();
    }


    /**
     * 开启数据心跳
     */
    public static void heartbeatOn() {
        // Called directly, like disconnect. This class keeps no flag of its own, so calling it
        // twice simply calls the SDK twice.
        Link.getInstance().heartbeatOn();
    }

    /**
     * 停止数据心跳
     */
    public static void heartbeatOff() {
        Link.getInstance().heartbeatOff();
    }

    /**
     * 传输进度监听
     *
     * @param callback {@link LinkProgressCallback}
     */
    public static void setProgress(LinkProgressCallback callback) {
        // The callback is handed straight to the Link singleton and no Observable wraps it, so the
        // scheduler chosen for the Observables here does not control the thread its calls arrive
        // on.
        Link.getInstance().setProgressCallback(callback);
    }

    /**
     * 获取文件目录
     *
     * @return {@link Observable}<{@link LinkResult}<{@link List}<{@link Integer}>>>
     */
    public static Observable<LinkResult<List<Integer>>> getFileDir() {
        // Same deferred pattern as connect: one SDK call per subscription, one emitted LinkResult,
        // then completion.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getFileDir()));
    }

    /**
     * 获取文件列表
     *
     * @param dir    文件目录
     * @param offset offset
     * @param count  count
     * @return {@link Observable}<{@link LinkResult}<{@link List}<{@link LinkFile}>>>
     */
    public static Observable<LinkResult<List<LinkFile>>> getFileList(int dir, int offset, int count) {
        // dir, offset and count reach the SDK as given and are not range-checked here. A paging
        // caller advances offset itself, for example offset 0 and then 20 with count 20.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getFileList(dir, offset, count)));
    }

    /**
     * 删除文件
     *
     * @param url 文件网络地址
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> deleteFile(String url) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().deleteFile(url)));
    }


    /**
     * 复制文件
     *
     * @param url 文件网络地址
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> copyFile(String url) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().copyFile(url)));
    }

    /**
     * 获取文件复制进度
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> getFileCopyProgress() {
        // Each subscription makes one query and emits one value, so repeated readings need a new
        // subscription each time, for example with repeat or by resubscribing on an interval.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getFileCopyProgress()));
    }

    /**
     * 获取文件复制状态
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> getFileCopyState() {
        // Like the progress query, this returns a single snapshot per subscription rather than a
        // stream of updates.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getFileCopyState()));
    }


    /**
     * 获取文件定位信息
     *
     * @param url 文件网络地址
     * @return {@link Observable}<{@link LinkResult}<{@link String}>>
     */
    public static Observable<LinkResult<String>> getFileGPSInfo(String url) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getFileGPSInfo(url)));
    }

    /**
     * 获取WiFi SSID
     *
     * @return {@link Observable}<{@link LinkResult}<{@link String}>>
     */
    public static Observable<LinkResult<String>> getWiFiSSID() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getWiFiSSID()));
    }

    /**
     * 从设备获取WiFi SSID
     *
     * @return {@link Observable}<{@link LinkResult}<{@link String}>>
     */
    public static Observable<LinkResult<String>> getWiFiSSIDFromDevice() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getWiFiSSIDFromDevice()));
    }


    /**
     * 设置WiFi SSID
     *
     * @param ssid WiFi SSID
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> setWiFiSSID(String ssid) {
        // The ssid is captured when this method is called, but it is sent only when the Observable
        // is subscribed, and sent again on every resubscription.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setWiFiSSID(ssid)));
    }

    /**
     * 获取WiFi 密码
     *
     * @return {@link Observable}<{@link LinkResult}<{@link String}>>
     */
    public static Observable<LinkResult<String>> getWiFiPassword() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getWiFiPassword()));
    }

    /**
     * 设置WiFi 密码
     *
     * @param password WiFi 密码
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> setWiFiPassword(String password) {
        // Like setWiFiSSID, the password is captured now and sent once per subscription.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setWiFiPassword(password)));
    }

    /**
     * 获取空间信息
     *
     * @param type 空间类型
     * @return {@link Observable}<{@link LinkResult}<{@link LinkSpace}>>
     */
    public static Observable<LinkResult<LinkSpace>> getStorageSpace(int type) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getStorageSpace(type)));
    }

    /**
     * 拍照
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> takePhoto() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().takePhoto()));
    }

    /**
     * 获取录像状态
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> getVideoRecState() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getVideoRecState()));
    }

    /**
     * 设置录像状态
     *
     * @param state 录像状态
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> setVideoRecState(int state) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setVideoRecState(state)));
    }

    /**
     * 获取录像时间
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> getVideoRecTime() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getVideoRecTime()));
    }

    /**
     * 配置网络通道（同步调用）
     *
     * @return {@link LinkResult}<{@link Boolean}>
     */
    public static LinkResult<Boolean> configNetChannel() {
        // Unlike most methods here, this returns the SDK result directly, so the call and any wait
        // happen on the calling thread at the moment of the call.
        return Link.getInstance().configNetChannel();
    }

    /**
     * 清除网络通道配置（同步调用）
     *
     * @return {@link LinkResult}<{@link Boolean}>
     */
    public static LinkResult<Boolean> clearNetChannelConfig() {
        // Synchronous like configNetChannel: the LinkResult is returned to the caller, not
        // emitted.
        return Link.getInstance().clearNetChannelConfig();
    }

    /**
     * 获取版本号
     *
     * @param type 版本信息类型
     * @return {@link Observable}<{@link LinkResult}<{@link String}>>
     */
    public static Observable<LinkResult<String>> systemVersion(int type) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().systemVersion(type)));
    }

    /**
     * 获取软件版本
     *
     * @param type 软件版本类型
     * @return {@link Observable}<{@link LinkResult}<{@link LinkSoftwareVersion}>>
     */
    public static Observable<LinkResult<LinkSoftwareVersion>> getSoftwareVersion(int type) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getSoftwareVersion(type)));
    }

    /**
     * 系统重置
     *
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> systemReset() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().systemReset()));
    }

    /**
     * 软件更新
     *
     * @param type                更新类型
     * @param updateFileUrlString 下载更新源的URL地址 {@link String} sample:http://localhost/sample.bin
     * @return {@link Observable}<{@link LinkResult}<{@link Integer}>>
     */
    public static Observable<LinkResult<Integer>> softwareUpdate(int type, String updateFileUrlString) {
        // Both arguments are forwarded unchanged, and the URL is not parsed or validated here.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().softwareUpdate(type, updateFileUrlString)));
    }

    /**
     * 获取网络地址
     *
     * @return {@link Observable}<{@link LinkResult}<{@link List}<{@link LinkStreamUrl}>>>
     */
    public static Observable<LinkResult<List<LinkStreamUrl>>> getStreamUrl() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getStreamUrl()));
    }

    /**
     * 判断是否支持多模式存储（能力编号 1）
     */
    public static Observable<LinkResult<Boolean>> isMultipleStorageSupported() {
        // The capability checks share one shape, and only the LinkCode.Capability constant passed
        // to checkCapability differs. The Boolean inside the emitted LinkResult comes from the
        // SDK.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE)));
    }

    /**
     * 判断是否支持拍照模式（能力编号 0）
     */
    public static Observable<LinkResult<Boolean>> isPhotoModeSupported() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_PHOTO_MODE)));
    }

    /**
     * 判断是否支持存储选择（能力编号 2）
     */
    public static Observable<LinkResult<Boolean>> isStorageSelectSupported() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_STORAGE_SWITCH)));
    }

    /**
     * 判断是否支持内部存储格式化（能力编号 4）
     */
    public static Observable<LinkResult<Boolean>> isInternalStorageFormatSupported() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_FORMAT_INTERNAL_STORAGE)));
    }

    /**
     * 判断是否支持 OTA
     */
    public static Observable<LinkResult<Integer>> isOTASupported() {
        // Unlike its neighbours, this is not a checkCapability lookup. It calls getOTASupportState
        // and emits an Integer, so callers compare the value rather than treat it as a flag.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getOTASupportState()));
    }

    /**
     * 判断是否显示外部存储空间（能力编号 3）
     */
    public static Observable<LinkResult<Boolean>> shouldShowExternalStorageSpace() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_EXTERNAL_STORAGE_SPACE)));
    }

    /**
     * 判断是否显示实时地图轨迹（能力编号 8）
     */
    public static Observable<LinkResult<Boolean>> shouldShowRTMapTracks() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_DISPLAY_RT_TRACK)));
    }

    /**
     * 判断是否显示录像按钮（能力编号 9）
     */
    public static Observable<LinkResult<Boolean>> shouldShowVideoBtn() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_VIDEO_REC)));
    }

    /**
     * The methods from here to the end follow the connect pattern: one deferred SDK call per
     * subscription, one item, then completion.
     */
    public static Observable<LinkResult<Integer>> getBatteryState() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getBatteryState()));
    }

    public static Observable<LinkResult<Integer>> setWorkMode(int mode) {
        // mode is sent unchanged. getWorkMode reads it back, but the two are separate Observables,
        // so their order depends on how the caller chains them, for example with concat or
        // flatMap.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setWorkMode(mode)));
    }

    public static Observable<LinkResult<Integer>> snapshot() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().snapshot()));
    }

    public static Observable<LinkResult<Integer>> timeSync() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().timeSync()));
    }

    public static Observable<LinkResult<Integer>> storageFormat(int type) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().storageFormat(type)));
    }

    public static Observable<LinkResult<Integer>> getExternalStorageState() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getExternalStorageState()));
    }

    public static Observable<LinkResult<Integer>> storageSelect(int type) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().storageSelect(type)));
    }

    public static Observable<LinkResult<List<LinkMenu>>> getMenu(boolean state) {
        // The boolean is passed through to getMenu as is, and the list arrives inside the
        // LinkResult exactly as the SDK returns it.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getMenu(state)));
    }

    public static Observable<LinkResult<Integer>> setMenuState(int menuItem, String value) {
        // menuItem and value are forwarded without conversion, and value stays a String whatever
        // setting it targets.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setMenuState(menuItem, value)));
    }

    public static Observable<LinkResult<Integer>> setPIRInterval(int interval) {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setPIRInterval(interval)));
    }

    public static Observable<LinkResult<Integer>> setPIRMonitoringPeriodTime(int way, String start, String end) {
        // way, start and end go to the SDK untouched, so the text format of start and end is
        // whatever the SDK accepts.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().setPIRMonitoringPeriodTime(way, start, end)));
    }

    public static Observable<LinkResult<Integer>> sendUpgradeFile(int type, String filePath) {
        // filePath is passed unchanged and is not checked for existence here, so a missing file is
        // reported only through the SDK's result or an exception routed to onError.
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().sendUpgradeFile(type, filePath)));
    }

    public static Observable<LinkResult<Integer>> getWorkMode() {
        return Observable.create(emitter -> dispatchResult(emitter, Link.getInstance().getWorkMode()));
    }

    /**
     * Raw types let this single helper accept every LinkResult<T> that the wrappers produce and
     * emit it into the matching emitter.
     */
    private static void dispatchResult(ObservableEmitter emitter, LinkResult data) {
        // Skips emission when the subscriber disposed before the SDK call returned, so the result
        // of a cancelled request is dropped rather than delivered.
        if (!emitter.isDisposed()) {
            emitter.onNext(data);
        }
        // Checked again because delivering onNext can dispose the emitter. With take(1)
        // downstream, the first item disposes upstream, and a null data value makes RxJava report
        // an error instead, which also disposes. In either case onComplete is then not sent.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}

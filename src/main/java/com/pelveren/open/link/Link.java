/*
 * Wraps a native device-link library behind a process-wide singleton, and most public methods
 * forward straight to a native method of matching name and return its LinkResult unchanged. The
 * constructor hands the native side a weak reference to the instance. The two static post methods
 * resolve such a reference and pass work to notifyHandler's Looper thread. There, notifications
 * become broadcast Intents using the action and extras named in Action and Extra, and progress
 * values go to the registered LinkProgressCallback. init stores the Context that the broadcasts
 * and the Wi-Fi helpers read.
 */
package com.pelveren.open.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelveren.open.android.client.ADSEClient;

import java.lang.ref.WeakReference;
import java.util.List;

public final class Link {

    static {
        // The library is loaded once, when the class is initialised, before any native method
        // below can be bound.
        System.loadLibrary("adselink");
    }

    /**
     * Holds an application-supplied Context through a static singleton, hence the lint
     * suppression; volatile makes the double-checked creation in getInstance publish a fully built
     * object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Link instance = null;
    private Context context = null;
    private long nativeContext = 0;
    /**
     * Null only when neither the calling thread nor the main thread has a Looper; both post
     * methods check for this and drop the event.
     */
    private NotifyHandler notifyHandler = null;
    /**
     * Read again on the handler thread when progress is delivered, so replacing or clearing it
     * affects updates that are already queued.
     */
    private LinkProgressCallback progressCallback = null;

    /**
     * Prefers the Looper of the thread that first calls getInstance, so notifications and progress
     * are delivered on that thread, and falls back to the main Looper.
     */
    private Link() {
        Looper looper = Looper.myLooper();
        if (null != looper) {
            notifyHandler = new NotifyHandler(looper);
        } else {
            looper = Looper.getMainLooper();
            if (null != looper) {
                notifyHandler = new NotifyHandler(looper);
            } else {
                notifyHandler = null;
            }
        }
        // The native side gets a WeakReference, which the static post methods resolve and ignore
        // once it has been cleared.
        n_setup(new WeakReference<>(this));
    }

    public static Link getInstance() {
        // The unsynchronised check avoids taking the lock once the instance exists, and the second
        // check inside the lock stops two racing threads from both constructing it and calling
        // n_setup twice.
        if (null == instance) {
            synchronized (Link.class) {
                if (null == instance) {
                    instance = new Link();
                }
            }
        }

        return instance;
    }

    /**
     * Emits the low byte first, the order used for DhcpInfo.serverAddress below; for example,
     * 0x0101A8C0 gives 192.168.1.1. Masking each shifted value with 0xFF keeps sign extension from
     * the top byte out of the last octet.
     */
    private static String intToIp(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i & 0xFF).append(".").append((i >> 8) & 0xFF).append(".")
                .append((i >> 16) & 0xFF).append(".").append((i >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Static accessor used by NotifyHandler; it returns null until init has been called.
     */
    public static Context getContext(Link link) {
        return link.context;
    }

    /**
     * Stores the Context before n_init runs; NotifyHandler and the Wi-Fi helpers read it from this
     * field.
     */
    public void init(Context context) {
        this.context = context;
        ADSEClient.initialize(context);
        n_init();
    }

    public void disconnect() {
        n_disconnect();
        // Passing null clears every pending notification and progress runnable, so nothing queued
        // before the disconnect is delivered after it.
        if (null != notifyHandler) {
            notifyHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This method and the public wrappers below pass their arguments to the native method of
     * matching name and return its LinkResult with no checks or conversion on the Java side.
     */
    public LinkResult<Void> connect() {
        return n_connect();
    }

    public LinkResult<Boolean> clearNetChannelConfig() {
        return n_clear_net_channel_config();
    }

    public LinkResult<Boolean> configNetChannel() {
        return n_config_net_channel();
    }

    public LinkResult<String> getWiFiSSID() {
        return n_get_wifi_ssid();
    }

    public LinkResult<Integer> setWiFiSSID(String ssid) {
        return n_set_wifi_ssid(ssid);
    }

    public LinkResult<String> getWiFiPassword() {
        return n_get_wifi_password();
    }

    public LinkResult<Integer> setWiFiPassword(String password) {
        return n_set_wifi_password(password);
    }

    public LinkResult<String> getWiFiSSIDFromDevice() {
        return n_get_wifi_ssid_from_device();
    }

    public void heartbeatOn() {
        n_heartbeat_on();
    }

    public void heartbeatOff() {
        n_heartbeat_off();
    }

    /**
     * Returns null when no Context has been stored or the system reports no DHCP info; otherwise
     * it returns the server address in dotted form.
     */
    private String getDHCPServerIP() {
        if (null == context) {
            return null;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        return null == di ? null : intToIp(di.serverAddress);
    }

    /**
     * Both helpers pass the stored Context to NetworkBinder with a bind type and return its
     * boolean result.
     */
    private boolean bindToWiFiNet() {
        return NetworkBinder.configureProcessNetwork(context, NetworkBinder.BindType.BIND_WIFI);
    }

    private boolean clearNetBind() {
        return NetworkBinder.configureProcessNetwork(context, NetworkBinder.BindType.BIND_CLEAR);
    }

    public LinkResult<Boolean> checkCapability(int capability) {
        return n_check_capability(capability);
    }

    public LinkResult<LinkSpace> getStorageSpace(int storageType) {
        return n_get_storage_space(storageType);
    }

    public LinkResult<LinkSoftwareVersion> getSoftwareVersion(int storageType) {
        return n_get_software_version(storageType);
    }

    public LinkResult<Integer> getBatteryState() {
        return n_get_battery_state();
    }

    public LinkResult<Integer> setWorkMode(int workMode) {
        return n_set_workmode(workMode);
    }

    public LinkResult<Integer> getWorkMode() {
        return n_get_workmode();
    }

    public LinkResult<Integer> takePhoto() {
        return n_take_photo();
    }

    public LinkResult<Integer> setVideoRecState(int state) {
        return n_set_video_rec_state(state);
    }

    public LinkResult<Integer> getVideoRecState() {
        return n_get_video_rec_state();
    }

    public LinkResult<Integer> getVideoRecTime() {
        return n_get_video_rec_time();
    }

    public LinkResult<List<Integer>> getFileDir() {
        return n_get_file_dir();
    }

    public LinkResult<List<LinkFile>> getFileList(int fileType, int startIndex, int pageSize) {
        return n_get_file_list(fileType, startIndex, pageSize);
    }

    public LinkResult<Integer> deleteFile(String fileName) {
        return n_delete_file(fileName);
    }

    public LinkResult<String> getFileGPSInfo(String fileName) {
        return n_get_file_gpsinfo(fileName);
    }

    public LinkResult<Integer> copyFile(String fileName) {
        return n_copy_file(fileName);
    }

    public LinkResult<Integer> getFileCopyState() {
        return n_get_file_copy_state();
    }

    public LinkResult<Integer> getFileCopyProgress() {
        return n_get_file_copy_progress();
    }

    public LinkResult<Integer> getOTASupportState() {
        return n_get_ota_support_state();
    }

    public LinkResult<Integer> softwareUpdate(int sType, String sFilePath) {
        return n_software_update(sType, sFilePath);
    }

    public LinkResult<Integer> sendUpgradeFile(int sType, String sFilePath) {
        return n_send_upgrade_file(sType, sFilePath);
    }

    public LinkResult<Integer> getExternalStorageState() {
        return n_get_external_storage_state();
    }

    public LinkResult<Integer> systemReset() {
        return n_system_reset();
    }

    public LinkResult<Integer> storageSelect(int storageType) {
        return n_storage_select(storageType);
    }

    public LinkResult<Integer> storageFormat(int storageType) {
        return n_storage_format(storageType);
    }

    public LinkResult<String> getMenuState(int menuType) {
        return n_get_menu_state(menuType);
    }

    public LinkResult<Integer> setMenuState(int menuType, String state) {
        return n_set_menu_state(menuType, state);
    }

    public LinkResult<List<LinkStreamUrl>> getStreamUrl() {
        return n_get_stream_url();
    }

    public LinkResult<Integer> timeSync() {
        return n_time_sync();
    }

    public LinkResult<Integer> setPIRInterval(int interval) {
        return n_set_pir_interval(interval);
    }

    public LinkResult<Integer> setPIRMonitoringPeriodTime(int monitor, String beginTime, String endTime) {
        return n_set_pir_monitoring_period_time(monitor, beginTime, endTime);
    }

    public LinkResult<Integer> snapshot() {
        return n_snapshot();
    }

    public LinkResult<List<LinkMenu>> getMenu(boolean all) {
        return n_get_menu(all);
    }

    public LinkResult<String> systemVersion(int sType) {
        return n_system_version(sType);
    }

    public String sdkVersion() {
        return n_sdk_version();
    }

    /**
     * Each deprecated is and should query returns an Integer from native for one feature, whereas
     * checkCapability takes a capability code and returns a Boolean.
     */
    @Deprecated
    public LinkResult<Integer> isPhotoModeSupported() {
        return n_is_photo_mode_supported();
    }

    @Deprecated
    public LinkResult<Integer> isStorageSelectSupported() {
        return n_is_storage_select_supported();
    }

    @Deprecated
    public LinkResult<Integer> isMultipleStorageSupported() {
        return n_is_multiple_storage_supported();
    }

    @Deprecated
    public LinkResult<Integer> isInternalStorageFormatSupported() {
        return n_is_internal_storage_format_supported();
    }

    @Deprecated
    public LinkResult<Integer> isFileGPSInfoSupported() {
        return n_is_file_gpsinfo_supported();
    }

    @Deprecated
    public LinkResult<Integer> shouldShowRTMapTracks() {
        return n_should_show_rt_map_tracks();
    }

    @Deprecated
    public LinkResult<Integer> shouldShowExternalStorageSpace() {
        return n_should_show_external_storage_space();
    }

    /**
     * sec goes to native unchanged, with no range check on the Java side.
     */
    public void setHeartbeatInterval(int sec) {
        n_set_heartbeat_interval(sec);
    }

    /**
     * May be set or cleared at any time; postProgressMessageFromNative checks it before posting,
     * and notifyProgress checks it again when the post runs.
     */
    public void setProgressCallback(LinkProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * ref must be a WeakReference to a Link, type becomes msg.what and extra becomes msg.obj. A
     * null at any step (the reference, a cleared instance or a missing handler) silently drops the
     * notification.
     */
    private static void postNotifyMessageFromNative(Object ref, int type, String extra) {
        if (ref == null) {
            return;
        }
        Link _link = (Link) ((WeakReference) ref).get();
        if (_link == null) {
            return;
        }

        Handler _handler = _link.notifyHandler;
        if (_handler == null) {
            return;
        }

        // obtainMessage takes a pooled Message bound to this handler, so sendMessage queues it for
        // handleMessage on the handler's Looper thread.
        Message msg = _handler.obtainMessage();
        msg.what = type;
        msg.obj = extra;
        _handler.sendMessage(msg);
    }

    /**
     * Needs at least three characters, so an empty quoted name such as "" counts as unquoted,
     * while "Cam" in quotes passes.
     */
    private boolean isQuoted(String ssid) {
        return (ssid != null && ssid.length() > 2  && ssid.charAt(0) == '"'
                && ssid.charAt(ssid.length() - 1) == '"');
    }

    private String getWiFiSSIDByAndroid() {
        String ssid = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getSSID();
        // Android reports a named network's SSID in double quotes; any value that is not quoted,
        // including null, yields "" rather than the raw string.
        return isQuoted(ssid) ? ssid.substring(1, ssid.length() - 1) : "";
    }

    /**
     * Runs on the handler thread and passes c, tc, p and tp to onProgress in the order they were
     * received.
     */
    private static void notifyProgress(final Link link, double c, double tc, double p, double tp) {
        // the callback may have been cleared since the progress was posted
        LinkProgressCallback callback = link.progressCallback;
        if (callback != null) {
            callback.onProgress(c, tc, p, tp);
        }
    }

    /**
     * Uses the same reference resolution and null checks as postNotifyMessageFromNative, but the
     * four doubles travel in a captured lambda rather than in a Message.
     */
    private static void postProgressMessageFromNative(final Object ref, final double c, final double tc, final double p, final double tp) {
        if (ref == null) {
            return;
        }
        Link _link = (Link) ((WeakReference) ref).get();
        if (_link == null) {
            return;
        }
        Handler _handler = _link.notifyHandler;
        if (_handler == null) {
            return;
        }

        // Skips posting when no callback is registered, so no work is queued that would do
        // nothing.
        if (_link.progressCallback != null) {
            _handler.post(() -> notifyProgress(_link, c, tc, p, tp));
        }
    }

    /**
     * Each native declaration below must match an implementation in the adselink library, so
     * renaming one or changing its signature needs a matching change in the library.
     */
    private native LinkResult<Boolean> n_clear_net_channel_config();

    private native LinkResult<Boolean> n_config_net_channel();

    private native void n_disconnect();

    private native LinkResult<Void> n_connect();

    private native LinkResult<String> n_get_wifi_ssid();

    private native LinkResult<Integer> n_set_wifi_ssid(String ssid);

    private native LinkResult<String> n_get_wifi_password();

    private native LinkResult<Integer> n_set_wifi_password(String password);

    private native LinkResult<String> n_get_wifi_ssid_from_device();

    /**
     * The post methods cast their ref argument to WeakReference, matching the object the
     * constructor passes here.
     */
    private native void n_setup(Object reference);

    private native void n_init();

    private native void n_heartbeat_on();

    private native void n_heartbeat_off();

    private native LinkResult<Boolean> n_check_capability(int capability);

    private native LinkResult<LinkSpace> n_get_storage_space(int storageType);

    private native LinkResult<LinkSoftwareVersion> n_get_software_version(int softwareType);

    private native LinkResult<Integer> n_get_battery_state();

    private native LinkResult<Integer> n_set_workmode(int workMode);

    private native LinkResult<Integer> n_get_workmode();

    private native LinkResult<Integer> n_take_photo();

    private native LinkResult<Integer> n_set_video_rec_state(int state);

    private native LinkResult<Integer> n_get_video_rec_state();

    private native LinkResult<Integer> n_get_video_rec_time();

    private native LinkResult<List<Integer>> n_get_file_dir();

    private native LinkResult<List<LinkFile>> n_get_file_list(int destType, int fileIndex, int fileAmount);

    private native LinkResult<Integer> n_delete_file(String fileName);

    private native LinkResult<String> n_get_file_gpsinfo(String fileName);

    private native LinkResult<Integer> n_copy_file(String fileName);

    private native LinkResult<Integer> n_get_file_copy_state();

    private native LinkResult<Integer> n_get_file_copy_progress();

    private native LinkResult<Integer> n_get_ota_support_state();

    private native LinkResult<Integer> n_software_update(int softwareType, String url);

    private native LinkResult<Integer> n_send_upgrade_file(int softwareType, String filePath);

    private native LinkResult<Integer> n_get_external_storage_state();

    private native LinkResult<Integer> n_system_reset();

    @Deprecated
    private native LinkResult<Integer> n_is_photo_mode_supported();

    @Deprecated
    private native LinkResult<Integer> n_is_storage_select_supported();

    @Deprecated
    private native LinkResult<Integer> n_is_multiple_storage_supported();

    @Deprecated
    private native LinkResult<Integer> n_is_internal_storage_format_supported();

    @Deprecated
    private native LinkResult<Integer> n_is_file_gpsinfo_supported();

    @Deprecated
    private native LinkResult<Integer> n_should_show_rt_map_tracks();

    @Deprecated
    private native LinkResult<Integer> n_should_show_external_storage_space();

    private native LinkResult<Integer> n_storage_select(int storageType);

    private native LinkResult<Integer> n_storage_format(int storageType);

    private native LinkResult<String> n_get_menu_state(int menuType);

    private native LinkResult<Integer> n_set_menu_state(int menuType, String state);

    private native LinkResult<List<LinkStreamUrl>> n_get_stream_url();

    private native LinkResult<Integer> n_time_sync();

    private native LinkResult<Integer> n_set_pir_interval(int interval);

    private native LinkResult<Integer> n_set_pir_monitoring_period_time(int monitor, String beginTime, String endTime);

    private native LinkResult<Integer> n_snapshot();

    private native LinkResult<List<LinkMenu>> n_get_menu(boolean all);

    private native LinkResult<String> n_system_version(int componentType);

    private native String n_sdk_version();

    private native void n_set_heartbeat_interval(int sec);

    /**
     * Action set on every notification broadcast; receivers register for this string to get them.
     */
    public interface Action {
        String NOTIFY = "linksdk_action_notify";
    }

    /**
     * Intent extra keys: NOTIFY_CODE carries the int msg.what and NOTIFY_DATA carries the String
     * extra, which may be null.
     */
    public interface Extra {
        String NOTIFY_CODE = "linksdk_extra_notify_code";
        String NOTIFY_DATA = "linksdk_extra_notify_data";
    }

    /**
     * Declared as an inner, non-static class so that handleMessage can reach the owning Link's
     * Context through Link.this.
     */
    public class NotifyHandler extends Handler {

        public NotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handler's default handleMessage does nothing, so this call does not affect the
            // broadcast.
            super.handleMessage(msg);

            Log.d(LinkConstants.LOG_TAG, "receive notify message type: " + msg.what + ", extra: " + msg.obj);

            Intent intent = new Intent(Action.NOTIFY);
            intent.putExtra(Extra.NOTIFY_CODE, msg.what);
            // The cast holds because postNotifyMessageFromNative puts only a String in obj;
            // progress posts carry a Runnable, which is run directly and never reaches
            // handleMessage.
            intent.putExtra(Extra.NOTIFY_DATA, (String) msg.obj);
            // Needs init to have stored a Context; the broadcast goes out through that Context to
            // every registered receiver.
            getContext(Link.this).sendBroadcast(intent);
        }
    }
}

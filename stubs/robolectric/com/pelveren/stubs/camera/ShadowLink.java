/*
 * A Robolectric shadow that answers the native n_ methods of Link from the SimCamera held by
 * camera(), which is replaced, and the old one stopped, whenever the test Application changes.
 * Most calls first pass through fail or intFail, which give the error forced for that call name in
 * the camera's errors map, else LINK_ERR_NOT_CONNECT while unconnected, else null so that or runs
 * the real answer. Work mode, recording, selected memory, menus and copy state live on that shared
 * camera, so answers depend on earlier calls; a file copy, for one, completes only through
 * repeated progress queries.
 */
package com.pelveren.stubs.camera;

/*
 * Stand-in for the native adselink library behind com.pelveren.open.link.Link: skips its
 * System.loadLibrary and answers every n_* method from a simulated dash cam (SimCamera, whose
 * header lists its state and API). Results follow the library's rules: never null; code 0 is done
 * (Integer data >= 0 done, < 0 a LinkCode.StateCode refusal); any other code a LinkCode.ErrorCode.
 * Notifications and transfer progress go through Link's own postNotifyMessageFromNative /
 * postProgressMessageFromNative, with the WeakReference Link gave n_setup.
 *
 * For tests:  SimCamera cam = ShadowLink.camera();   // this test's camera (fresh per test)
 */

import android.app.Application;

import com.pelveren.open.link.Link;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkFile;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.open.link.LinkResult;
import com.pelveren.open.link.LinkSoftwareVersion;
import com.pelveren.open.link.LinkSpace;
import com.pelveren.open.link.LinkStreamUrl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.pelveren.open.link.LinkCode.ErrorCode.LINK_ERR_FILE_OPEN_FAILED;
import static com.pelveren.open.link.LinkCode.ErrorCode.LINK_ERR_NET_MISS;
import static com.pelveren.open.link.LinkCode.ErrorCode.LINK_ERR_NOT_CONNECT;
import static com.pelveren.open.link.LinkCode.ErrorCode.LINK_ERR_OK;
import static com.pelveren.open.link.LinkCode.ErrorCode.LINK_ERR_PARAM_ERROR;

@Implements(Link.class)
public class ShadowLink {
    private static final int EXECUTE_FAIL = LinkCode.StateCode.LINK_STATE_EXECUTE_FAIL;
    private static final int TIMED_PHOTO = 2001;  // the app's timed-photo work mode
    private static final int TIME_LAPSE = 1016;  // the app's time-lapse video work mode

    private static volatile Object sLinkRef;
    private static SimCamera sCamera;
    private static Application sCameraApp;

    /** This test's camera: a new one for each test (each new Application). */
    public static synchronized SimCamera camera() {
        Application app = RuntimeEnvironment.getApplication();
        if (sCamera == null || sCameraApp != app) {
            if (sCamera != null) {
                sCamera.stop();
            }
            sCamera = new SimCamera();
            sCameraApp = app;
        }
        return sCamera;
    }

    static void postNotify(int code, String extra) {
        callLink("postNotifyMessageFromNative", new Class<?>[]{Object.class, int.class, String.class},
                sLinkRef, code, extra);
    }

    static void postProgress(double c, double tc, double p, double tp) {
        callLink("postProgressMessageFromNative",
                new Class<?>[]{Object.class, double.class, double.class, double.class, double.class},
                sLinkRef, c, tc, p, tp);
    }

    private static void callLink(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Link.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---- answers ----

    private static <T> LinkResult<T> ok(T data) {
        return new LinkResult<>(LINK_ERR_OK, data);
    }

    /** The forced error of a call, or not connected; null when the call may go on. */
    private static Integer failure(String call) {
        SimCamera cam = camera();
        Integer code = cam.errors.get(call);
        if (code != null) {
            return code;
        }
        return cam.connected ? null : LINK_ERR_NOT_CONNECT;
    }

    private static LinkResult<Integer> intFail(String call) {
        Integer code = failure(call);
        return code == null ? null : new LinkResult<>(code, EXECUTE_FAIL);
    }

    private static <T> LinkResult<T> fail(String call) {
        Integer code = failure(call);
        return code == null ? null : new LinkResult<>(code, null);
    }

    private static <T> LinkResult<T> or(LinkResult<T> failed, java.util.function.Supplier<LinkResult<T>> answer) {
        return failed != null ? failed : answer.get();
    }

    // ---- link ----

    @Implementation
    protected void n_setup(Object reference) {
        sLinkRef = reference;
    }

    @Implementation
    protected void n_init() {
    }

    @Implementation
    protected LinkResult<Void> n_connect() {
        SimCamera cam = camera();
        Integer forced = cam.errors.get("connect");
        if (forced != null) {
            return new LinkResult<>(forced, null);
        }
        if (cam.refuseCode != 0) {
            return new LinkResult<>(cam.refuseCode, null);
        }
        if (!cam.phoneOnMyWifi()) {
            return new LinkResult<>(LINK_ERR_NET_MISS, null);
        }
        cam.connected = true;
        return ok(null);
    }

    @Implementation
    protected void n_disconnect() {
        SimCamera cam = camera();
        cam.connected = false;
        cam.heartbeat = false;
    }

    @Implementation
    protected void n_heartbeat_on() {
        camera().heartbeat = true;
    }

    @Implementation
    protected void n_heartbeat_off() {
        camera().heartbeat = false;
    }

    @Implementation
    protected void n_set_heartbeat_interval(int sec) {
        camera().heartbeatInterval = sec;
    }

    @Implementation
    protected LinkResult<Boolean> n_config_net_channel() {
        return or(fail("config_net_channel"), () -> ok(true));
    }

    @Implementation
    protected LinkResult<Boolean> n_clear_net_channel_config() {
        return or(fail("clear_net_channel_config"), () -> ok(true));
    }

    @Implementation
    protected String n_sdk_version() {
        return "sim-1.0";
    }

    @Implementation
    protected LinkResult<Integer> n_time_sync() {
        return or(intFail("time_sync"), () -> ok(LinkCode.StateCode.LINK_STATE_OK));
    }

    // ---- Wi-Fi ----

    @Implementation
    protected LinkResult<String> n_get_wifi_ssid() {
        return or(fail("get_wifi_ssid"), () -> ok(camera().ssid));
    }

    @Implementation
    protected LinkResult<String> n_get_wifi_ssid_from_device() {
        return or(fail("get_wifi_ssid_from_device"), () -> ok(camera().ssid));
    }

    @Implementation
    protected LinkResult<String> n_get_wifi_password() {
        return or(fail("get_wifi_password"), () -> ok(camera().password));
    }

    @Implementation
    protected LinkResult<Integer> n_set_wifi_ssid(String ssid) {
        return or(intFail("set_wifi_ssid"), () -> {
            if (ssid == null || ssid.isEmpty() || ssid.length() > 32) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            camera().ssid = ssid;
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_set_wifi_password(String password) {
        return or(intFail("set_wifi_password"), () -> {
            if (password == null || password.length() < 8 || password.length() > 63) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            camera().password = password;
            return ok(0);
        });
    }

    // ---- device ----

    @Implementation
    protected LinkResult<Boolean> n_check_capability(int capability) {
        return or(fail("check_capability"), () -> ok(camera().capable(capability)));
    }

    private LinkResult<Integer> capInt(String call, int cap) {
        return or(intFail(call), () -> ok(camera().capable(cap) ? 1 : 0));
    }

    @Implementation
    protected LinkResult<Integer> n_is_photo_mode_supported() {
        return capInt("is_photo_mode_supported", LinkCode.Capability.LINK_CAP_PHOTO_MODE);
    }

    @Implementation
    protected LinkResult<Integer> n_is_storage_select_supported() {
        return capInt("is_storage_select_supported", LinkCode.Capability.LINK_CAP_STORAGE_SWITCH);
    }

    @Implementation
    protected LinkResult<Integer> n_is_multiple_storage_supported() {
        return capInt("is_multiple_storage_supported", LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE);
    }

    @Implementation
    protected LinkResult<Integer> n_is_internal_storage_format_supported() {
        return capInt("is_internal_storage_format_supported", LinkCode.Capability.LINK_CAP_FORMAT_INTERNAL_STORAGE);
    }

    @Implementation
    protected LinkResult<Integer> n_is_file_gpsinfo_supported() {
        return capInt("is_file_gpsinfo_supported", LinkCode.Capability.LINK_CAP_GPS_IN_FILE);
    }

    @Implementation
    protected LinkResult<Integer> n_should_show_rt_map_tracks() {
        return capInt("should_show_rt_map_tracks", LinkCode.Capability.LINK_CAP_DISPLAY_RT_TRACK);
    }

    @Implementation
    protected LinkResult<Integer> n_should_show_external_storage_space() {
        return capInt("should_show_external_storage_space", LinkCode.Capability.LINK_CAP_EXTERNAL_STORAGE_SPACE);
    }

    @Implementation
    protected LinkResult<Integer> n_get_battery_state() {
        return or(intFail("get_battery_state"), () -> ok(camera().battery));
    }

    @Implementation
    protected LinkResult<LinkSoftwareVersion> n_get_software_version(int type) {
        return or(fail("get_software_version"), () -> {
            SimCamera cam = camera();
            if (type != LinkCode.SoftwareType.LINK_SOFTWARE_FW && type != LinkCode.SoftwareType.LINK_SOFTWARE_EDOG) {
                return new LinkResult<>(LINK_ERR_PARAM_ERROR, null);
            }
            String v = type == LinkCode.SoftwareType.LINK_SOFTWARE_FW ? cam.fwVersion : cam.edogVersion;
            return ok(new LinkSoftwareVersion(cam.company, cam.productName, cam.locale, v));
        });
    }

    @Implementation
    protected LinkResult<String> n_system_version(int type) {
        return or(fail("system_version"), () -> ok(type == LinkCode.SoftwareType.LINK_SOFTWARE_EDOG
                ? camera().edogVersion : camera().fwVersion));
    }

    @Implementation
    protected LinkResult<Integer> n_system_reset() {
        return or(intFail("system_reset"), () -> {
            SimCamera cam = camera();
            synchronized (cam.menus) {
                cam.menus.clear();
                cam.menus.addAll(SimCamera.defaultMenus());
            }
            cam.workMode = LinkCode.WorkMode.LINK_WORKMODE_VIDEO;
            return ok(0);
        });
    }

    // ---- work mode, recording, photos ----

    @Implementation
    protected LinkResult<Integer> n_set_workmode(int mode) {
        return or(intFail("set_workmode"), () -> {
            SimCamera cam = camera();
            // besides 0..2, the app sets the sub modes 2001 (timed photo) and 1016 (time-lapse video)
            if ((mode < 0 || mode > 2) && mode != TIMED_PHOTO && mode != TIME_LAPSE) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            if ((mode == LinkCode.WorkMode.LINK_WORKMODE_PHOTO || mode == TIMED_PHOTO)
                    && !cam.capable(LinkCode.Capability.LINK_CAP_PHOTO_MODE)) {
                return ok(LinkCode.StateCode.LINK_STATE_ILLEGAL_STATE);
            }
            if (mode != LinkCode.WorkMode.LINK_WORKMODE_VIDEO) {
                cam.recording = 0;
            }
            cam.workMode = mode;
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_get_workmode() {
        return or(intFail("get_workmode"), () -> ok(camera().workMode));
    }

    /** The state a card must be in to be written: 0, or the StateCode that refuses it. */
    private static int writable(SimCamera.Storage s) {
        switch (s.state) {
            case LinkCode.StorageState.LINK_CARD_OK:
                return s.free > 0 ? 0 : LinkCode.StateCode.LINK_STATE_STORAGE_FULL;
            case LinkCode.StorageState.LINK_CARD_REMOVED:
                return LinkCode.StateCode.LINK_STATE_STORAGE_NONE;
            case LinkCode.StorageState.LINK_CARD_FULL:
                return LinkCode.StateCode.LINK_STATE_STORAGE_FULL;
            case LinkCode.StorageState.LINK_CARD_BAD:
                return LinkCode.StateCode.LINK_STATE_STORAGE_SLOW;
            default:
                return LinkCode.StateCode.LINK_STATE_STORAGE_ERROR;
        }
    }

    @Implementation
    protected LinkResult<Integer> n_set_video_rec_state(int state) {
        return or(intFail("set_video_rec_state"), () -> {
            SimCamera cam = camera();
            if (state != 0 && state != 1) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            if (state == 1) {
                if (cam.workMode != LinkCode.WorkMode.LINK_WORKMODE_VIDEO && cam.workMode != TIME_LAPSE) {
                    return ok(LinkCode.StateCode.LINK_STATE_ILLEGAL_STATE);
                }
                int w = writable(cam.current());
                if (w != 0) {
                    return ok(w);
                }
                if (cam.recording == 0) {
                    cam.recordingSince = System.currentTimeMillis();
                }
            }
            cam.recording = state;
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_get_video_rec_state() {
        return or(intFail("get_video_rec_state"), () -> ok(camera().recording));
    }

    @Implementation
    protected LinkResult<Integer> n_get_video_rec_time() {
        return or(intFail("get_video_rec_time"), () -> {
            SimCamera cam = camera();
            return ok(cam.recording == 1 ? (int) ((System.currentTimeMillis() - cam.recordingSince) / 1000) : 0);
        });
    }

    /** A new photo in the current memory: a copy of a sample photo under the time's name. */
    private static LinkResult<Integer> shoot(String call) {
        return or(intFail(call), () -> {
            SimCamera cam = camera();
            SimCamera.Storage s = cam.current();
            int w = writable(s);
            if (w != 0) {
                return ok(w);
            }
            File sample = null;
            File[] samples = new File(System.getProperty("camera.samples", "stubs/camera"), "Photo").listFiles();
            if (samples != null && samples.length > 0) {
                Arrays.sort(samples);
                sample = samples[s.files.size() % samples.length];
            }
            if (sample == null) {
                return ok(LinkCode.StateCode.LINK_STATE_FILE_WR_ERROR);
            }
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_F.JPG";
            File out = cam.newFile(name);
            try {
                Files.copy(sample.toPath(), out.toPath());
            } catch (IOException e) {
                return ok(LinkCode.StateCode.LINK_STATE_FILE_WR_ERROR);
            }
            cam.addFile(s == cam.storages[0] ? 0 : 1, LinkCode.DirType.LINK_DIR_PHOTO, out);
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_take_photo() {
        return shoot("take_photo");
    }

    @Implementation
    protected LinkResult<Integer> n_snapshot() {
        return shoot("snapshot");
    }

    @Implementation
    protected LinkResult<List<LinkStreamUrl>> n_get_stream_url() {
        return or(fail("get_stream_url"), () -> {
            List<LinkStreamUrl> l = new ArrayList<>();
            l.add(new LinkStreamUrl(LinkCode.WorkMode.LINK_WORKMODE_VIDEO, camera().url("/live/1")));
            l.add(new LinkStreamUrl(LinkCode.WorkMode.LINK_WORKMODE_PHOTO, camera().url("/live/0")));
            return ok(l);
        });
    }

    // ---- storage ----

    @Implementation
    protected LinkResult<Integer> n_get_external_storage_state() {
        return or(intFail("get_external_storage_state"), () -> ok(camera().storages[1].state));
    }

    @Implementation
    protected LinkResult<LinkSpace> n_get_storage_space(int storageType) {
        return or(fail("get_storage_space"), () -> {
            if (storageType != 0 && storageType != 1) {
                return new LinkResult<>(LINK_ERR_PARAM_ERROR, null);
            }
            SimCamera.Storage s = camera().storages[storageType];
            if (s.state == LinkCode.StorageState.LINK_CARD_REMOVED) {
                return ok(new LinkSpace(0, 0));
            }
            return ok(new LinkSpace(s.free, s.total));
        });
    }

    @Implementation
    protected LinkResult<Integer> n_storage_select(int storageType) {
        return or(intFail("storage_select"), () -> {
            SimCamera cam = camera();
            if (storageType != 0 && storageType != 1) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            if (!cam.capable(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE) && storageType != 1) {
                return ok(LinkCode.StateCode.LINK_STATE_STORAGE_NONE);
            }
            cam.selectedStorage = storageType;
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_storage_format(int storageType) {
        return or(intFail("storage_format"), () -> {
            SimCamera cam = camera();
            if (storageType != 0 && storageType != 1) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            SimCamera.Storage s = cam.storages[storageType];
            if (s.state == LinkCode.StorageState.LINK_CARD_REMOVED) {
                return ok(LinkCode.StateCode.LINK_STATE_STORAGE_NONE);
            }
            s.files.clear();
            s.free = s.total;
            s.state = LinkCode.StorageState.LINK_CARD_OK;
            return ok(0);
        });
    }

    // ---- files ----

    @Implementation
    protected LinkResult<List<Integer>> n_get_file_dir() {
        return or(fail("get_file_dir"), () -> {
            List<Integer> dirs = new ArrayList<>();
            dirs.add(LinkCode.DirType.LINK_DIR_VIDEO);
            if (camera().capable(LinkCode.Capability.LINK_CAP_PHOTO_MODE)) {
                dirs.add(LinkCode.DirType.LINK_DIR_PHOTO);
            }
            dirs.add(LinkCode.DirType.LINK_DIR_EVENT);
            return ok(dirs);
        });
    }

    @Implementation
    protected LinkResult<List<LinkFile>> n_get_file_list(int dir, int start, int count) {
        return or(fail("get_file_list"), () -> {
            SimCamera cam = camera();
            SimCamera.Storage s = cam.current();
            int storage = s == cam.storages[0] ? 0 : 1;
            List<LinkFile> out = new ArrayList<>();
            if (s.state != LinkCode.StorageState.LINK_CARD_OK && s.state != LinkCode.StorageState.LINK_CARD_FULL) {
                return ok(out);
            }
            List<SimCamera.CamFile> files;
            synchronized (s.files) {
                files = new ArrayList<>(s.files);
            }
            files.removeIf(f -> f.dir != dir);
            files.sort(Comparator.comparingLong((SimCamera.CamFile f) -> f.timestamp).reversed());
            for (int i = Math.max(0, start); i < files.size() && out.size() < count; i++) {
                SimCamera.CamFile f = files.get(i);
                String id = SimCamera.id(storage, f);
                String url = cam.url("/" + id);
                out.add(new LinkFile(f.name, f.size(), f.timestamp, url, url, cam.url("/thumb/" + id), id));
            }
            return ok(out);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_delete_file(String extra) {
        return or(intFail("delete_file"), () -> {
            SimCamera cam = camera();
            Object[] hit = cam.byId(extra);
            if (hit == null) {
                return ok(LinkCode.StateCode.LINK_STATE_FILE_NOT_EXIST);
            }
            SimCamera.Storage s = cam.storages[(int) hit[0]];
            SimCamera.CamFile f = (SimCamera.CamFile) hit[1];
            s.files.remove(f);
            s.free = Math.min(s.total, s.free + f.size());
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<String> n_get_file_gpsinfo(String extra) {
        return or(fail("get_file_gpsinfo"), () -> {
            SimCamera cam = camera();
            if (!cam.capable(LinkCode.Capability.LINK_CAP_GPS_IN_FILE)) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_PROTOCOL_NOT_ADAPT, null);
            }
            Object[] hit = cam.byId(extra);
            if (hit == null) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_CACHE_FILE_MISS, null);
            }
            try {
                return ok(SimCamera.gpsXml(((SimCamera.CamFile) hit[1]).source));
            } catch (IOException e) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_FILE_READ_FAILED, null);
            }
        });
    }

    // ---- copy between the two memories ----

    @Implementation
    protected LinkResult<Integer> n_copy_file(String extra) {
        return or(intFail("copy_file"), () -> {
            SimCamera cam = camera();
            synchronized (cam) {
                if (cam.copyState == LinkCode.FileCopyState.LINK_FILE_COPY_EXECUTING) {
                    return ok(LinkCode.StateCode.LINK_STATE_ILLEGAL_STATE);
                }
                Object[] hit = cam.byId(extra);
                if (hit == null) {
                    return ok(LinkCode.StateCode.LINK_STATE_FILE_NOT_EXIST);
                }
                int target = 1 - (int) hit[0];
                if (!cam.capable(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE)) {
                    return ok(LinkCode.StateCode.LINK_STATE_STORAGE_NONE);
                }
                int w = writable(cam.storages[target]);
                if (w != 0) {
                    return ok(w);
                }
                cam.copying = (SimCamera.CamFile) hit[1];
                cam.copyTarget = target;
                cam.copyProgress = 0;
                cam.copyState = LinkCode.FileCopyState.LINK_FILE_COPY_EXECUTING;
                return ok(0);
            }
        });
    }

    @Implementation
    protected LinkResult<Integer> n_get_file_copy_state() {
        return or(intFail("get_file_copy_state"), () -> ok(camera().copyState));
    }

    /** Each query moves the copy on by copyStep; at 100 the file is in the other memory. */
    @Implementation
    protected LinkResult<Integer> n_get_file_copy_progress() {
        return or(intFail("get_file_copy_progress"), () -> {
            SimCamera cam = camera();
            synchronized (cam) {
                if (cam.copyState != LinkCode.FileCopyState.LINK_FILE_COPY_EXECUTING) {
                    return ok(cam.copyProgress);
                }
                cam.copyProgress = Math.min(100, cam.copyProgress + Math.max(1, cam.copyStep));
                if (cam.copyProgress == 100) {
                    if (cam.copying != null && cam.file(cam.copyTarget, cam.copying.dir, cam.copying.name) == null) {
                        cam.addFile(cam.copyTarget, cam.copying.dir, cam.copying.source);
                    }
                    cam.copying = null;
                    cam.copyState = LinkCode.FileCopyState.LINK_FILE_COPY_NONE;
                }
                return ok(cam.copyProgress);
            }
        });
    }

    // ---- firmware ----

    @Implementation
    protected LinkResult<Integer> n_get_ota_support_state() {
        return or(intFail("get_ota_support_state"), () -> ok(camera().otaSupport));
    }

    /** Receives the file in 64 KiB pieces, posting (1, 1, total bytes, bytes sent) after each. */
    @Implementation
    protected LinkResult<Integer> n_send_upgrade_file(int type, String filePath) {
        return or(intFail("send_upgrade_file"), () -> {
            SimCamera cam = camera();
            if (type != LinkCode.SoftwareType.LINK_SOFTWARE_FW && type != LinkCode.SoftwareType.LINK_SOFTWARE_EDOG) {
                return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
            }
            if (writable(cam.storages[1]) != 0) {
                return ok(LinkCode.StateCode.LINK_STATE_FW_STORAGE_ERROR);
            }
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(new File(filePath).toPath());
            } catch (IOException | RuntimeException e) {
                return new LinkResult<>(LINK_ERR_FILE_OPEN_FAILED, LinkCode.StateCode.LINK_STATE_FW_READ_ERROR);
            }
            int piece = 64 * 1024;
            for (int sent = 0; sent < bytes.length; ) {
                sent = Math.min(bytes.length, sent + piece);
                postProgress(1, 1, bytes.length, sent);
            }
            cam.uploads.put(type, bytes);
            return ok(0);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_software_update(int type, String path) {
        return or(intFail("software_update"), () -> {
            SimCamera cam = camera();
            byte[] bytes = cam.uploads.get(type);
            if (bytes == null || bytes.length == 0) {
                return ok(LinkCode.StateCode.LINK_STATE_FW_READ_ERROR);
            }
            cam.updated.add(type);
            return ok(0);
        });
    }

    // ---- menus ----

    @Implementation
    protected LinkResult<List<LinkMenu>> n_get_menu(boolean all) {
        return or(fail("get_menu"), () -> {
            SimCamera cam = camera();
            List<LinkMenu> out = new ArrayList<>();
            synchronized (cam.menus) {
                for (LinkMenu m : cam.menus) {
                    if (all || m.isEnabled()) {
                        out.add(SimCamera.copy(m));
                    }
                }
            }
            return ok(out);
        });
    }

    @Implementation
    protected LinkResult<String> n_get_menu_state(int cmd) {
        return or(fail("get_menu_state"), () -> {
            LinkMenu m = camera().findMenu(cmd);
            if (m == null) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_CACHE_MENU_MISS, null);
            }
            List<LinkMenuOption> o = m.getOptions();
            return ok(m.getActive() < o.size() ? o.get(m.getActive()).getName() : null);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_set_menu_state(int cmd, String state) {
        return or(intFail("set_menu_state"), () -> {
            LinkMenu m = camera().findMenu(cmd);
            if (m == null) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_CACHE_MENU_MISS, EXECUTE_FAIL);
            }
            if (!m.isEnabled()) {
                return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_MENU_DISABLED, EXECUTE_FAIL);
            }
            List<LinkMenuOption> o = m.getOptions();
            for (int i = 0; i < o.size(); i++) {
                if (o.get(i).getName().equals(state)) {
                    m.setActive(i);
                    return ok(0);
                }
            }
            return ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR);
        });
    }

    @Implementation
    protected LinkResult<Integer> n_set_pir_interval(int interval) {
        return or(intFail("set_pir_interval"), () -> interval < 0 ? ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR)
                : setValue(LinkCode.Command.LINK_CMD_PIR_INTERVAL,
                        String.format(Locale.US, "%02d:%02d", interval / 60, interval % 60)));
    }

    @Implementation
    protected LinkResult<Integer> n_set_pir_monitoring_period_time(int monitor, String beginTime, String endTime) {
        return or(intFail("set_pir_monitoring_period_time"), () -> beginTime == null || endTime == null
                ? ok(LinkCode.StateCode.LINK_STATE_PARAM_ERROR)
                : setValue(LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME, beginTime + "-" + endTime));
    }

    /** A value menu (PIR interval "mm:ss", period "HH:mm-HH:mm") holds its value as its one option. */
    private static LinkResult<Integer> setValue(int cmd, String value) {
        LinkMenu m = camera().findMenu(cmd);
        if (m == null) {
            return new LinkResult<>(LinkCode.ErrorCode.LINK_ERR_CACHE_MENU_MISS, EXECUTE_FAIL);
        }
        List<LinkMenuOption> o = new ArrayList<>();
        o.add(new LinkMenuOption(value));
        o.get(0).setEnabled(true);
        m.setOptions(o);
        m.setActive(0);
        return ok(0);
    }
}

package com.pelveren.stubs.camera;

/*
 * Stand-in for the dash cam itself (the device behind the native adselink library): a simulated
 * camera that keeps its own state and answers ShadowLink's n_* calls from it. It serves its files,
 * thumbnails and live view over HTTP on 127.0.0.1 (system property camera.host; ephemeral port).
 *
 * API for tests (get the camera with ShadowLink.camera(); a new test gets a fresh camera):
 *   state, public fields, read or set them at any time:
 *     ssid, password                      Wi-Fi name and password (also in menus 4014/4015)
 *     workMode                            LinkCode.WorkMode: 0 photo, 1 video, 2 playback; 2001 timed
 *                                         photo, 1016 time-lapse video (their menus' sub modes)
 *     recording, recordingSince           1 recording / 0 not; System.currentTimeMillis() at start
 *     battery                             LinkCode.BatteryState (0 full .. 5 charging, 6 none)
 *     capabilities                        Map<LinkCode.Capability, Boolean>
 *     storages[0] internal, [1] external  Storage: state (LinkCode.StorageState), total, free,
 *                                         files (List<CamFile>: dir, name, source file, timestamp)
 *     selectedStorage                     the memory files/list/delete/photos go to (0 or 1)
 *     company, productName, locale, fwVersion, edogVersion, otaSupport (bit0 FW, bit1 e-dog)
 *     menus                               List<LinkMenu>, the camera's own (get_menu gives copies)
 *     copyState, copyProgress, copyStep   LinkCode.FileCopyState; percent; percent per query
 *     uploads                             Map<software type, byte[]> firmware received by
 *                                         sendUpgradeFile; updated: types installed by softwareUpdate
 *     heartbeat, heartbeatInterval        switched by heartbeatOn/Off
 *     connected                           false after Link.disconnect() until connect succeeds;
 *                                         a fresh camera answers every call (a test may open any
 *                                         screen directly)
 *     refuseCode                          != 0: connect answers this LinkCode.ErrorCode
 *     errors                              Map<call name without "n_", error code>: that call
 *                                         answers the code (e.g. errors.put("time_sync", 10303))
 *   methods:
 *     notify(code, extra)                 posts a LinkCode.NotifyCode through Link (as the device does)
 *     phoneJoins(mobileData)              puts the phone (Robolectric's Wi-Fi) on this camera's
 *                                         Wi-Fi; mobileData: cellular data on (the net bridge path).
 *                                         Applied to the app's and each new activity's managers;
 *                                         applyPhone(context) for any other Context
 *     phoneLeaves()                       turns the phone's Wi-Fi off
 *     url(path), file(storage, dir, name), addFile(storage, dir, File)
 *     defaultMenus()                      the menus of a fresh camera
 *     capable(cap), current() (the memory in use), findMenu(cmd)
 * Rules worth knowing: connect answers LINK_ERR_NET_MISS (10300) unless the phone is on the
 * camera's Wi-Fi (phoneJoins). Default capabilities: photo mode, external space, RT track, video
 * rec and rec time on; two memories, storage switch, internal format, GPS in file (7) off. With one
 * memory everything is on the external one [1]; copyFile copies a file to the other memory (needs
 * two), each getFileCopyProgress moves it by copyStep. takePhoto/snapshot add a photo (a copy of a
 * sample) to the memory in use. getFileGPSInfo (cap 7) gives <GPSInfo><RMC>..</RMC>..</GPSInfo> from
 * the RMC sentences in the file. sendUpgradeFile posts progress (1, 1, total bytes, bytes sent).
 * URLs: /<storage>/<Folder>/<name> (file; also LinkFile.extra without the slash),
 * /thumb/<storage>/<Folder>/<name> (its .THM.JPG, or the photo; for an Event video the .THM.JPG from
 * byte 512 on, where the app reads it), /live/<mode> (the newest video);
 * byte ranges (Range: bytes=from-[to]) are answered 206.
 * Sample files: stubs/camera/{Photo,Movie,Event} (system property camera.samples), loaded into the
 * external memory; videos carry their GPS track as NMEA RMC sentences, one a second.
 */

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class SimCamera {
    /** Where the camera answers: loopback only. */
    public static final String HOST = System.getProperty("camera.host", "127.0.0.1");
    /** The camera's address as the phone's Wi-Fi reports it (its DHCP server); compared, never called. */
    public static final String GATEWAY = "192.168.1.254";
    public static final String[] FOLDERS = {"Photo", "Movie", "Event"};  // by LinkCode.DirType

    public static class CamFile {
        public final int dir;
        public final String name;
        public final File source;
        public final long timestamp;

        public CamFile(int dir, String name, File source, long timestamp) {
            this.dir = dir;
            this.name = name;
            this.source = source;
            this.timestamp = timestamp;
        }

        public long size() {
            return source.length();
        }
    }

    public static class Storage {
        public volatile int state = LinkCode.StorageState.LINK_CARD_OK;
        public volatile long total;
        public volatile long free;
        public final List<CamFile> files = Collections.synchronizedList(new ArrayList<>());

        Storage(long total, long free) {
            this.total = total;
            this.free = free;
        }
    }

    public volatile String ssid = "DASHCAM-4K-0A1B";
    public volatile String password = "12345678";
    public volatile int workMode = LinkCode.WorkMode.LINK_WORKMODE_VIDEO;
    public volatile int recording = 1;
    public volatile long recordingSince = System.currentTimeMillis();
    public volatile int battery = LinkCode.BatteryState.LINK_BATTERY_CHARGE;
    public final Map<Integer, Boolean> capabilities = new ConcurrentHashMap<>();
    public final Storage[] storages = {new Storage(8L << 30, 6L << 30), new Storage(64L << 30, 40L << 30)};
    public volatile int selectedStorage = 1;
    public volatile String company = "Pelveren";
    public volatile String productName = "DC-4K";
    public volatile String locale = "en";
    public volatile String fwVersion = "1.0.3";
    public volatile String edogVersion = "2026.01";
    public volatile int otaSupport = 0;
    public final List<LinkMenu> menus = Collections.synchronizedList(new ArrayList<>());
    public volatile int copyState = LinkCode.FileCopyState.LINK_FILE_COPY_NONE;
    public volatile int copyProgress = 0;
    public volatile int copyStep = 25;
    public final Map<Integer, byte[]> uploads = new ConcurrentHashMap<>();
    public final Set<Integer> updated = Collections.synchronizedSet(new HashSet<>());
    public volatile boolean heartbeat = false;
    public volatile int heartbeatInterval = 0;
    public volatile boolean connected = true;
    public volatile int refuseCode = 0;
    public final Map<String, Integer> errors = new ConcurrentHashMap<>();

    CamFile copying;
    int copyTarget;
    private final File workDir;
    private HttpServer server;

    SimCamera() {
        capabilities.put(LinkCode.Capability.LINK_CAP_PHOTO_MODE, true);
        capabilities.put(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE, false);
        capabilities.put(LinkCode.Capability.LINK_CAP_STORAGE_SWITCH, false);
        capabilities.put(LinkCode.Capability.LINK_CAP_EXTERNAL_STORAGE_SPACE, true);
        capabilities.put(LinkCode.Capability.LINK_CAP_FORMAT_INTERNAL_STORAGE, false);
        capabilities.put(LinkCode.Capability.LINK_CAP_GPS_IN_FILE, false);
        capabilities.put(LinkCode.Capability.LINK_CAP_DISPLAY_RT_TRACK, true);
        capabilities.put(LinkCode.Capability.LINK_CAP_VIDEO_REC, true);
        capabilities.put(LinkCode.Capability.LINK_CAP_REC_TIME, true);
        menus.addAll(defaultMenus());
        try {
            workDir = Files.createTempDirectory("simcamera").toFile();
            workDir.deleteOnExit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        File samples = new File(System.getProperty("camera.samples", "stubs/camera"));
        for (int dir = 0; dir < FOLDERS.length; dir++) {
            File[] list = new File(samples, FOLDERS[dir]).listFiles();
            if (list == null) {
                continue;
            }
            for (File f : list) {
                if (!f.getName().contains(".THM.")) {
                    addFile(1, dir, f);
                }
            }
        }
    }

    // ---- state helpers ----

    public boolean capable(int cap) {
        Boolean b = capabilities.get(cap);
        return b != null && b;
    }

    public Storage current() {
        return storages[capable(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE) ? selectedStorage : 1];
    }

    /** Adds a file to a memory; its time comes from a yyyyMMdd_HHmmss name, else the file's date. */
    public CamFile addFile(int storage, int dir, File source) {
        long ts = source.lastModified();
        Matcher m = Pattern.compile("(\\d{8})_?(\\d{6})").matcher(source.getName());
        if (m.find()) {
            try {
                ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(m.group(1) + m.group(2)).getTime();
            } catch (ParseException ignored) {
            }
        }
        CamFile f = new CamFile(dir, source.getName(), source, ts);
        storages[storage].files.add(f);
        storages[storage].free = Math.max(0, storages[storage].free - f.size());
        return f;
    }

    public CamFile file(int storage, int dir, String name) {
        synchronized (storages[storage].files) {
            for (CamFile f : storages[storage].files) {
                if (f.dir == dir && f.name.equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The camera-side id (LinkFile.extra): storage/Folder/name. */
    static String id(int storage, CamFile f) {
        return storage + "/" + FOLDERS[f.dir] + "/" + f.name;
    }

    /** The memory index and file an id names, or null. */
    Object[] byId(String id) {
        if (id == null) {
            return null;
        }
        String[] p = id.split("/", 3);
        if (p.length != 3) {
            return null;
        }
        int storage;
        int dir;
        try {
            storage = Integer.parseInt(p[0]);
            dir = java.util.Arrays.asList(FOLDERS).indexOf(p[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (storage < 0 || storage > 1 || dir < 0) {
            return null;
        }
        CamFile f = file(storage, dir, p[2]);
        return f == null ? null : new Object[]{storage, f};
    }

    /** A new file of that name in the camera's own memory (a temp folder). */
    File newFile(String name) {
        File dir = new File(workDir, String.valueOf(System.nanoTime()));
        dir.mkdirs();
        return new File(dir, name);
    }

    public static List<LinkMenu> defaultMenus() {
        List<LinkMenu> l = new ArrayList<>();
        l.add(menu(LinkCode.Command.LINK_CMD_VIDEO_RESOLUTION, "Video resolution", 0, "2160P30FPS", "1440P30FPS", "1080P60FPS", "1080P30FPS"));
        l.get(0).getOptions().get(0).setExtra("recommended");
        l.add(menu(LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC, "Loop recording", 1, "OFF", "1MIN", "3MIN", "5MIN"));
        l.add(menu(LinkCode.Command.LINK_CMD_MIC, "MIC", 1, "OFF", "ON"));
        l.add(menu(LinkCode.Command.LINK_CMD_PARKING_GUARD, "Parking guard", 0, "OFF", "ON"));
        l.add(menu(LinkCode.Command.LINK_CMD_GSENSOR_SENSITIVITY, "G-sensor", 2, "OFF", "LOW", "MIDDLE", "HIGH"));
        // PIR photos: value menus, the value their one option, the rule its form
        l.add(menu(LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME, "Monitoring period", 0, "08:00-18:00"));
        l.get(l.size() - 1).setRule("HH:mm");
        l.add(menu(LinkCode.Command.LINK_CMD_PIR_INTERVAL, "PIR interval", 0, "01:30"));
        l.get(l.size() - 1).setRule("mm:ss#3599#1");
        l.add(menu(LinkCode.Command.LINK_CMD_TIMELAPSE_REC, "Time-lapse", 0, "OFF", "1S", "2S", "5S"));
        l.add(menu(LinkCode.Command.LINK_CMD_PHOTO_RESOLUTION, "Photo resolution", 0, "12M", "8M", "5M"));
        l.add(menu(LinkCode.Command.LINK_CMD_TIMER_PHOTO, "Timed photo", 0, "OFF", "3S", "5S", "10S"));
        l.add(menu(LinkCode.Command.LINK_CMD_VOLUME, "Volume", 2, "OFF", "LOW", "MIDDLE", "HIGH"));
        l.add(menu(LinkCode.Command.LINK_CMD_BOOT_SOUND, "Boot sound", 1, "OFF", "ON"));
        l.add(menu(LinkCode.Command.LINK_CMD_GPS_SPEED_UNIT, "Speed unit", 0, "KMH", "MPH"));
        l.add(menu(LinkCode.Command.LINK_CMD_EXTERNAL_STORAGE_SPACE, "SD card", 0, ""));
        l.add(menu(LinkCode.Command.LINK_CMD_FORMAT_EXTERNAL_STORAGE, "Format SD card", 0, ""));
        l.add(menu(LinkCode.Command.LINK_CMD_WIFI_SSID, "Wi-Fi name", 0, ""));
        l.add(menu(LinkCode.Command.LINK_CMD_WIFI_PASSWORD, "Wi-Fi password", 0, ""));
        l.add(menu(LinkCode.Command.LINK_CMD_VERSION, "Version", 0, ""));
        l.add(menu(LinkCode.Command.LINK_CMD_SYSTEM_RESET, "Reset", 0, ""));
        return l;
    }

    static LinkMenu menu(int cmd, String name, int active, String... options) {
        List<LinkMenuOption> opts = new ArrayList<>();
        for (String o : options) {
            LinkMenuOption option = new LinkMenuOption(o);
            option.setEnabled(true);
            opts.add(option);
        }
        return new LinkMenu(cmd, name, opts, active, true, null);
    }

    static LinkMenu copy(LinkMenu m) {
        List<LinkMenuOption> opts = new ArrayList<>();
        for (LinkMenuOption o : m.getOptions()) {
            LinkMenuOption c = new LinkMenuOption(o.getName());
            c.setExtra(o.getExtra());
            c.setDisplay(o.getDisplay());
            c.setEnabled(o.isEnabled());
            opts.add(c);
        }
        return new LinkMenu(m.getCmd(), m.getName(), opts, m.getActive(), m.isEnabled(), m.getRule());
    }

    public LinkMenu findMenu(int cmd) {
        synchronized (menus) {
            for (LinkMenu m : menus) {
                if (m.getCmd() == cmd) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---- device events ----

    /** Posts a device notification (LinkCode.NotifyCode) the way the native library does. */
    public void notify(int code, String extra) {
        ShadowLink.postNotify(code, extra);
    }

    // ---- the phone's Wi-Fi (Robolectric's) ----

    // the phone's radio state; Robolectric keeps a WifiManager/TelephonyManager per Context, so it
    // is applied to the application's and to each activity's (before its onCreate)
    private Boolean phoneOnCamera;  // null: Robolectric's defaults
    private boolean phoneMobileData;
    private boolean phoneHooked;

    /** Puts the phone on this camera's Wi-Fi: enabled, its SSID, its DHCP server, a connected Wi-Fi network. */
    public void phoneJoins(boolean mobileData) {
        setPhone(true, mobileData);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Turns the phone's Wi-Fi off. */
    public void phoneLeaves() {
        setPhone(false, phoneMobileData);
    }

    private void setPhone(boolean onCamera, boolean mobileData) {
        phoneOnCamera = onCamera;
        phoneMobileData = mobileData;
        Application app = RuntimeEnvironment.getApplication();
        applyPhone(app);
        if (!phoneHooked) {
            phoneHooked = true;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                    applyPhone(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /** Gives a Context's WifiManager and TelephonyManager the phone's state. */
    public void applyPhone(Context context) {
        if (phoneOnCamera == null) {
            return;
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(phoneOnCamera);
        WifiInfo info = ShadowWifiInfo.newInstance();
        DhcpInfo dhcp = new DhcpInfo();
        if (phoneOnCamera) {
            shadowOf(info).setSSID(ssid);
            dhcp.serverAddress = ipInt(GATEWAY);
            dhcp.gateway = dhcp.serverAddress;
            dhcp.ipAddress = ipInt("192.168.1.100");
        }
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setDhcpInfo(dhcp);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(phoneMobileData);
    }

    /** Whether the phone is on this camera's Wi-Fi, as the phone's WifiManager says. */
    boolean phoneOnMyWifi() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return wm.isWifiEnabled() && info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    static int ipInt(String ip) {
        String[] p = ip.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }

    // ---- HTTP: /<storage>/<Folder>/<name>, /thumb/<storage>/<Folder>/<name>, /live/<mode> ----

    public synchronized String url(String path) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", this::serve);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sim-camera-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://" + HOST + ":" + server.getAddress().getPort() + path;
    }

    synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getPath(), StandardCharsets.UTF_8.name());
        File body = null;
        byte[] framed = null;
        if (path.startsWith("/live/")) {
            body = liveFile();
        } else if (path.startsWith("/thumb/")) {
            Object[] hit = byId(path.substring("/thumb/".length()));
            if (hit != null) {
                CamFile f = (CamFile) hit[1];
                File thm = new File(f.source.getParentFile(), f.name.replaceAll("\\.[^.]+$", "") + ".THM.JPG");
                body = thm.exists() ? thm : f.source;
                if (f.dir == LinkCode.DirType.LINK_DIR_EVENT) {
                    framed = new byte[512 + (int) body.length()];
                    System.arraycopy(java.nio.file.Files.readAllBytes(body.toPath()), 0, framed, 512, (int) body.length());
                }
            }
        } else {
            Object[] hit = byId(path.substring(1));
            if (hit != null) {
                body = ((CamFile) hit[1]).source;
            }
        }
        if (body == null || !body.exists()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String n = body.getName().toUpperCase(Locale.US);
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".JPG") ? "image/jpeg" : "video/mp4");
        long len = framed != null ? framed.length : body.length();
        // a byte range (resumed downloads, players): "bytes=from-" or "bytes=from-to"
        long from = 0;
        long to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher rm = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (rm != null && rm.matches() && !(rm.group(1).isEmpty() && rm.group(2).isEmpty())) {
            if (rm.group(1).isEmpty()) {
                from = Math.max(0, len - Long.parseLong(rm.group(2)));
            } else {
                from = Long.parseLong(rm.group(1));
                if (!rm.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(rm.group(2)));
                }
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, count);
        if (framed != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(framed, (int) from, (int) count);
            }
            return;
        }
        try (OutputStream os = ex.getResponseBody();
             java.io.RandomAccessFile in = new java.io.RandomAccessFile(body, "r")) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int read = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (read < 0) {
                    break;
                }
                os.write(buf, 0, read);
                count -= read;
            }
        }
    }

    /** The live view: the newest video of the current memory. */
    private File liveFile() {
        CamFile best = null;
        synchronized (current().files) {
            for (CamFile f : current().files) {
                if (f.dir != LinkCode.DirType.LINK_DIR_PHOTO && (best == null || f.timestamp > best.timestamp)) {
                    best = f;
                }
            }
        }
        return best == null ? null : best.source;
    }

    /** The RMC sentences a video carries, as the camera's GPS XML. */
    static String gpsXml(File video) throws IOException {
        String text = new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("\\$G[PN]RMC,[\\x20-\\x7e]*?\\*[0-9A-F]{2}").matcher(text);
        StringBuilder sb = new StringBuilder("<GPSInfo>");
        while (m.find()) {
            sb.append("<RMC>").append(m.group()).append("</RMC>");
        }
        return sb.append("</GPSInfo>").toString();
    }
}

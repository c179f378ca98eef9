/*
 * Drives the app's cloud firmware update end to end under Robolectric. Each test resets the
 * OtaCloudManager singleton, points it at a local OtaServer serving files from a temporary folder,
 * and connects the SimCamera through ConnectionActivity. It then publishes a firmware file, starts
 * UpdateService and pumps the main looper until a dialog, a log line or an activity state shows
 * the outcome. The order connect, publish, start matters: the version and device info used to name
 * and describe the published file are read from the manager's newest device after the connection.
 * Background network and download threads are observed only through ShadowLog messages, shown
 * dialogs and the server's refusal list, all polled by pumpUntil with a 30 second limit.
 */
package com.pelveren.cloud.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pelveren.cloud.ota.service.UpdateService;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.OtaDownloadDialog;
import com.pelveren.lercenker.common.dialog.ProgressDialog;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.main.view.ConnectionActivity;
import com.pelveren.lercenker.main.view.HomeActivity;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.stub.otaserver.OtaServer;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.OtaDeviceImpl;
import unnamed.OtaNetworkManager;
import unnamed.OtaUtil;

/**
 * Cloud firmware update against the OTA server stand-in (stubs/ota-server) and the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest {

    /**
     * A fresh folder for each test, removed afterwards by JUnit, so firmware published in one test
     * never reaches the next test's server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * The camera ShadowLink hands out; tests set its otaSupport and read back its uploads and
     * updated types.
     */
    private SimCamera cam;
    /**
     * Started in setUp and stopped in tearDown; its getRefused list records why requests were
     * turned away.
     */
    private OtaServer server;
    /**
     * The server's firmware folder; publishFirmware and the MD5 test write into it while the
     * server is running.
     */
    private File firmwareDir;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the OTA module is set up once per process by the Application
        OtaCloudManager.instance = new OtaCloudManager();
        // init runs before setOtaUrl and before any start or checkUpdate call; the server below is
        // given the same app id and key, so signed requests can match.
        OtaCloudManager.getInstance().init(app, app.getString(R.string.ota_app_id), app.getString(R.string.ota_app_key));
        OtaCloudManager.getInstance().setOtaUrl(app.getString(R.string.ota_base_url));
        firmwareDir = folder.newFolder("firmware");
        // The port is parsed from the same base URL the app was given, so the client's requests
        // reach this server.
        server = OtaServer.start(OtaServer.portOf(app.getString(R.string.ota_base_url)), firmwareDir,
                app.getString(R.string.ota_app_id), app.getString(R.string.ota_app_key));
        // the user accepted the privacy policy earlier, so the update client starts
        SPUtil.getInstance().putBoolean("privacy_policy_status", true);
        cam = ShadowLink.camera();
        cam.otaSupport = 3;
        cam.phoneJoins(false);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's setUp.
        server.stop();
        // Resets the singleton again, so nothing this test's manager holds is seen by a later test
        // in the same JVM.
        OtaCloudManager.instance = new OtaCloudManager();
    }

    @Test
    public void newerFirmwareIsFoundDownloadedAndShown() throws Exception {
        // cameraVersion and publishFirmware read the newest device's version and info, so the
        // camera is connected before anything is published.
        connectCamera();
        // newer bumps the last dotted part of the camera's type 1 version, e.g. 2.0.9 becomes
        // 2.0.10, so the server has something newer to offer.
        File bin = publishFirmware(1, newer(cameraVersion(1)));
        startUpdateService();

        // Returns only once the home screen's download dialog reports download_completed.
        ActivityController<HomeActivity> home = openHomeUntilDownloaded();

        OtaDeviceImpl device = (OtaDeviceImpl) OtaCloudManager.getInstance().getNewestDevice();
        // Both MD5 strings come from the same OtaUtil method, so equal contents give equal
        // strings.
        assertEquals(md5(bin), OtaUtil.getFileMd5(device.getBinFilePath(1)));
        // otaDialog is not null here, because openHomeUntilDownloaded waited for the dialog to be
        // showing.
        RecyclerView list = otaDialog().findViewById(R.id.recycler_file_download_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(bin.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.item_ota_name)).getText().toString());
        home.pause().stop().destroy();
    }

    @Test
    public void downloadedUpdateIsOfferedAndSentToTheCamera() throws Exception {
        // a camera with firmware updates only (no e-dog data)
        cam.otaSupport = SoftwareType.LINK_SOFTWARE_FW;
        // Set before connectCamera, so the first connection already sees this value.
        connectCamera();
        File bin = publishFirmware(1, newer(cameraVersion(1)));
        startUpdateService();
        // The first home screen only downloads the file; it is closed at once, so the offer must
        // come from the next connection.
        openHomeUntilDownloaded().pause().stop().destroy();
        // The path is recorded now, so the test can later check that this very file is deleted.
        String localBin = OtaCloudManager.getInstance().getNewestDevice().getBinFilePath(1);
        assertEquals(md5(bin), OtaUtil.getFileMd5(localBin));

        // the next connection offers it
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // shown skips dialogs that were already dismissed, so this waits for an open offer.
        pumpUntil(() -> shown(ConfirmDialog.class) != null);
        ConfirmDialog offer = shown(ConfirmDialog.class);
        assertTrue(dialogText(offer).contains(app.getString(R.string.ota_dialog_title_fw)));
        // This text is the descriptionEN line that publishFirmware wrote next to the file.
        assertTrue(dialogText(offer).contains("Faster start-up"));
        // Accepting the offer starts the transfer; ConnectionActivity finishing marks its end.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pumpUntil(() -> connection.get().isFinishing());
        // cam.uploads is keyed by firmware type; the bytes received for type 1 must match the
        // published file byte for byte.
        assertArrayEquals(Files.readAllBytes(bin.toPath()), cam.uploads.get(1));
        assertTrue(cam.updated.contains(1));
        // Searches every dialog shown so far, including dismissed ones; get() fails the test if no
        // ProgressDialog was ever shown.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_percentage_tv)).getText().toString());
        // the camera took the update: the local copy goes
        assertFalse(new File(localBin).exists());
    }

    @Test
    public void noNewerFirmwareOffersNothing() throws Exception {
        connectCamera();
        // The published version equals the camera's own, so the server has nothing newer to offer.
        publishFirmware(1, cameraVersion(1));
        startUpdateService();
        OtaCloudManager.getInstance().checkUpdate();
        // both checks (firmware and e-dog) end without an update
        pumpUntil(() -> logged("getNewVersion error") == 2);

        assertTrue(OtaCloudManager.getInstance().getOtaDownloadTaskList().isEmpty());
        // With no download stored, getBinFilePath returns "" for type 1.
        assertEquals("", OtaCloudManager.getInstance().getNewestDevice().getBinFilePath(1));
        // the next connection goes straight to the preview
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        pumpUntil(() -> connection.get().isFinishing());
        // With no pending update, the next activity the connection screen starts is the preview.
        Intent next = shadowOf(connection.get()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        connectCamera();
        // The file is published as in the first test, so a refusal can come only from the
        // signature.
        publishFirmware(1, newer(cameraVersion(1)));
        // behind a gateway path the signed path no longer matches the request the server gets
        OtaCloudManager.getInstance().setOtaUrl(app.getString(R.string.ota_base_url) + "/gateway");
        startUpdateService();
        OtaCloudManager.getInstance().checkUpdate();
        // Waits for both checks to fail with the exception text the manager logs.
        pumpUntil(() -> logged("getOTAVersion throwable: unnamed.OtaException: getNewVersion error") == 2);

        // The server refused two requests, one per check, both for the same reason.
        assertEquals(List.of("signature mismatch", "signature mismatch"), server.getRefused());
        assertTrue(OtaCloudManager.getInstance().getOtaDownloadTaskList().isEmpty());
    }

    @Test
    public void aDownloadThatDoesNotMatchItsMd5IsNotKept() throws Exception {
        connectCamera();
        File bin = publishFirmware(1, newer(cameraVersion(1)));
        startUpdateService();
        // the answer (with the file's MD5) is in and the download queued; no screen has shown it yet
        OtaCloudManager.getInstance().checkUpdate();
        // Polls until the manager has queued the download; no home screen is open yet, so nothing
        // has started it.
        pumpUntil(() -> !OtaCloudManager.getInstance().getOtaDownloadTaskList().isEmpty());
        // meanwhile the server's file changes
        byte[] other = new byte[(int) bin.length()];
        new Random(1).nextBytes(other);
        Files.write(bin.toPath(), other);
        String localBin = OtaCloudManager.getInstance().getNewestDevice().getBinFilePath(1);

        // the home screen's download dialog starts the queued download
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for any OtaDownloadListAdapter line about the download, then requires exactly one
        // failure line.
        pumpUntil(() -> logged("OtaDownloadListAdapter", "ota download") > 0);
        assertEquals(1, logged("OtaDownloadListAdapter", "ota download failed"));
        // The file that failed the check is not left on disk.
        assertFalse(new File(localBin).exists());
        // and tells of the failure
        pumpUntil(() -> buttonText(otaDialog()).equals(app.getString(R.string.download_error)));
        home.pause().stop().destroy();
    }

    @Test
    public void updateChecksAreTakenFromThisAppOnly() throws Exception {
        connectCamera();
        startUpdateService();
        // findFirst().get() throws, failing the test, if no receiver for ACTION_LOAD_UPDATE was
        // registered.
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("ACTION_LOAD_UPDATE")).findFirst().get();
        // RECEIVER_NOT_EXPORTED is a bit flag, so it is tested with a mask rather than equality.
        assertTrue((receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        // the app's own request still reaches it: both checks end without an update
        OtaCloudManager.getInstance().checkUpdate();
        pumpUntil(() -> logged("getNewVersion error") == 2);

        // so are the home screen's download notice and the connection screen's bridge state
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        for (String action : List.of("ACTION_DOWNLOAD", "action_netbridge_state_changed")) {
            receiver = shadowOf(app).getRegisteredReceivers().stream()
                    .filter(w -> w.intentFilter.hasAction(action)).findFirst().get();
            // The action name is the assertion message, so a failure names the receiver that lacks
            // the flag.
            assertTrue(action, (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
        // Waits for the connection screen to finish before ending both lifecycles.
        pumpUntil(() -> connection.get().isFinishing());
        connection.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void networksAreRequestedAgainWhenTheServiceStartsAgain() {
        // A fresh OtaNetworkManager, so callbacks left by earlier tests play no part.
        OtaNetworkManager.instance = new OtaNetworkManager();
        // The controller is kept so this same service instance can be destroyed below.
        ServiceController<UpdateService> service = startUpdateService();
        OtaNetworkManager networks = OtaNetworkManager.getInstance();
        // the system reports both networks
        networks.cellularCallback.onAvailable(ShadowNetwork.newInstance(1));
        networks.wifiCallback.onAvailable(ShadowNetwork.newInstance(2));
        // the system stops the idle service; the next home screen starts it again
        service.destroy();
        // A second UpdateService instance is built; OtaNetworkManager.instance is not reset, so
        // the same manager object is checked below.
        startUpdateService();

        // a request of each kind is with the system again
        assertNotNull(networks.cellularCallback);
        assertNotNull(networks.wifiCallback);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Whatever callbacks the manager's fields now hold must be registered with the shadow
        // ConnectivityManager.
        assertTrue(shadowOf(cm).getNetworkCallbacks().containsAll(List.of(networks.cellularCallback, networks.wifiCallback)));
    }

    // --- the app's steps and the host's part ---

    /** Connects to the camera stand-in once, as the home screen's connect button does. */
    private void connectCamera() {
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // The connection screen finishing is the sign that it has done its work.
        pumpUntil(() -> connection.get().isFinishing());
        // The screen is taken through to destroy, so it does not stay alive for the rest of the
        // test.
        connection.pause().stop().destroy();
    }

    /** The home screen asks for a check when it opens; waits until its download dialog says it is done. */
    private ActivityController<HomeActivity> openHomeUntilDownloaded() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The null check comes first, so buttonText is never called before the dialog exists.
        pumpUntil(() -> otaDialog() != null && buttonText(otaDialog()).equals(app.getString(R.string.download_completed)));
        return home;
    }

    /** Android starting the service OtaCloudManager.start() asked for. */
    private ServiceController<UpdateService> startUpdateService() {
        // start only asks for the service; Robolectric records the intent instead of running the
        // service.
        OtaCloudManager.getInstance().start();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        // Builds the service from that same intent, then delivers onStartCommand with flags 0 and
        // start id 1.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    private String cameraVersion(int type) {
        // The cast is needed because getBuildVersion is on OtaDeviceImpl; type selects which
        // software's version is read.
        return ((OtaDeviceImpl) OtaCloudManager.getInstance().getNewestDevice()).getBuildVersion(type);
    }

    private static String newer(String version) {
        // With no dot, lastIndexOf gives -1, so the whole string is parsed and incremented, e.g.
        // "7" becomes "8".
        int dot = version.lastIndexOf('.');
        // A last part that is not a number throws NumberFormatException.
        return version.substring(0, dot + 1) + (Integer.parseInt(version.substring(dot + 1)) + 1);
    }

    /** A firmware file for the connected camera in the server's folder. */
    private File publishFirmware(int type, String version) throws IOException {
        OtaDeviceImpl device = (OtaDeviceImpl) OtaCloudManager.getInstance().getNewestDevice();
        // Named fw_<type>_<version>.bin, e.g. fw_1_1.0.10.bin.
        File bin = new File(firmwareDir, "fw_" + type + "_" + version + ".bin");
        // 300 * 1024 + 17 = 307217 bytes.
        byte[] bytes = new byte[300 * 1024 + 17];
        // Seeded by the version's hash, so the same version always yields the same content.
        new Random(version.hashCode()).nextBytes(bytes);
        Files.write(bin.toPath(), bytes);
        // Metadata goes into a file named like the .bin plus .properties, as UTF-8 key=value
        // lines; try-with-resources closes it before returning.
        try (FileOutputStream out = new FileOutputStream(bin.getPath() + ".properties")) {
            out.write(("productName=" + device.getDeviceInfo().getProductName() + "\n"
                    + "locale=" + device.getDeviceInfo().getLocale() + "\n"
                    + "type=" + type + "\n"
                    + "version=" + version + "\n"
                    + "descriptionEN=Faster start-up\n").getBytes("UTF-8"));
        }
        return bin;
    }

    private static String md5(File file) {
        return OtaUtil.getFileMd5(file.getPath());
    }

    private static OtaDownloadDialog otaDialog() {
        return shown(OtaDownloadDialog.class);
    }

    /**
     * ShadowDialog keeps every dialog ever shown, dismissed ones too; isShowing narrows that list,
     * and the first match in show order is returned, or null.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** All texts the dialog shows. */
    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Starts from the window's decor view, so titles and buttons are included along with the
        // content.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // Buttons are TextViews too, so their labels are collected; only the view's own visibility
        // is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static String buttonText(Dialog dialog) {
        // The download dialog writes its status, such as completed or error, on its cancel button.
        return ((TextView) dialog.findViewById(R.id.btn_file_download_cancel)).getText().toString();
    }

    private static long logged(String text) {
        return logged("OTAManager", text);
    }

    private static long logged(String tag, String text) {
        // Counts matching lines rather than testing for one, so callers can wait for an exact
        // number, such as two failed checks.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** Lets the main looper run until the condition holds; the network and downloads run on their own threads. */
    private static void pumpUntil(BooleanSupplier condition) {
        // A wall-clock limit, because the real threads being waited on do not follow Robolectric's
        // virtual clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main looper tasks due within the next 10 ms of virtual time, which delivers
            // results posted back from background threads.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                // A real 20 ms pause, so network and download threads can make progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

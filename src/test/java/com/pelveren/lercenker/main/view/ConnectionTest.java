/*
 * Covers the connection screen with the camera from ShadowLink: a good connect opens
 * PreviewActivity forced into work mode 1, a refusal shows retry with one toast, Wi-Fi off fails
 * without connecting, and a running copy shows CopyDialog first. With mobile data, the net bridge
 * VPN service starts and stops. It also checks camera notifications reaching Preview and
 * NetMonitor's listen, cancel, release and init. setUp fetches the camera before each test, each
 * test sets its fields before launch, and await advances the main looper clock in steps until a
 * condition holds.
 */
package com.pelveren.lercenker.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.CopyDialog;
import com.pelveren.lercenker.common.util.NetMonitor;
import com.pelveren.open.android.netbridge.NetBridgeService;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to the camera (the stand-in of ShadowLink), the net bridge, camera events. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * The camera from ShadowLink; tests set its fields before launching the screen that talks to
     * it.
     */
    private SimCamera cam;

    @Before
    public void setUp() {
        cam = ShadowLink.camera();
    }

    /** Runs the main looper (and its clock, by step ms) until the condition holds. */
    private static void await(long stepMs, BooleanSupplier done) {
        // At most 1000 rounds: with a 10 ms step that is 10 s of looper time, and a 500 ms step
        // gives 500 s for the once-a-second copy polling; the 5 ms sleep lets other threads post.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        throw new AssertionError("timed out");
    }

    private static ActivityController<ConnectionActivity> launch() {
        // as HomeActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class);
        // setup runs create, start, resume and makes the activity visible, so connecting begins at
        // once.
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        await(10, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertPreview(Intent intent) {
        // Preview must be forced into work mode 1; -1 is the default when the extra is missing.
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("extra_force_work_mode", false));
        assertEquals(1, intent.getIntExtra("extra_target_work_mode", -1));
    }

    @Test
    public void connectsToTheCameraAndOpensPreview() {
        // Starting disconnected means the final true proves this screen made the connection.
        cam.connected = false;
        cam.phoneJoins(false);
        ConnectionActivity activity = launch().get();

        assertPreview(awaitStarted(activity));
        assertTrue(activity.isFinishing());
        assertTrue(cam.connected);
    }

    @Test
    public void refusedConnectionShowsTheErrorOnceAndRetryConnects() {
        cam.phoneJoins(false);
        cam.refuseCode = LinkCode.ErrorCode.LINK_ERR_AUTH_NO_PERMIT;
        ConnectionActivity activity = launch().get();
        View retry = activity.findViewById(R.id.connection_retry);
        // Waits for retry, then runs 200 ms more so a second toast would have appeared before the
        // count is checked.
        await(10, () -> retry.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(activity.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // On failure the title hides and no activity starts.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.connection_title_tv).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // refuseCode 0 lets the retry tap connect.
        cam.refuseCode = 0;
        retry.performClick();
        assertPreview(awaitStarted(activity));
    }

    @Test
    public void wifiOffFailsWithoutAskingTheCamera() {
        // The phone is off Wi-Fi, so connected must stay false, showing the camera was never
        // asked.
        cam.phoneLeaves();
        cam.connected = false;
        ConnectionActivity activity = launch().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.connection_retry).getVisibility());
        assertEquals(activity.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(cam.connected);
    }

    @Test
    public void copyRunningOnTheCameraShowsTheCopyDialogThenPreview() {
        cam.phoneJoins(false);
        // The camera reports a copy in progress at 40% on step 2.
        cam.copyState = LinkCode.FileCopyState.LINK_FILE_COPY_EXECUTING;
        cam.copyProgress = 40;
        cam.copyStep = 2;
        ConnectionActivity activity = launch().get();
        await(10, () -> ShadowDialog.getLatestDialog() instanceof CopyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the dialog polls the camera once a second until the copy is done
        Intent[] started = new Intent[1];
        // 500 ms steps let the dialog's polling reach the end of the copy quickly.
        await(500, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertPreview(started[0]);
        assertFalse(dialog.isShowing());
        // A finished copy leaves progress at 100 and the state at LINK_FILE_COPY_NONE.
        assertEquals(100, cam.copyProgress);
        assertEquals(LinkCode.FileCopyState.LINK_FILE_COPY_NONE, cam.copyState);
    }

    @Test
    public void netBridgeStartsWithMobileDataSwitchesAndStops() {
        // phoneJoins(true) is the mobile-data case, which needs the VPN bridge.
        cam.phoneJoins(true);
        ConnectionActivity activity = launch().get();
        // the first time, the system asks the user to allow the VPN
        Intent consent = shadowOf(activity).getNextStartedActivity();
        // After the consent intent is answered RESULT_OK, prepare returning null means consent is
        // given, so the screen starts NetBridgeService.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetBridgeService.class.getName(), start.getComponent().getClassName());
        ServiceController<NetBridgeService> controller =
                Robolectric.buildService(NetBridgeService.class, start).create().startCommand(0, 1);
        NetBridgeService service = controller.get();

        await(10, () -> NetBridgeService.isServiceRunning(service));
        // the bridge's "on" broadcast lets the connection go on to Preview
        assertPreview(awaitStarted(activity));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // the notification's switch turns it off, keeping the service
        service.sendBroadcast(new Intent("action_netbridge_control").setPackage(service.getPackageName()));
        await(10, () -> !NetBridgeService.isServiceRunning(service));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // stopVpnService records a new start intent; delivering it with start id 2 makes the
        // service stop itself.
        NetBridgeService.stopVpnService(service);
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        await(10, () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cameraNotificationReachesTheStartedPreview() {
        cam.phoneJoins(false);
        // Preview is built directly with the extras ConnectionActivity sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("extra_force_work_mode", true).putExtra("extra_target_work_mode", 1);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // A Wi-Fi disconnect notice from the camera must finish Preview and show the disconnect
        // toast.
        cam.notify(LinkCode.NotifyCode.LINK_NOTIFY_WIFI_DISCONNECT, "");
        await(10, preview::isFinishing);
        assertEquals(preview.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
    }

    /** The system request NetMonitor registers for the listen call, or null if it registers none. */
    private static ConnectivityManager.NetworkCallback listen(int netType, NetMonitor.NetRequestCallback callback) {
        // Compares the shadow's callback sets before and after listen to find the one it added; if
        // several were added, the first the set iterator yields is returned.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        NetMonitor.getInstance().listen(netType, callback);
        Set<ConnectivityManager.NetworkCallback> added = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        added.removeAll(before);
        return added.isEmpty() ? null : added.iterator().next();
    }

    /**
     * Records each event as "name available type" or "name lost type", so the order can be
     * checked.
     */
    private static NetMonitor.NetRequestCallback recorder(List<String> heard, String name) {
        return new NetMonitor.NetRequestCallback() {
            @Override
            public void onAvailable(int netType, Network net) {
                heard.add(name + " available " + netType);
            }

            @Override
            public void onLost(int netType, Network net) {
                heard.add(name + " lost " + netType);
            }
        };
    }

    @Test
    public void netMonitorWatchesAgainAfterReleaseAndInit() {
        // For Wi-Fi and cellular: the first listener hears available, then release and init must
        // let a new listen register again and deliver onLost only to the second listener.
        NetMonitor monitor = NetMonitor.getInstance();
        for (int type : new int[]{NetMonitor.NET_WIFI, NetMonitor.NET_CELLULAR}) {
            List<String> heard = new ArrayList<>();
            try {
                monitor.init(RuntimeEnvironment.getApplication());
                // Id 100 + type gives each type its own network.
                Network net = ShadowNetwork.newInstance(100 + type);
                listen(type, recorder(heard, "first")).onAvailable(net);
                monitor.release();

                monitor.init(RuntimeEnvironment.getApplication());
                ConnectivityManager.NetworkCallback system = listen(type, recorder(heard, "second"));
                assertNotNull(system);
                system.onLost(net);
                assertEquals(Arrays.asList("first available " + type, "second lost " + type), heard);
            } finally {
                monitor.release();
            }
        }
    }

    @Test
    public void netMonitorListenerThatCancelsItselfLetsTheOthersHearToo() {
        NetMonitor monitor = NetMonitor.getInstance();
        List<String> heard = new ArrayList<>();
        try {
            monitor.init(RuntimeEnvironment.getApplication());
            // The steady listener's system callback is captured; the one-shot listener then joins
            // the same type.
            ConnectivityManager.NetworkCallback system = listen(NetMonitor.NET_WIFI, recorder(heard, "steady"));
            // a one-shot listener: it stops listening once it hears the news
            monitor.listen(NetMonitor.NET_WIFI, new NetMonitor.NetRequestCallback() {
                @Override
                public void onAvailable(int netType, Network net) {
                    heard.add("once available " + netType);
                    monitor.cancel(netType, this);
                }

                @Override
                public void onLost(int netType, Network net) {
                    heard.add("once lost " + netType);
                }
            });
            // 102 is 100 + NET_WIFI, which the expected "... 2" strings take to be 2.
            Network net = ShadowNetwork.newInstance(102);
            system.onAvailable(net);
            system.onLost(net);
            // The one-shot listener cancels itself inside its own onAvailable; the steady one
            // still hears lost and the cancelled one does not.
            assertEquals(Arrays.asList("steady available 2", "once available 2", "steady lost 2"), heard);
        } finally {
            monitor.release();
        }
    }
}

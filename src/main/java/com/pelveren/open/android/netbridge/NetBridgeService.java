/*
 * Runs a VPN service that routes all IPv4 and global IPv6 traffic into a TUN interface and passes
 * that interface's file descriptor to a native library. Start and stop commands arrive as intents,
 * either through onStartCommand or from the notification's toggle broadcast. They are queued on
 * one handler thread, so they run one at a time and in order. A start builds the interface if
 * needed, starts the native engine and its event thread, then updates the ongoing notification and
 * broadcasts the new state; a stop undoes those steps. NetMonitor callbacks track cellular and
 * wifi networks, which decide where native sockets are bound, and losing either network stops the
 * whole service.
 */
package com.pelveren.open.android.netbridge;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetBridgeService extends VpnService {
    private final static String TAG = NetBridgeService.class.getSimpleName();
    /**
     * Shared by startForeground and every later notify call, so each update replaces the
     * foreground notification instead of adding a new one.
     */
    private final static int NOTIFICATION_ID = 1;
    private final static String CHANNEL_NAME = "NetBridge";
    private final static String CHANNEL_ID = "netbridge.foreground";
    /**
     * Sent by the notification's switch; controlReceiver answers it by toggling between started
     * and stopped.
     */
    private final static String ACTION_CONTROL = "action_netbridge_control";
    /**
     * Lets other components ask for the current state; the answer comes back as
     * ACTION_NETBRIDGE_STATE_CHANGED with a boolean in EXTRA_NETBRIDGE_STATE.
     */
    public final static String ACTION_REQUEST_NETBRIDGE_STATE = "action_request_netbridge_state";
    public final static String ACTION_NETBRIDGE_STATE_CHANGED = "action_netbridge_state_changed";
    public final static String EXTRA_NETBRIDGE_STATE = "extra_netbridge_state";
    private final static String ANY_ADDRESS = "0.0.0.0";
    private final static String DNS_SERVER = "114.114.114.114";
    private final static String EXTRA_COMMAND = "Command";
    /**
     * Tells a stop command whether to end the service as well; handleStop treats a missing extra
     * as true.
     */
    private final static String EXTRA_CLOSE_SERVICE = "CloseService";
    /**
     * Guards releasing the native instance with jni_done and resetting nativeHandle to zero, in
     * both onCreate and onDestroy.
     */
    private final static Object LOCK = new Object();

    private Looper looper = null;
    private CommandHandler commandHandler = null;
    private ParcelFileDescriptor vpnInterface = null;
    /**
     * Zero means no native instance; jni_init sets it in onCreate, and it goes back to zero once
     * jni_done has released it.
     */
    private long nativeHandle = 0;
    /**
     * Thread running runNative; it is non-null while that thread exists and is cleared by
     * runNative or stopNative.
     */
    private Thread eventThread = null;

    /**
     * Kept current by netCallback and read by bindSocket; either one is null while that network is
     * unavailable.
     */
    private Network cellularNetwork = null;
    private Network wifiNetwork = null;

    public enum ServiceCommand {
        start,
        stop
    }

    private native long jni_init(int sdk);

    private native void jni_start(long handle, int loglevel);

    private native void jni_run(long handle, int tun, boolean fwd53, int rcode);

    private native void jni_stop(long handle);

    private native int jni_get_mtu();

    private native void jni_done(long handle);

    private native void jni_clear(long handle);

    /**
     * Runs on eventThread and holds it until jni_run returns, then clears the field so isRunning
     * reports false and startNative may spawn a fresh thread.
     */
    private void runNative() {
        jni_run(nativeHandle, vpnInterface.getFd(), false, 3);
        eventThread = null;
    }

    //called from native code
    private void nativeExit(String reason) {
        Log.w(TAG, "Native exit reason=" + reason);
    }

    /**
     * Only logs the code and message; nothing in the service state changes.
     */
    private void nativeError(int error, String message) {
        Log.w(TAG, "Native error " + error + ": " + message);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the service.
     */
    private void registerControlReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONTROL);
        filter.addAction(ACTION_REQUEST_NETBRIDGE_STATE);

        // androidx core 1.6 has no ContextCompat.registerReceiver: the framework call, flagged from 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    private void unregisterControlReceiver() {
        unregisterReceiver(controlReceiver);
    }

    /**
     * jni_start is skipped when no native handle exists, but the event thread is still spawned; a
     * second call while the thread exists starts no new one.
     */
    private void startNative() {
        if (nativeHandle != 0) {
            jni_start(nativeHandle, 7);
        }
        if (eventThread == null) {
            eventThread = new Thread(this::runNative);
            eventThread.start();
        }
    }

    /**
     * The order matters: jni_stop is called first, then the event thread is awaited, and jni_clear
     * runs only after that thread has ended, so clearing never overlaps a running jni_run.
     */
    private void stopNative() {
        if (nativeHandle != 0) {
            jni_stop(nativeHandle);
        }
        Thread thread = eventThread;
        if (thread != null) {
            // runNative nulls eventThread when jni_run returns, so the thread is held in a local.
            // An interrupted join just retries until the thread has ended.
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException ignored) {
                }
            }
            eventThread = null;
        }
        if (nativeHandle != 0) {
            jni_clear(nativeHandle);
        }
    }

    /**
     * Answers -1 for every connection, whatever addresses and ports are passed.
     */
    private int getUidQ(int version, int protocol, String saddr, int sport, String daddr, int dport) {
        return -1;
    }

    /**
     * Turns the packed address into text with NetUtils.toIp and picks wifi for the four listed
     * addresses and cellular for any other. It returns false when the chosen network is absent or
     * binding throws, and otherwise returns what NetUtils.bindToNetwork reports.
     */
    private boolean bindSocket(int fd, int socketAddr) {
        String saddr = NetUtils.toIp(socketAddr);
        Network network;
        // gateway addresses of the device's own wifi go through the wifi network
        if ("192.168.1.254".equals(saddr) || "192.168.0.1".equals(saddr)
                || "192.72.1.1".equals(saddr)
                || "192.168.1.1".equals(saddr)) {
            network = wifiNetwork;
        } else {
            network = cellularNetwork;
        }
        if (network == null) {
            Log.w(TAG, "bind socket failed, because of null network");
            return false;
        }
        try {
            return NetUtils.bindToNetwork(fd, network);
        } catch (Exception e) {
            Log.e(TAG, "bind socket catch an exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    // network types: 1 = cellular, 2 = wifi
    private final NetMonitor.NetRequestCallback netCallback = new NetMonitor.NetRequestCallback() {

        @Override
        public void onAvailable(int networkType, Network network) {
            if (networkType == NetMonitor.NET_CELLULAR) {
                Log.i(TAG, "cellular net available");
                cellularNetwork = network;
            } else if (networkType == NetMonitor.NET_WIFI) {
                Log.i(TAG, "wifi net available");
                wifiNetwork = network;
            }
        }

        @Override
        public void onLost(int networkType, Network network) {
            if (networkType == NetMonitor.NET_CELLULAR) {
                Log.w(TAG, "cellular net lost");
                cellularNetwork = null;
            } else if (networkType == NetMonitor.NET_WIFI) {
                Log.w(TAG, "wifi net lost");
                wifiNetwork = null;
            }
            // The stop sits outside the type checks, so it is sent for a loss of any network type
            // this callback reports.
            stopVpnService(NetBridgeService.this);
        }
    };

    /**
     * Runs on the looper of the HandlerThread created in onCreate, so start and stop work is
     * serialised off the main thread.
     */
    public final class CommandHandler extends Handler {
        private final String logTag = CommandHandler.class.getSimpleName();

        public CommandHandler(@NonNull Looper looper) {
            super(looper);
        }

        /**
         * Reads the command from the intent again instead of from msg.what; an intent without a
         * command is ignored.
         */
        private void dispatchCommand(Intent intent) {
            ServiceCommand cmd = (ServiceCommand) intent.getSerializableExtra(EXTRA_COMMAND);
            if (cmd == null) {
                return;
            }
            switch (cmd) {
                case start -> handleStart();
                case stop -> handleStop(intent.getBooleanExtra(EXTRA_CLOSE_SERVICE, true));
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            dispatchCommand((Intent) msg.obj);
        }

        /**
         * Drops intents that carry no ServiceCommand before queuing. msg.what gets the ordinal (0
         * for start, 1 for stop), though dispatch does not read it.
         */
        public void postCommand(Intent intent) {
            ServiceCommand cmd = (ServiceCommand) intent.getSerializableExtra(EXTRA_COMMAND);
            if (cmd == null) {
                return;
            }
            Message msg = obtainMessage();
            msg.obj = intent;
            msg.what = cmd.ordinal();
            sendMessage(msg);
        }

        /**
         * Builds the TUN interface only if none is open. On failure the native engine is left
         * alone and the service stays alive, showing the off state.
         */
        private void handleStart() {
            if (checkVpnInterface(NetBridgeService.this)) {
                requestStartNative(NetBridgeService.this);
                updateOnNotification(NetBridgeService.this);
                broadcastState(NetBridgeService.this, true);
            } else {
                Log.e(logTag, "start vpn failed");
                updateOffNotification(NetBridgeService.this);
                broadcastState(NetBridgeService.this, false);
            }
        }

        /**
         * Stops native work before closing the interface whose descriptor jni_run was given. With
         * closeService false, the service and its notification remain so the toggle can start it
         * again.
         */
        private void handleStop(boolean closeService) {
            requestStopNative(NetBridgeService.this);
            closeVpnInterfaceFor(NetBridgeService.this);
            updateOffNotification(NetBridgeService.this);
            broadcastState(NetBridgeService.this, false);
            if (closeService) {
                stopSelf();
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Like the other public static helpers here, this takes the service instance and forwards to
     * one of its private methods.
     */
    public static void broadcastState(NetBridgeService service, boolean state) {
        service.sendStateBroadcast(state);
    }

    private void sendStateBroadcast(boolean on) {
        Intent intent = new Intent(ACTION_NETBRIDGE_STATE_CHANGED);
        intent.putExtra(EXTRA_NETBRIDGE_STATE, on);
        sendBroadcast(intent);
    }

    public static boolean isServiceRunning(NetBridgeService service) {
        return service.isRunning();
    }

    /**
     * Needs a native handle, an open interface and a live event thread. For example, once jni_run
     * returns on its own, eventThread is null and this answers false even though the interface is
     * still open.
     */
    private boolean isRunning() {
        return nativeHandle != 0 && vpnInterface != null
                && eventThread != null && eventThread.isAlive();
    }

    public static void requestStartNative(NetBridgeService service) {
        service.startNative();
    }

    public static void requestStopNative(NetBridgeService service) {
        service.stopNative();
    }

    /**
     * Does nothing when no interface is open. The field is nulled even if close throws, so the
     * next start builds a fresh interface.
     */
    private void closeVpnInterface() {
        if (vpnInterface == null) {
            return;
        }
        try {
            vpnInterface.close();
        } catch (IOException e) {
            Log.e(TAG, "close vpn catch an exception: " + e);
        }
        vpnInterface = null;
    }

    /**
     * On ACTION_CONTROL it posts a stop that keeps the service alive if it is running, and a start
     * otherwise. Action names are matched without regard to case.
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_CONTROL.equalsIgnoreCase(action)) {
                if (isServiceRunning(NetBridgeService.this)) {
                    Intent command = new Intent(context, NetBridgeService.class);
                    command.putExtra(EXTRA_COMMAND, ServiceCommand.stop);
                    command.putExtra(EXTRA_CLOSE_SERVICE, false);
                    getCommandHandler(NetBridgeService.this).postCommand(command);
                } else {
                    Intent command = new Intent(context, NetBridgeService.class);
                    command.putExtra(EXTRA_COMMAND, ServiceCommand.start);
                    getCommandHandler(NetBridgeService.this).postCommand(command);
                }
            } else if (ACTION_REQUEST_NETBRIDGE_STATE.equalsIgnoreCase(action)) {
                // Answered right away on the receiving thread, without going through the command
                // queue.
                broadcastState(NetBridgeService.this, isServiceRunning(NetBridgeService.this));
            }
        }
    };

    /**
     * Set at the end of onCreate, and only after jni_init has returned a non-zero handle.
     */
    public static CommandHandler getCommandHandler(NetBridgeService service) {
        return service.commandHandler;
    }

    private RemoteViews notificationViews = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;

    /**
     * Switches the shared views to the on icon and text, then reposts under NOTIFICATION_ID. The
     * repost is skipped until buildForegroundNotification has set the notification.
     */
    private void showOnNotification() {
        if (notificationViews != null) {
            notificationViews.setImageViewResource(R.id.ctrl, R.drawable.ic_switch_on);
            notificationViews.setTextViewText(R.id.content, getString(R.string.netbridge_on_tip));
        }
        if (notificationManager != null && notification != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Counterpart of showOnNotification, using the off icon and text.
     */
    private void showOffNotification() {
        if (notificationViews != null) {
            notificationViews.setImageViewResource(R.id.ctrl, R.drawable.ic_switch_off);
            notificationViews.setTextViewText(R.id.content, getString(R.string.netbridge_off_tip));
        }
        if (notificationManager != null && notification != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Builds the views and the builder only once and reuses them afterwards. The click intent
     * names this package, so the toggle broadcast is aimed at this app's own controlReceiver.
     */
    private void prepareNotification() {
        if (notificationViews == null) {
            Intent intent = new Intent(ACTION_CONTROL);
            intent.setPackage(getPackageName());
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pi;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there, together with a separate layout and, below, the decorated custom-view
            // style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
                pi = PendingIntent.getBroadcast(this, 0, intent, flag);
                notificationViews = new RemoteViews(getPackageName(), R.layout.layout_notification_android_s);
            } else {
                pi = PendingIntent.getBroadcast(this, 0, intent, flag);
                notificationViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
            }
            notificationViews.setOnClickPendingIntent(R.id.ctrl, pi);
            // The views start in the on state until a command updates them.
            notificationViews.setImageViewResource(R.id.ctrl, R.drawable.ic_switch_on);
            notificationViews.setTextViewText(R.id.content, getString(R.string.netbridge_on_tip));
        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }
            notificationBuilder.setSmallIcon(R.drawable.ic_netbridge).setOngoing(true).setAutoCancel(false)
                    .setCustomContentView(notificationViews).setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
        }
    }

    /**
     * Channels exist only from Android 8. An existing channel is reused, and nothing happens while
     * notificationManager is unset.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                return;
            }
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Notification for netbridge service");
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Must run after onCreate has set notificationManager, or the channel step returns early. It
     * also stores the built notification that the show methods repost.
     */
    private Notification buildForegroundNotification() {
        createNotificationChannel();
        prepareNotification();
        notification = notificationBuilder.build();
        return notification;
    }

    /**
     * The MTU comes from the native side. Returns null if establish returns null, as it does when
     * VPN permission has not been granted, or if any step throws.
     */
    private ParcelFileDescriptor buildVpnInterface() {
        ParcelFileDescriptor vpn = null;
        Builder builder;
        try {
            builder = new Builder();
            builder.setSession(getResources().getString(R.string.netbridge_name));
            int mtu = jni_get_mtu();
            builder.setMtu(mtu);
            builder.addAddress("10.1.10.1", 32);
            builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:1", 128);
            builder.addDnsServer(DNS_SERVER);
            builder.addRoute(ANY_ADDRESS, 0);
            builder.addRoute("2000::", 3);

            vpn = builder.establish();
        } catch (Exception e) {
            Log.e(TAG, "build vpn catch an exception: " + e);
        }

        return vpn;
    }

    /**
     * Reads up to four net.dns properties through reflection on the hidden SystemProperties class,
     * skipping empty and repeated values. On any failure it returns whatever was collected so far.
     */
    private List<String> getLocalDnsServers() {
        List<String> servers = new ArrayList<>();
        try {
            @SuppressLint("PrivateApi")
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String[] properties = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String property : properties) {
                String val = (String) method.invoke(null, property);
                if (!TextUtils.isEmpty(val) && !servers.contains(val)) {
                    Log.i(TAG, "Local DNS: " + val);
                    servers.add(val);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "GetLocalDNS catch an exception: " + e);
        }

        return servers;
    }

    /**
     * Seeds wifiNetwork with the first wifi network found at creation, before any NetMonitor
     * callback arrives; if none is found, the field is left unchanged.
     */
    private void findWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        for (Network n : networks) {
            NetworkInfo ni = cm.getNetworkInfo(n);
            if (ni == null) {
                continue;
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiNetwork = n;
                break;
            }
        }
    }

    /**
     * Reuses an open interface, so repeated starts do not establish a second one.
     */
    private boolean ensureVpnInterface() {
        if (vpnInterface == null) {
            vpnInterface = buildVpnInterface();
        }
        return vpnInterface != null;
    }

    public static boolean checkVpnInterface(NetBridgeService service) {
        return service.ensureVpnInterface();
    }

    /**
     * startForeground runs before native init, so the foreground-start requirement is met even
     * when init then fails and the service stops itself.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        findWifiNetwork();
        NetMonitor.getInstance().init(this);
        NetMonitor.getInstance().requestNetwork(NetMonitor.NET_CELLULAR, netCallback);
        NetMonitor.getInstance().requestNetwork(NetMonitor.NET_WIFI, netCallback);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        registerControlReceiver();
        // A foreground service type is passed only above Android 13.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, buildForegroundNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(NOTIFICATION_ID, buildForegroundNotification());
        }

        // Releases any earlier native instance before a new one is created.
        if (nativeHandle != 0) {
            jni_stop(nativeHandle);
            synchronized (LOCK) {
                jni_done(nativeHandle);
                nativeHandle = 0;
            }
        }

        // A zero handle means init failed: the service reports off and stops, and commandHandler
        // is never created, so onStartCommand drops later intents.
        if ((nativeHandle = jni_init(Build.VERSION.SDK_INT)) == 0) {
            sendStateBroadcast(false);
            stopSelf();
            return;
        }

        HandlerThread thread = new HandlerThread("NetBridgeEventProcess", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        looper = thread.getLooper();
        commandHandler = new CommandHandler(looper);
    }

    public static void updateOffNotification(NetBridgeService service) {
        service.showOffNotification();
    }

    public static void updateOnNotification(NetBridgeService service) {
        service.showOnNotification();
    }

    public static void closeVpnInterfaceFor(NetBridgeService service) {
        service.closeVpnInterface();
    }

    public static Network setCellularNetwork(NetBridgeService service, Network n) {
        service.cellularNetwork = n;
        return n;
    }

    public static Network setWifiNetwork(NetBridgeService service, Network n) {
        service.wifiNetwork = n;
        return n;
    }

    /**
     * Started as a foreground service, which onCreate's startForeground call satisfies.
     */
    public static void startVpnService(Context context) {
        Intent intent = new Intent(context, NetBridgeService.class);
        intent.putExtra(EXTRA_COMMAND, ServiceCommand.start);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * A stop also goes through onStartCommand and the same queue. With closeService true, the
     * service ends once cleanup is done.
     */
    public static void stopVpnService(Context context) {
        Intent intent = new Intent(context, NetBridgeService.class);
        intent.putExtra(EXTRA_COMMAND, ServiceCommand.stop);
        intent.putExtra(EXTRA_CLOSE_SERVICE, true);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * A null intent arrives when the system restarts the sticky service; it is ignored, and
     * START_STICKY asks for a restart again if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        if (commandHandler != null) {
            commandHandler.postCommand(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        // When VPN permission is revoked, a full stop is queued through the normal command path.
        super.onRevoke();
        stopVpnService(this);
    }

    @Override
    public void onDestroy() {
        // Pending commands are removed before the looper quits. The native handle is released
        // under LOCK, and then the whole process ends with System.exit(0).
        super.onDestroy();
        unregisterControlReceiver();
        stopForeground(true);
        if (commandHandler != null) {
            commandHandler.removeCallbacksAndMessages(null);
        }
        if (looper != null) {
            looper.quit();
        }
        synchronized (LOCK) {
            if (nativeHandle != 0) {
                jni_done(nativeHandle);
                nativeHandle = 0;
            }
        }
        NetMonitor.getInstance().unregister();
        notificationManager = null;
        System.exit(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    static {
        // Loads the native library when the class loads, before any jni_ method can be called.
        System.loadLibrary("netbridge");
    }
}

package com.pelveren.open.android.netbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

/**
 * Starts the net bridge (a local VPN that sends the camera's addresses over Wi-Fi and the rest
 * over cellular) from an activity.
 */
public final class NetBridgeHelper {
    private static final String TAG = "NetBridgeHelper";
    /**
     * Request code of the system VPN consent; the result comes back to the activity with it.
     */
    public static final int REQUEST_CODE_VPN = 1;

    private NetBridgeHelper() {
    }

    /**
     * Returns false when the VPN consent dialog was opened instead (the caller goes on in
     * onActivityResult). Otherwise the service is asked to start and true is returned: its state
     * comes back as the action_netbridge_state_changed broadcast, which says false at once when
     * the bridge cannot start here.
     */
    public static boolean start(Activity activity) {
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, REQUEST_CODE_VPN);
            return false;
        }
        try {
            NetBridgeService.startVpnService(activity);
        } catch (LinkageError | RuntimeException e) {
            // e.g. no native bridge library on this device: go on without the bridge
            Log.e(TAG, "start net bridge failed: " + e);
            Intent state = new Intent(NetBridgeService.ACTION_NETBRIDGE_STATE_CHANGED);
            state.putExtra(NetBridgeService.EXTRA_NETBRIDGE_STATE, false);
            state.setPackage(activity.getPackageName());
            activity.sendBroadcast(state);
        }
        return true;
    }
}

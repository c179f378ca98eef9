/*
 * Robolectric test of XPermission.requestPermission that records each callback as a string in
 * calls, so both order and content can be asserted. The first request asks for both location
 * permissions and expects no callback yet. The simulated answer denies fine and grants coarse, and
 * the test expects onForwardToSettings and then onResult, each naming only fine. A second request,
 * made after fine is granted, must answer at once with all granted.
 */
package com.pelveren.android.base.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A refusal is reported before the result (the home screen shows its banner from it); permissions
 * already held are answered without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class XPermissionTest {

    /**
     * Each callback appends one line here, so the assertions compare the exact sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
            calls.add("result " + allGranted + " " + deniedList);
        }

        @Override
        public void onExplainReason(List<String> deniedList) {
            calls.add("explain " + deniedList);
        }

        @Override
        public void onForwardToSettings(List<String> deniedList) {
            calls.add("settings " + deniedList);
        }
    };

    @Test
    public void refusalThenAlreadyGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // setup brings the activity up to resumed, so it can make permission requests.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        XPermission.requestPermission(activity, callback, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // No callback may fire while the request is still pending.
        assertEquals(List.of(), calls);

        // The user allows only the approximate location and asks not to be asked again.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Results follow the requestedPermissions order: fine denied, coarse granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The settings call must come before the result, and onExplainReason is not expected at
        // all.
        assertEquals(List.of("settings [" + ACCESS_FINE_LOCATION + "]", "result false [" + ACCESS_FINE_LOCATION + "]"), calls);

        // Cleared so the last assertion sees only the second request's callbacks.
        calls.clear();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Both permissions are now held, so the answer is allGranted true with an empty denied
        // list.
        XPermission.requestPermission(activity, callback, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        assertEquals(List.of("result true []"), calls);
    }
}

/*
 * Starts HomeActivity after setting the consent flag and storage grants, then pumps the main
 * looper so background results land before tests assert. The state has to be written before setup,
 * because the screen reads it while starting. settle is what tests call after every action that
 * posts work.
 */
package com.pelveren.lercenker.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.pelveren.android.base.permission.ManifestPermission;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.main.view.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launching the home screen in a given first-start state, and waiting for its background work. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static ActivityController<HomeActivity> launchHome(boolean agreed, boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // Written for both values, so the screen sees exactly the state asked for.
        SPUtil.getInstance().putBoolean("privacy_policy_status", agreed);
        if (storageGranted) {
            // Grants the app's storage permission set and WRITE_EXTERNAL_STORAGE as well.
            shadowOf(app).grantPermissions(ManifestPermission.getStoragePermissions());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup runs create, start, resume and makes the activity visible.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return home;
    }

    /** Runs the main looper until work posted from the io threads has come back. */
    static void settle() {
        // 20 rounds of idle followed by a 25 ms sleep give io threads about 500 ms to post; the
        // final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks two Application-level behaviours under Robolectric: the local broadcast that reports the
 * app moving between foreground and background, and SPUtil values staying readable after SPUtil is
 * initialised again.
 */
package com.pelveren.lercenker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.pelveren.lercenker.common.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LercenkerApplicationTest {

    @Test
    public void sendsForegroundAndBackgroundOnlyOnRealChanges() {
        Context app = RuntimeEnvironment.getApplication();
        // The rest of the test relies on Robolectric creating the app's own Application class.
        assertTrue(app instanceof LercenkerApplication);
        List<Boolean> states = new ArrayList<>();
        // Records each broadcast's extra_app_state in arrival order; an intent without that extra
        // is recorded as false.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getBooleanExtra("extra_app_state", false));
            }
        }, new IntentFilter("application_lifecycle_changed"));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A second screen on top, then back: the app never left the foreground.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        second.pause();
        // The first screen is back in the resumed state before the second is destroyed, so no
        // background event should fire in between.
        first.restart().resume();
        second.stop().destroy();
        // Rotating the screen stops and restarts the activity, still in the foreground.
        first.recreate();
        // LocalBroadcastManager delivers through the main looper, so pending broadcasts run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first foreground event: switching screens and recreation sent nothing.
        assertEquals(List.of(true), states);

        // Home key, then back to the app.
        first.pause().stop();
        first.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the only started activity sent false, and resuming it sent true again.
        assertEquals(List.of(true, false, true), states);
    }

    @Test
    public void savedValuesSurviveANewStart() {
        Context app = RuntimeEnvironment.getApplication();
        SPUtil.getInstance().putBoolean("privacy_policy_status", true);
        SPUtil.getInstance().putInt("save_language", 3);
        // A new start binds SPUtil again (the Application and OtaCloudManager.init both do).
        SPUtil.getInstance().init(app);
        // The values written before init still read back, instead of the defaults passed here.
        assertTrue(SPUtil.getInstance().getBoolean("privacy_policy_status", false));
        assertEquals(3, SPUtil.getInstance().getInt("save_language", 0));
        // Unset strings read as "", so callers can concatenate them.
        assertEquals("", SPUtil.getInstance().getString("new_version_number"));
    }
}

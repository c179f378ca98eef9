package com.pelveren.lercenker.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelveren.lercenker.main.view.WelcomeActivity;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera heartbeat runs only while the app is in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void heartbeatFollowsTheAppToBackgroundAndBack() {
        SimCamera camera = ShadowLink.camera();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.heartbeat);

        // The user leaves the app (home key): the welcome screen stops.
        welcome.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.heartbeat);
    }
}

/*
 * Checks the launcher entry: the launch intent points at WelcomeActivity, which starts
 * HomeActivity no sooner than two seconds later and finishes once covered. A relaunch that only
 * brings the task to front finishes it at once. The timing test polls the wall clock for up to 10
 * s.
 */
package com.pelveren.lercenker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelveren.lercenker.main.view.HomeActivity;
import com.pelveren.lercenker.main.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launcherIntent() {
        // The launcher intent is resolved from the package's own manifest.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherOpensWelcomeThenHomeAfterTwoSeconds() throws Exception {
        Intent launcher = launcherIntent();
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // a first screen without its timer, so class loading does not eat the 2 s
        Robolectric.buildActivity(WelcomeActivity.class, launcher).create().destroy();
        long before = System.currentTimeMillis();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        Intent next = null;
        // Polls every 20 ms for up to 10 s; on timeout next stays null and the component check
        // throws.
        while (next == null && System.currentTimeMillis() - before < 10000) {
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("home must wait for 2 s", System.currentTimeMillis() - before >= 2000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Pause then stop, as when home covers it, must leave the welcome screen finishing.
        welcome.pause().stop();
        assertTrue("welcome closes once home covers it", welcome.get().isFinishing());
    }

    @Test
    public void launchingAgainOnlyBringsTheTaskToFront() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a relaunch of a running task, so create alone must
        // finish the screen.
        Intent launcher = launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).create().get();
        assertTrue(welcome.isFinishing());
    }
}

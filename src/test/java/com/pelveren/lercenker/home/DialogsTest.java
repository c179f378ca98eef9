/*
 * Checks two of the app's dialogs on a WelcomeActivity that has only been created. The progress
 * dialog must show its title, and after `setProgress(42)` and `settle()` it must show "42%" with
 * the bar at 42. The loading dialog is a singleton bound to the activity by `init`: it stays on
 * screen through a back press and goes away only on `cancel`.
 */
package com.pelveren.lercenker.home;

import static com.pelveren.lercenker.home.HomeTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.dialog.ProgressDialog;
import com.pelveren.lercenker.main.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void progressDialogShowsTitleAndPercent() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Upgrading");
        dialog.show();
        // The progress is set after show(), and settle() runs before the views are read.
        dialog.setProgress(42);
        settle();
        assertEquals("42%", ((TextView) dialog.findViewById(R.id.dialog_percentage_tv)).getText().toString());
        assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.water_progress)).getProgress());
        assertEquals("Upgrading", ((TextView) dialog.findViewById(R.id.dialog_dis_tv)).getText().toString());
    }

    @Test
    public void loadingDialogIsModalUntilCancelled() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        LoadingDialog.getInstance().init(activity);
        LoadingDialog.getInstance().show();
        // The shown Dialog is taken from Robolectric, because the assertions below need it
        // directly.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A back press alone must leave the dialog showing.
        shown.onBackPressed();
        assertTrue("not cancelable by back", shown.isShowing());
        LoadingDialog.getInstance().cancel();
        assertFalse(shown.isShowing());
    }
}

/*
 * Drives the preview's camera settings drawer against the SimCamera that ShadowLink.camera()
 * returns, and checks both the screen and the camera's own menu state. Each test opens
 * PreviewActivity through PreviewTestSupport, opens the drawer, finds a row by its title and
 * changes its value in a picker dialog. It then waits on the camera model and the row's text with
 * await, since the camera answers outside the main thread. The covered cases are option wheels,
 * two-step time pickers, a refusal from the camera, the lock while recording, read-only version
 * rows, and leaving the screen before an answer has arrived.
 */
package com.pelveren.lercenker.preview;

import static com.pelveren.lercenker.preview.PreviewTestSupport.await;
import static com.pelveren.lercenker.preview.PreviewTestSupport.click;
import static com.pelveren.lercenker.preview.PreviewTestSupport.intent;
import static com.pelveren.lercenker.preview.PreviewTestSupport.open;
import static com.pelveren.lercenker.preview.PreviewTestSupport.settingRow;
import static com.pelveren.lercenker.preview.PreviewTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The camera settings drawer of the preview against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraMenuTest {

    private SimCamera cam;

    @Before
    public void setUp() {
        // The camera model is shared state, so each test sets the fields it relies on before
        // opening the activity.
        cam = ShadowLink.camera();
        // Recording is set off because the drawer refuses to open while the camera records, which
        // recordingLocksTheDrawer checks.
        cam.recording = 0;
        PreviewTestSupport.setUpPhone();
    }

    /** Opens the preview and its settings drawer from the title bar. */
    private static PreviewActivity openDrawer() {
        return openDrawer(LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
    }

    /**
     * workMode is passed into the intent, so the drawer shows the rows for that mode, for example
     * the timed photo row in photo mode.
     */
    private static PreviewActivity openDrawer(int workMode) {
        PreviewActivity preview = open(intent(workMode)).get();
        click(preview, R.id.preview_title_menu);
        DrawerLayout drawer = preview.findViewById(R.id.preview_root_container);
        // the screen's frames: the drawer slides as the window is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        await("the drawer to open", () -> {
            preview.getWindow().getDecorView().draw(screen);
            return drawer.isDrawerOpen(GravityCompat.END);
        });
        return preview;
    }

    /**
     * Picker dialogs come with two layouts: one has a tv_submit view and the other a view tagged
     * "submit", so the method clicks whichever one exists.
     */
    private static void submit(Dialog picker) {
        View submit = picker.findViewById(R.id.tv_submit);
        (submit != null ? submit : picker.getWindow().getDecorView().findViewWithTag("submit")).performClick();
    }

    @Test
    public void optionPickerSetsTheCamerasSetting() {
        PreviewActivity preview = openDrawer();
        String title = preview.getString(R.string.unifiedlink_command_loop_rec);
        View row = settingRow(preview, title);

        click(row);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        NumberPicker wheel = picker.getWindow().getDecorView().findViewWithTag("options_wheel");
        // The wheel starts on the camera's current option, 1, so the setting's present value is
        // preselected.
        assertEquals(1, wheel.getValue());
        // The label for option 2 is read before the change, so the row can later be compared with
        // the exact text the wheel showed.
        String shown = wheel.getDisplayedValues()[2];
        wheel.setValue(2);
        submit(picker);

        // The camera's active option must reach 2 first, and only then is the row expected to show
        // the new label.
        await("the camera's new loop length", () ->
                cam.findMenu(LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC).getActive() == 2);
        await("the row to show it", () -> shown.equals(value(settingRow(preview, title))));
        assertEquals(preview.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
    }

    @Test
    public void aTimedPhotoOptionPutsThePreviewInTimedPhotoAndOffBack() {
        PreviewActivity preview = openDrawer(LinkCode.WorkMode.LINK_WORKMODE_PHOTO);
        String title = preview.getString(R.string.unifiedlink_command_timed_photo);
        choose(settingRow(preview, title), 2);
        // Option 2 moves the camera to work mode 2001 and the row reads "5 s"; the record button
        // then starts and stops timed shots instead of a single photo.
        await("timed photo", () -> cam.workMode == 2001 && "5 s".equals(value(settingRow(preview, title))));

        View tip = preview.findViewById(R.id.preview_timed_capture_state);
        click(preview, R.id.preview_operation_record);
        await("the timed shots to start", () -> tip.getVisibility() == View.VISIBLE);
        click(preview, R.id.preview_operation_record);
        await("the timed shots to stop", () -> tip.getVisibility() == View.GONE);

        // Option 0 turns timed photo off and puts the camera back in plain photo mode.
        choose(settingRow(preview, title), 0);
        await("plain photo", () -> cam.workMode == LinkCode.WorkMode.LINK_WORKMODE_PHOTO);
    }

    /** Picks an option of a setting row in its picker. */
    private static void choose(View row, int option) {
        click(row);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options_wheel")).setValue(option);
        submit(picker);
    }

    @Test
    public void settingTheCameraRefusesKeepsTheOldValue() {
        // Every set_menu_state command now fails with LINK_ERR_MENU_DISABLED, so any change from
        // the picker is refused.
        cam.errors.put("set_menu_state", LinkCode.ErrorCode.LINK_ERR_MENU_DISABLED);
        PreviewActivity preview = openDrawer();
        String title = preview.getString(R.string.unifiedlink_command_loop_rec);
        String before = value(settingRow(preview, title));

        click(settingRow(preview, title));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options_wheel")).setValue(3);
        submit(picker);

        await("the failure", () -> preview.getString(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal both the camera and the row keep their old value: the screen does not
        // show a change the camera did not accept.
        assertEquals(1, cam.findMenu(LinkCode.Command.LINK_CMD_VIDEO_LOOP_REC).getActive());
        assertEquals(before, value(settingRow(preview, title)));
    }

    @Test
    public void recordingLocksTheDrawer() {
        // With the camera already recording, the title menu only shows a toast asking to stop
        // recording, and the drawer stays closed.
        cam.recording = 1;
        PreviewActivity preview = open(intent(1)).get();

        click(preview, R.id.preview_title_menu);

        assertEquals(preview.getString(R.string.preview_tip_stop_rec), ShadowToast.getTextOfLatestToast());
        assertFalse(((DrawerLayout) preview.findViewById(R.id.preview_root_container)).isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void timePickersSetThePirPeriodAndInterval() {
        PreviewActivity preview = openDrawer();
        String period = preview.getString(R.string.menu_option_period_working_time);
        String interval = preview.getString(R.string.menu_option_interval);
        // The PIR working period starts as 08:00-18:00, which is read from the camera.
        assertEquals("08:00-18:00", value(settingRow(preview, period)));

        // start 09:15, then end 17:45
        click(settingRow(preview, period));
        // The period row opens two time pickers in turn, the start and then the end, each with an
        // hour wheel and a minute wheel; 9:15 and 17:45 make "09:15-17:45".
        pick(ShadowDialog.getLatestDialog(), 9, 15);
        pick(ShadowDialog.getLatestDialog(), 17, 45);
        await("the period row", () -> "09:15-17:45".equals(value(settingRow(preview, period))));

        click(settingRow(preview, interval));
        // The interval takes one picker, and 2 and 5 show as "02:05", so each part is zero-padded
        // to two digits.
        pick(ShadowDialog.getLatestDialog(), 2, 5);
        await("the interval row", () -> "02:05".equals(value(settingRow(preview, interval))));
        // The camera stores each time as the name of the menu's first option, so that name is the
        // camera's actual value.
        assertEquals("09:15-17:45", cam.findMenu(LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME).getOptions().get(0).getName());
        assertEquals("02:05", cam.findMenu(LinkCode.Command.LINK_CMD_PIR_INTERVAL).getOptions().get(0).getName());
        assertEquals(preview.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeThePirPeriodIsAnsweredEndsItsWork() throws InterruptedException {
        ActivityController<PreviewActivity> controller = open(intent(LinkCode.WorkMode.LINK_WORKMODE_VIDEO));
        PreviewActivity preview = controller.get();
        click(preview, R.id.preview_title_menu);
        String period = preview.getString(R.string.menu_option_period_working_time);

        click(settingRow(preview, period));
        pick(ShadowDialog.getLatestDialog(), 9, 15);
        pick(ShadowDialog.getLatestDialog(), 17, 45);
        // the camera takes it; its answer is still on its way to the screen when the user leaves
        LinkMenu menu = cam.findMenu(LinkCode.Command.LINK_CMD_PIR_MONITORING_PERIOD_TIME);
        // Waits up to 200 × 10 ms of real time for the camera to hold the new period, which proves
        // the command got through before the activity goes.
        for (int i = 0; i < 200 && !"09:15-17:45".equals(menu.getOptions().get(0).getName()); i++) {
            Thread.sleep(10);
        }
        // The extra 100 ms lets the camera's answer be posted towards the main looper, so it is
        // still waiting there when the activity is destroyed.
        Thread.sleep(100);
        controller.pause().stop().destroy();

        // an exception escaping to the main thread's handler is the app's crash on a phone
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // While the looper runs that late answer, uncaught exceptions are collected instead of
        // thrown; the finally block puts the old handler back even if idling fails.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            main.setUncaughtExceptionHandler(handler);
        }
        // No exception may come from handling an answer after destroy, and the camera keeps the
        // value it accepted.
        assertEquals(List.of(), crashes);
        assertEquals("09:15-17:45", menu.getOptions().get(0).getName());
    }

    /** Sets the two wheels of a time picker and submits. */
    private static void pick(Dialog picker, int first, int second) {
        // Wheels are collected depth-first in view order, so the first one found is taken as the
        // first field of the time and the second as the second.
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Exactly two wheels are required, so a picker of another shape fails here instead of
        // setting the wrong field.
        assertEquals(2, wheels.size());
        wheels.get(0).setValue(first);
        wheels.get(1).setValue(second);
        submit(picker);
    }

    /**
     * Stops at a NumberPicker and does not search inside it.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Builds a camera menu holding one option with the given value; the rule argument is passed
     * through unchanged.
     */
    private static LinkMenu menu(int cmd, String rule, String value) {
        List<LinkMenuOption> options = new ArrayList<>();
        options.add(new LinkMenuOption(value));
        return new LinkMenu(cmd, "", options, 0, true, rule);
    }

    @Test
    public void versionRowsShowTheCamerasFirmwareAndCannotBeChanged() {
        // Adding an EDOG version menu makes its row appear in the drawer.
        cam.menus.add(menu(LinkCode.Command.LINK_CMD_EDOG_VERSION, null, ""));
        PreviewActivity preview = openDrawer();

        View device = settingRow(preview, preview.getString(R.string.unifiedlink_command_device_version));
        View edog = settingRow(preview, preview.getString(R.string.unifiedlink_command_edog_version));
        assertEquals(cam.fwVersion, value(device));
        assertEquals(cam.edogVersion, value(edog));
        // The device version row's arrow is INVISIBLE, so it keeps its space in the layout while
        // the row offers nothing to change.
        assertEquals(View.INVISIBLE, device.findViewById(R.id.right_tag_img).getVisibility());

        // Counting shown dialogs before and after the click proves that tapping a version row
        // opens no picker.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(device);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}

/*
 * Checks the live preview screen against the SimCamera that ShadowLink.camera() returns, one
 * behaviour per test. Each test sets the camera model's state, opens PreviewActivity through
 * PreviewTestSupport.open with an intent for a work mode, and taps views. Then it awaits the
 * camera's fields, the views' visibility and icons, the toasts, the log lines and the streams the
 * player was given. The cases cover the path from ConnectionActivity, recording, photos, timed
 * photos, hotkeys, mode switching, rotation, the card removal notice, leaving by files or back,
 * and error handling.
 */
package com.pelveren.lercenker.preview;

import static com.pelveren.lercenker.preview.PreviewTestSupport.await;
import static com.pelveren.lercenker.preview.PreviewTestSupport.click;
import static com.pelveren.lercenker.preview.PreviewTestSupport.icon;
import static com.pelveren.lercenker.preview.PreviewTestSupport.intent;
import static com.pelveren.lercenker.preview.PreviewTestSupport.open;
import static com.pelveren.lercenker.preview.PreviewTestSupport.played;
import static com.pelveren.lercenker.preview.PreviewTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.view.ConnectionActivity;
import com.pelveren.lercenker.main.view.DeviceFileActivity;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkMenuOption;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;
import com.pelveren.xplayer.XLiveVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The live preview against the camera stand-in: one test a job. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private SimCamera cam;

    @Before
    public void setUp() {
        cam = ShadowLink.camera();
        PreviewTestSupport.setUpPhone();
    }

    @Test
    public void opensAfterConnectingAndShowsTheCamerasState() {
        // The camera starts disconnected, so ConnectionActivity must connect first; the preview it
        // starts is then opened from the intent it fired.
        cam.connected = false;
        cam.phoneJoins(false);
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // A one-slot array lets the await lambda store the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        await("the preview to be started", () -> (started[0] = shadowOf(connection).getNextStartedActivity()) != null);

        PreviewActivity preview = open(started[0]).get();

        // The state bar mirrors the camera: resolution text, battery charging icon and TF card
        // icon.
        assertEquals("2160P30FPS", text(preview, R.id.preview_device_state_resolution));
        assertEquals(R.mipmap.ic_preview_battery_charge, icon(preview, R.id.preview_device_state_battery));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_device_state_tf_card).getVisibility());
        // the camera was recording: the clock runs and the button stops
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_recording_timer_text).getVisibility());
        // A camera already recording shows its clock as mm:ss, and the record button shows the
        // stop icon.
        assertTrue(text(preview, R.id.preview_recording_timer_text).matches("\\d\\d:\\d\\d"));
        assertEquals(R.mipmap.ic_preview_record_stop, icon(preview, R.id.preview_operation_record));
        XLiveVideoView player = preview.findViewById(R.id.preview_player_view);
        await("the live view to play", player::isPlaying);
        // The live stream must be the camera's /live/1 URL, and it must be the last one handed to
        // the player.
        assertEquals(DataSource.toDataSource(cam.url("/live/1")), played.get(played.size() - 1));
    }

    @Test
    public void recordButtonStopsAndStartsTheCamerasRecording() {
        PreviewActivity preview = open(intent(1)).get();
        View timer = preview.findViewById(R.id.preview_recording_timer_text);

        click(preview, R.id.preview_operation_record);
        // Each tap toggles recording, and the wait covers both the camera's flag and the timer,
        // because the screen follows only after the camera answers.
        await("recording to stop", () -> cam.recording == 0 && timer.getVisibility() == View.GONE);
        assertEquals(R.mipmap.ic_preview_record_start, icon(preview, R.id.preview_operation_record));

        click(preview, R.id.preview_operation_record);
        await("recording to start", () -> cam.recording == 1 && timer.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.ic_preview_record_stop, icon(preview, R.id.preview_operation_record));
        // The snapshot hotkey shows while recording, so a photo can be taken without stopping the
        // video.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_hotkey_snapshot).getVisibility());
    }

    @Test
    public void recordButtonTakesAPhotoInPhotoMode() {
        PreviewActivity preview = open(intent(LinkCode.WorkMode.LINK_WORKMODE_PHOTO)).get();
        assertEquals(LinkCode.WorkMode.LINK_WORKMODE_PHOTO, cam.workMode);
        // Photos land on storages[1], so its file count before the tap is the baseline, and the
        // new file is the one at index photos.
        int photos = cam.storages[1].files.size();

        click(preview, R.id.preview_operation_record);

        await("a new photo on the card", () -> cam.storages[1].files.size() == photos + 1);
        assertEquals(LinkCode.DirType.LINK_DIR_PHOTO, cam.storages[1].files.get(photos).dir);
    }

    @Test
    public void recordButtonsAnswerReachesItsHandlerWithTwoMemories() {
        // with two memories the photo is taken in the storage check's step
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE, true);
        PreviewActivity preview = open(intent(LinkCode.WorkMode.LINK_WORKMODE_PHOTO)).get();
        int photos = cam.current().files.size();
        // Clearing the log first means only log lines from this tap are counted.
        ShadowLog.clear();

        click(preview, R.id.preview_operation_record);

        // The wait ends on either the success or the failure log line, so a failure shows as a
        // failed assertion instead of a timeout.
        await("a new photo", () -> cam.current().files.size() == photos + 1
                && (logged("captureOrRec onSuccess") || logged("captureOrRec onFail")));
        assertTrue(logged("captureOrRec onSuccess"));
    }

    /**
     * Matches by prefix under the Lercenker tag, so a log line with more text after the phrase
     * still counts.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Lercenker").stream().anyMatch(l -> l.msg.startsWith(text));
    }

    @Test
    public void snapshotHotkeyTakesAPhotoWhileRecording() {
        PreviewActivity preview = open(intent(1)).get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_hotkey_snapshot).getVisibility());
        int photos = cam.storages[1].files.size();

        click(preview, R.id.preview_hotkey_snapshot);

        await("the snapshot on the card", () -> cam.storages[1].files.size() == photos + 1);
        assertEquals(LinkCode.DirType.LINK_DIR_PHOTO, cam.storages[1].files.get(photos).dir);
        // Recording stays on: the snapshot does not interrupt the video.
        assertEquals(1, cam.recording);
        await("the capture tip", () ->
                preview.getString(R.string.preview_tip_capture_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timedPhotoStartsAndStopsWithTheRecordButton() {
        // With the work mode 2001 from the intent, the record button runs timed capture.
        PreviewActivity preview = open(intent(2001)).get();
        assertEquals(2001, cam.workMode);
        View tip = preview.findViewById(R.id.preview_timed_capture_state);
        int photos = cam.storages[1].files.size();

        click(preview, R.id.preview_operation_record);
        await("the timed capture to start", () -> tip.getVisibility() == View.VISIBLE);
        // By the time the timed capture tip shows, the first shot is already on the card.
        assertEquals(photos + 1, cam.storages[1].files.size());

        click(preview, R.id.preview_operation_record);
        await("the timed capture to stop", () -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void pipHotkeyMovesTheCameraToTheNextLayout() {
        List<LinkMenuOption> layouts = new ArrayList<>();
        for (String name : new String[]{"1T1F", "2T2F", "1T1B2S"}) {
            layouts.add(new LinkMenuOption(name));
        }
        // Three PIP layouts with option 2 active; from the last layout the hotkey wraps to layout
        // 0, and the next tap moves to 1.
        cam.menus.add(new LinkMenu(LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS, "PIP", layouts, 2, true, null));
        PreviewActivity preview = open(intent(1)).get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_hotkey_pip).getVisibility());
        // The player's stream count before the tap shows that changing the layout restarts the
        // live stream.
        int streams = played.size();

        click(preview, R.id.preview_hotkey_pip);
        await("the first layout", () -> cam.findMenu(LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS).getActive() == 0
                && played.size() > streams);
        click(preview, R.id.preview_hotkey_pip);
        await("the second layout", () -> cam.findMenu(LinkCode.Command.LINK_CMD_PIP_MULTIPLE_LENS).getActive() == 1);
    }

    @Test
    public void tapOnTheVideoHidesAndShowsTheOverlays() {
        PreviewActivity preview = open(intent(1)).get();
        XLiveVideoView player = preview.findViewById(R.id.preview_player_view);
        View hotkeys = preview.findViewById(R.id.preview_hotkey_container);
        View state = preview.findViewById(R.id.preview_device_state_container);

        // Child 0 of the player takes the taps, and each tap toggles the hotkeys and the state bar
        // between INVISIBLE and VISIBLE.
        click(player.getChildAt(0));
        assertEquals(View.INVISIBLE, hotkeys.getVisibility());
        assertEquals(View.INVISIBLE, state.getVisibility());

        click(player.getChildAt(0));
        assertEquals(View.VISIBLE, hotkeys.getVisibility());
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    @Test
    public void micHotkeySwitchesTheCamerasMicrophone() {
        PreviewActivity preview = open(intent(1)).get();
        assertEquals(R.mipmap.ic_preview_audio_on, icon(preview, R.id.preview_hotkey_audio));

        click(preview, R.id.preview_hotkey_audio);
        // The icon is awaited together with the camera's mic option, so the icon follows the
        // camera's answer and not only the tap.
        await("the mic to go off", () -> cam.findMenu(LinkCode.Command.LINK_CMD_MIC).getActive() == 0
                && icon(preview, R.id.preview_hotkey_audio) == R.mipmap.ic_preview_audio_off);
        assertEquals(R.mipmap.ic_preview_audio_off, icon(preview, R.id.preview_hotkey_audio));

        click(preview, R.id.preview_hotkey_audio);
        await("the mic to go on", () -> cam.findMenu(LinkCode.Command.LINK_CMD_MIC).getActive() == 1
                && icon(preview, R.id.preview_hotkey_audio) == R.mipmap.ic_preview_audio_on);
        assertEquals(R.mipmap.ic_preview_audio_on, icon(preview, R.id.preview_hotkey_audio));
    }

    @Test
    public void modeListSwitchesToPhotoOnlyWhenNotRecording() {
        PreviewActivity preview = open(intent(1)).get();
        RecyclerView modes = preview.findViewById(R.id.preview_operation_mode_list);
        // The mode list holds two entries, and position 1 is the one that switches to photo.
        assertEquals(2, modes.getAdapter().getItemCount());

        // While recording, the mode change is refused with a toast and the camera stays in video
        // mode.
        click(modes.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(preview.getString(R.string.preview_tip_stop_rec), ShadowToast.getTextOfLatestToast());
        assertEquals(LinkCode.WorkMode.LINK_WORKMODE_VIDEO, cam.workMode);

        click(preview, R.id.preview_operation_record);
        await("recording to stop", () -> cam.recording == 0);
        click(modes.findViewHolderForAdapterPosition(1).itemView);

        // Once recording stops the switch goes through: the resolution becomes 12M, the mic hotkey
        // hides and the player moves to /live/0.
        await("photo mode", () -> cam.workMode == LinkCode.WorkMode.LINK_WORKMODE_PHOTO
                && "12M".equals(text(preview, R.id.preview_device_state_resolution)));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.preview_hotkey_audio).getVisibility());
        assertEquals(DataSource.toDataSource(cam.url("/live/0")), played.get(played.size() - 1));
    }

    @Test
    public void fullScreenButtonTurnsToLandscapeAndBackReturns() {
        ActivityController<PreviewActivity> controller = open(intent(1));
        PreviewActivity preview = controller.get();

        click(preview, R.id.preview_hotkey_player_full);
        // The full-screen button only asks for sensor landscape; the layout changes once the
        // configuration actually changes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, preview.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);

        assertEquals(View.GONE, preview.findViewById(R.id.preview_title_container).getVisibility());
        // In landscape the player container is moved into preview_landscape_rl and the title bar
        // is hidden.
        assertSame(preview.findViewById(R.id.preview_player_container),
                preview.findViewById(R.id.preview_landscape_rl).getParent());
        assertEquals(R.mipmap.ic_videoview_narrow, icon(preview, R.id.preview_hotkey_player_full));

        // In landscape, back returns to portrait instead of leaving the screen.
        preview.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, preview.getRequestedOrientation());
        assertFalse(preview.isFinishing());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);

        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_title_container).getVisibility());
        // Once back in portrait, preview_landscape_rl is no longer in the view tree.
        assertEquals(null, preview.findViewById(R.id.preview_landscape_rl));
        assertEquals(R.mipmap.ic_videoview_enlarge, icon(preview, R.id.preview_hotkey_player_full));
    }

    private static void rotate(ActivityController<PreviewActivity> controller, int orientation) {
        // the screen turns; the activity handles it itself (its configChanges)
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        config.screenWidthDp = config.screenHeightDp;
        // The width is read again from the resources, because the copy's width was already
        // overwritten on the line before; a 411×891 dp screen thus becomes 891×411.
        config.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        // configurationChange delivers the change to the activity that stays alive, so the test
        // checks the activity handling it itself, not a recreated one.
        controller.configurationChange(config);
    }

    @Test
    public void cardRemovedNotificationStopsTheRecordingShown() {
        PreviewActivity preview = open(intent(1)).get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_recording_timer_text).getVisibility());

        // The storage state is set before the notice, so anything the preview queries on receiving
        // it reads a removed card.
        cam.storages[1].state = LinkCode.StorageState.LINK_CARD_REMOVED;
        cam.notify(LinkCode.NotifyCode.LINK_NOTIFY_CARD_REMOVE, null);

        await("the card removal to show", () ->
                preview.getString(R.string.tip_tf_card_none).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, preview.findViewById(R.id.preview_recording_timer_text).getVisibility());
        // After the card notice the recording display is reset: the toast, the timer hidden and
        // the start icon shown.
        assertEquals(R.mipmap.ic_preview_record_start, icon(preview, R.id.preview_operation_record));
    }

    @Test
    public void filesButtonOpensTheCamerasFilesAndKeepsTheLink() {
        // Recording is off before the files button is tapped.
        cam.recording = 0;
        ActivityController<PreviewActivity> controller = open(intent(1));
        PreviewActivity preview = controller.get();

        click(preview, R.id.preview_operation_media_file);
        Intent[] started = new Intent[1];
        await("the file page", () -> (started[0] = shadowOf(preview).getNextStartedActivity()) != null);

        assertEquals(DeviceFileActivity.class.getName(), started[0].getComponent().getClassName());
        // The file page gets the current work mode in EXTRA_TARGET_WORK_MODE, and the preview
        // finishes.
        assertEquals(1, started[0].getIntExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, -1));
        assertTrue(preview.isFinishing());
        controller.pause().stop().destroy();
        // Going to the files page leaves the camera connected, even after the preview is
        // destroyed.
        assertTrue(cam.connected);
    }

    @Test
    public void backButtonLeavesAndDisconnectsTheCamera() {
        ActivityController<PreviewActivity> controller = open(intent(1));

        click(controller.get(), R.id.preview_title_back);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // Leaving by the back button, unlike the files button, disconnects the camera.
        assertFalse(cam.connected);
    }

    @Test
    public void aLinkTimeOutClosesThePreviewOnlyWhenTheCameraStaysSilent() throws InterruptedException {
        PreviewActivity preview = open(intent(1)).get();
        // The record command now fails with error 10303.
        cam.errors.put("set_video_rec_state", 10303);

        // the probe still gets an answer: the preview stays
        click(preview, R.id.preview_operation_record);
        // Thirty rounds of 50 ms looper time and 10 ms real sleep give the failure and any
        // follow-up command time to finish, and the preview stays open.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertFalse(preview.isFinishing());

        // the probe times out too: the link is gone and the preview closes
        cam.errors.put("system_version", 10303);
        click(preview, R.id.preview_operation_record);
        await("the preview to close", preview::isFinishing);
    }
}

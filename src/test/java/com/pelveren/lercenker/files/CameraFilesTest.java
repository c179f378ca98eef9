/*
 * Exercises DeviceFileActivity's browser for the SimCamera's files: listing by tab with
 * thumbnails, download, delete, copy between memories, storage switching, pull to refresh, select
 * all, back handling, recreation and card removal. setUp fetches the camera and empties phone
 * storage. Each test opens the browser through FilesTestSupport, acts on its views, then waits
 * with await until the screen matches what cameraNames reads straight from the camera's storages.
 */
package com.pelveren.lercenker.files;

import static com.pelveren.lercenker.files.FilesTestSupport.await;
import static com.pelveren.lercenker.files.FilesTestSupport.click;
import static com.pelveren.lercenker.files.FilesTestSupport.names;
import static com.pelveren.lercenker.files.FilesTestSupport.rows;
import static com.pelveren.lercenker.files.FilesTestSupport.tapFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.google.android.material.tabs.TabLayout;
import com.bumptech.glide.Glide;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.main.view.DeviceFileActivity;
import com.pelveren.lercenker.main.view.FileManagerContainerFragment;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The camera's file browser against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
    /**
     * Tests change its storages, capabilities and selected storage before opening the browser, and
     * read them back afterwards.
     */
    private SimCamera cam;

    @Before
    public void setUp() {
        cam = ShadowLink.camera();
        cam.phoneJoins(false);
        // Emptying phone storage lets the download test expect exactly one file in the photo
        // folder.
        FilesTestSupport.clearPhoneStorage();
    }

    private DeviceFileActivity openBrowser() {
        return FilesTestSupport.openCameraBrowser();
    }

    /** The names the camera holds in a folder of a memory, newest first. */
    private List<String> cameraNames(int storage, int dir) {
        // The list is copied first, so removeIf and sort never change the camera's own list.
        List<SimCamera.CamFile> files = new ArrayList<>(cam.storages[storage].files);
        files.removeIf(f -> f.dir != dir);
        // Newest first: Long.compare(b, a) orders timestamps 300, 100, 200 as 300, 200, 100, the
        // order the browser is expected to show.
        files.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        List<String> names = new ArrayList<>();
        for (SimCamera.CamFile f : files) {
            names.add(f.name);
        }
        return names;
    }

    /** A copy of one of the camera's photos under a new name (not yet on the camera). */
    private File photoCopy(String name) throws Exception {
        // A new temporary folder on each call, so the copy's name never clashes with an earlier
        // one.
        File photo = new File(Files.createTempDirectory("photo").toFile(), name);
        // Copies the file named by the first name cameraNames gives for folder 0 of memory 1; the
        // copy is not on the camera until a test calls addFile.
        Files.copy(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, cameraNames(1, 0).get(0)).source.toPath(), photo.toPath());
        return photo;
    }

    /** The check boxes of the rows on screen. */
    private static List<CheckBox> checkBoxes(DeviceFileActivity activity) {
        List<CheckBox> boxes = new ArrayList<>();
        RecyclerView list = FilesTestSupport.list(activity);
        // Only rows the RecyclerView has laid out as children are visited, so rows scrolled out of
        // view are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cb_filelist_dataitem_check);
            // Rows that have no check box are skipped.
            if (box != null) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    /** A finger dragging the view down from its top, as a pull to refresh. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Goes down at y=10, makes ten moves 40 px apart, 10 ms apart, to y=410, and lifts at 120
        // ms: a 400 px drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 410, 0));
    }

    private void selectAndPress(DeviceFileActivity activity, String name, int footerButton) {
        // Edit mode must be on before the tap selects the row, and the footer button then acts on
        // that selection.
        click(activity, R.id.cb_file_header_edit);
        tapFile(activity, name);
        click(activity, footerButton);
    }

    @After
    public void tearDown() {
        // Glide keeps the first test's application otherwise
        FilesTestSupport.closeAll();
        // Runs after closeAll, once the screens opened through FilesTestSupport are closed.
        Glide.tearDown();
    }

    @Test
    public void listsTheCameraFilesByFolderWithThumbnails() throws Exception {
        DeviceFileActivity activity = openBrowser();
        TabLayout tabs = activity.findViewById(R.id.tl_file_tabs);
        // One tab each for photos, videos and event videos, checked in that order below.
        assertEquals(3, tabs.getTabCount());
        int[] dirs = {LinkCode.DirType.LINK_DIR_PHOTO, LinkCode.DirType.LINK_DIR_VIDEO, LinkCode.DirType.LINK_DIR_EVENT};
        int[] titles = {R.string.file_tab_title_photo, R.string.file_tab_title_online_video, R.string.file_tab_title_evideo};
        for (int i = 0; i < dirs.length; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            int dir = dirs[i];
            // Each tab must list exactly the camera's names for its folder in memory 1, newest
            // first.
            await("the files of tab " + i, () -> names(activity).equals(cameraNames(1, dir)));
            for (FileBusinessEntity row : rows(activity)) {
                SimCamera.CamFile file = cam.file(1, dir, row.getName());
                // Each row's thumbnail URL is really fetched; a thumbnail must be non-empty and no
                // larger than the file it shows.
                try (InputStream in = new URL(row.getThumbUrl()).openStream()) {
                    byte[] thumb = in.readAllBytes();
                    assertTrue(row.getName() + " has a thumbnail", thumb.length > 0 && thumb.length <= file.size());
                }
            }
        }
        TextView title = activity.findViewById(R.id.tv_file_header_title);
        assertEquals(activity.getString(R.string.file_head_title_device), title.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // a real decode: the legacy one takes any bytes for a picture
    public void showsTheEmergencyVideosThumbnailsFromTheCamera() {
        DeviceFileActivity activity = openBrowser();
        ((TabLayout) activity.findViewById(R.id.tl_file_tabs)).getTabAt(2).select();
        // Tab 2 is the event folder.
        await("the emergency videos", () -> names(activity).equals(cameraNames(1, LinkCode.DirType.LINK_DIR_EVENT)));
        // the sample's .THM.JPG decoded, not the grey placeholder
        await("the thumbnail of the emergency video", () -> {
            // The second row is null until it is laid out; the await keeps polling until that row
            // shows a decoded bitmap other than the placeholder.
            View row = FilesTestSupport.list(activity).getChildAt(1);
            android.graphics.drawable.Drawable d = row == null ? null
                    : ((android.widget.ImageView) row.findViewById(R.id.iv_filelist_dataitem_thumb)).getDrawable();
            return d instanceof android.graphics.drawable.BitmapDrawable
                    && shadowOf(d).getCreatedFromResId() != R.mipmap.img_file_list_placeholder;
        });
    }

    @Test
    public void downloadsTheSelectedFileIntoThePhotoFolder() throws Exception {
        DeviceFileActivity activity = openBrowser();
        String name = names(activity).get(0);
        selectAndPress(activity, name, R.id.rl_file_footer_download);

        File local = new File(FileConstant.PHOTO_MEDIA_DIR_PATH, name);
        // Waits for both the file and the completion toast.
        await("the download", () -> local.exists()
                && activity.getString(R.string.download_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name).source.toPath()),
                Files.readAllBytes(local.toPath()));
        // Only the downloaded file is in the folder, which setUp emptied before the test.
        assertEquals("no temporary file is left", 1, new File(FileConstant.PHOTO_MEDIA_DIR_PATH).list().length);
        assertEquals("edit mode ends", View.GONE, activity.findViewById(R.id.ll_file_footer).getVisibility());
    }

    @Test
    public void deletesTheSelectedFileOnTheCamera() {
        DeviceFileActivity activity = openBrowser();
        String name = names(activity).get(0);
        selectAndPress(activity, name, R.id.rl_file_footer_delete);
        // Accepts the delete confirmation.
        FilesTestSupport.confirm();

        await("the delete", () -> !names(activity).contains(name));
        assertNull(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name));
        assertEquals(activity.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());
        // The rows that remain still match the camera, in the same order.
        assertEquals(cameraNames(1, LinkCode.DirType.LINK_DIR_PHOTO), names(activity));
    }

    @Test
    public void copiesAFileFromTheInternalMemoryToTheCard() throws Exception {
        // Two memories but no storage switching, so the browser cannot choose the card.
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE, true);
        File photo = photoCopy("20260313_090000_F.JPG");
        // Memory 0 holds only this photo.
        cam.addFile(0, LinkCode.DirType.LINK_DIR_PHOTO, photo);

        DeviceFileActivity activity = openBrowser();
        // without storage switching the browser opens the internal memory
        assertEquals(List.of(photo.getName()), names(activity));
        TextView memory = activity.findViewById(R.id.tv_file_header_dual_memory_type);
        assertEquals(activity.getString(R.string.file_head_menu_dual_memory_emmc), memory.getText().toString());
        selectAndPress(activity, photo.getName(), R.id.rl_file_footer_copy);

        // Waits until memory 1 holds the file and edit mode has ended.
        await("the copy", () -> cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, photo.getName()) != null
                && activity.findViewById(R.id.ll_file_footer).getVisibility() == View.GONE);
        assertNotNull("the original stays", cam.file(0, LinkCode.DirType.LINK_DIR_PHOTO, photo.getName()));
    }

    @Test
    public void opensTheCardOfATwoMemoryCameraAndSwitchesToTheInternalMemory() throws Exception {
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE, true);
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_STORAGE_SWITCH, true);
        // The camera starts on memory 0, so a switch to the card on entry shows in
        // selectedStorage.
        cam.selectedStorage = 0;
        File photo = photoCopy("20260313_090000_F.JPG");
        cam.addFile(0, LinkCode.DirType.LINK_DIR_PHOTO, photo);

        DeviceFileActivity activity = openBrowser();
        // with a working card the browser chooses the card on entry
        assertEquals(1, cam.selectedStorage);
        assertEquals(cameraNames(1, LinkCode.DirType.LINK_DIR_PHOTO), names(activity));
        TextView memory = activity.findViewById(R.id.tv_file_header_dual_memory_type);
        assertEquals(activity.getString(R.string.file_head_menu_dual_memory_tf_card), memory.getText().toString());
        // The edit check box is hidden in this state.
        assertEquals(View.GONE, activity.findViewById(R.id.cb_file_header_edit).getVisibility());

        click(activity, R.id.iv_file_header_dual_memory_menu);
        // The memory menu is a PopupWindow; the one created last is taken.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Choosing the internal memory makes the browser switch the camera's storage and reload.
        click(menu.getContentView().findViewById(R.id.tv_dual_memory_emmc));

        await("the internal memory's files", () -> names(activity).equals(List.of(photo.getName())));
        assertEquals(0, cam.selectedStorage);
        assertEquals(activity.getString(R.string.file_head_menu_dual_memory_emmc), memory.getText().toString());
        assertFalse(menu.isShowing());
    }

    @Test
    public void pullingTheListDownShowsAPhotoTheCameraTookMeanwhile() throws Exception {
        DeviceFileActivity activity = openBrowser();
        File photo = photoCopy("20261217_120000_F.JPG");
        // Added after the list has loaded, so only a refresh can show it.
        cam.addFile(1, LinkCode.DirType.LINK_DIR_PHOTO, photo);
        assertFalse(names(activity).contains(photo.getName()));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) FilesTestSupport.list(activity).getParent();
        pullDown(swipe);
        // The spinner running right after the drag shows the gesture was recognised.
        assertTrue("the spinner shows", swipe.isRefreshing());
        // the spinner tells its listener when its view animation ends, which only a drawn frame does
        View spinner = swipe.getChildAt(0) == FilesTestSupport.list(activity) ? swipe.getChildAt(1) : swipe.getChildAt(0);
        // onAnimationEnd is not public, so it is called by reflection with the access check turned
        // off.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);

        await("the refresh", () -> names(activity).equals(cameraNames(1, LinkCode.DirType.LINK_DIR_PHOTO)));
        // The new photo is listed first.
        assertEquals(photo.getName(), names(activity).get(0));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void selectsAllFilesAndThenNoneInEditMode() {
        DeviceFileActivity activity = openBrowser();
        click(activity, R.id.cb_file_header_edit);
        // The footer's "all" button toggles: the first press checks every visible box, the second
        // clears them.
        click(activity, R.id.rl_file_footer_all);
        // Makes sure the loop below has boxes to check.
        assertFalse(checkBoxes(activity).isEmpty());
        for (CheckBox box : checkBoxes(activity)) {
            assertTrue(box.isChecked());
        }

        click(activity, R.id.rl_file_footer_all);
        for (CheckBox box : checkBoxes(activity)) {
            assertFalse(box.isChecked());
        }
        click(activity, R.id.rl_file_footer_download);
        // With nothing selected, download only shows this toast.
        assertEquals(activity.getString(R.string.file_no_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesEditModeFirstThenReturnsToThePreview() {
        DeviceFileActivity activity = openBrowser();
        click(activity, R.id.cb_file_header_edit);
        // The first back press only ends edit mode.
        click(activity, R.id.iv_file_header_back);
        assertEquals("edit mode ends", View.GONE, activity.findViewById(R.id.ll_file_footer).getVisibility());
        assertFalse(activity.isFinishing());

        // The second back press leaves for the preview.
        click(activity, R.id.iv_file_header_back);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra(PreviewActivity.EXTRA_TARGET_FORCE_WORK_MODE, false));
        // The preview is told to force video work mode.
        assertEquals(LinkCode.WorkMode.LINK_WORKMODE_VIDEO, preview.getIntExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsOneFileList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFileActivity.class)
                .putExtra("extra_target_work_mode", LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
        ActivityController<DeviceFileActivity> controller = Robolectric.buildActivity(DeviceFileActivity.class, intent).setup();
        // finally ends the activity's lifecycle even when an await fails.
        try {
            await("the files", () -> !rows(controller.get()).isEmpty());

            // recreate destroys and rebuilds the activity, as turning the screen does;
            // controller.get() then returns the new instance.
            controller.recreate();
            DeviceFileActivity activity = controller.get();
            await("the files again", () -> names(activity).equals(cameraNames(1, LinkCode.DirType.LINK_DIR_PHOTO)));

            int lists = 0;
            // Counts FileManagerContainerFragment instances after recreation; the restored one
            // must be the only one.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                lists += f instanceof FileManagerContainerFragment ? 1 : 0;
            }
            assertEquals("the restored list, no second one", 1, lists);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cardRemovedWhileBrowsingEmptiesTheList() {
        DeviceFileActivity activity = openBrowser();
        // The storage state is changed before the notice, so the reload it causes reads the card
        // as removed.
        cam.storages[1].state = LinkCode.StorageState.LINK_CARD_REMOVED;
        cam.notify(LinkCode.NotifyCode.LINK_NOTIFY_CARD_REMOVE, "");

        // The list empties instead of keeping rows for the missing card.
        await("the reload", () -> rows(activity).isEmpty());
        assertEquals(activity.getString(R.string.tip_tf_card_none), ShadowToast.getTextOfLatestToast());
        // The browser stays open.
        assertFalse(activity.isFinishing());
    }
}

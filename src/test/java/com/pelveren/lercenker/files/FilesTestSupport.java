/*
 * Shared helpers that drive the file screens under Robolectric. clearPhoneStorage points external
 * storage at the parent of FileConstant's picture root and empties the photo, video and cut
 * folders. `await` drives both clocks: it advances the main looper 50 ms, sleeps 10 ms of real
 * time for the camera and download threads, and fails after 15 s of wall-clock time. `open`
 * records each ActivityController in the static OPENED list, and `closeAll` tears them down in an
 * @After. The look-ups walk from the visible container fragment to the ViewPager2's current page,
 * then to its RecyclerView and its FileListAdapter data. `tapFile`, `confirm` and `click` act on
 * the screen and then idle the looper so the app's reaction has run before the test goes on.
 */
package com.pelveren.lercenker.files;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.FileListAdapter;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.main.view.DeviceFileActivity;
import com.pelveren.lercenker.main.view.FileManagerContainerFragment;
import com.pelveren.open.link.LinkCode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits and look-ups shared by the file tests. */
final class FilesTestSupport {
    private FilesTestSupport() {
    }

    /**
     * Empties the phone's media folders. FileConstant keeps the folders of the first test in this
     * JVM: the phone's storage is put back there, so the FileProvider's root covers them.
     */
    static void clearPhoneStorage() {
        File root = new File(FileConstant.PICTURES_ROOT_STORAGE_PATH).getParentFile();
        // Setting the external storage directory to that parent keeps the folder paths
        // FileConstant already holds inside the storage root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        for (String path : new String[]{FileConstant.PHOTO_MEDIA_DIR_PATH, FileConstant.VIDEO_MEDIA_DIR_PATH,
                FileConstant.CUT_MEDIA_DIR_PATH}) {
            File dir = new File(path);
            // Creates the folders on the first run. After that, each entry directly inside them is
            // deleted.
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; the camera and downloads run on their own threads. */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, so it bounds how long the test really
        // runs.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idleFor moves the looper's clock forward 50 ms and runs whatever falls due, so
            // delayed main-thread posts also make progress. The sleep below gives real time to
            // background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of going on silently.
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs main-thread work posted alongside it before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Returns the first visible container among the activity's top-level fragments, or null before
     * one is shown.
     */
    static FileManagerContainerFragment container(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileManagerContainerFragment && f.isVisible()) {
                return (FileManagerContainerFragment) f;
            }
        }
        return null;
    }

    /**
     * Static, so it spans tests in the same JVM until closeAll clears it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Starts an activity; {@link #closeAll()} ends it after the test, as leaving the app would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return controller.setup().get();
    }

    static void closeAll() {
        // Walks from the newest to the oldest, so an activity opened on top of another, such as a
        // photo viewer over a list, ends first.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = OPENED.get(i);
            // Skips activities that were already destroyed, so destroy is not run on them again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
        // Runs the callbacks the teardown posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the camera's file browser as the preview does; the photos tab comes first. */
    static DeviceFileActivity openCameraBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFileActivity.class)
                .putExtra("extra_target_work_mode", LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
        DeviceFileActivity activity = open(DeviceFileActivity.class, intent);
        // Returns only once the first tab lists at least one data row.
        await("the first tab's files", () -> !rows(activity).isEmpty());
        return activity;
    }

    /** The list of the tab page on screen. */
    static RecyclerView list(FragmentActivity activity) {
        FileManagerContainerFragment container = container(activity);
        if (container == null || container.getView() == null) {
            return null;
        }
        ViewPager2 pager = container.getView().findViewById(R.id.viewpager_file);
        // ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, and by default
        // the id is the page position.
        Fragment page = container.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        // Null while the page or its view has not been created yet.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recycler_file_list);
    }

    /** Names of the files the tab page on screen lists. */
    static List<String> names(FragmentActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileBusinessEntity e : rows(activity)) {
            names.add(e.getName());
        }
        return names;
    }

    static List<FileBusinessEntity> rows(FragmentActivity activity) {
        List<FileBusinessEntity> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        if (list != null && list.getAdapter() != null) {
            for (FileBusinessEntity e : ((FileListAdapter) list.getAdapter()).getData()) {
                // Entries of other display types are left out, so indices in this list do not line
                // up with adapter positions.
                if (e.getDisplayType() == FileBusinessEntity.DisplayType.DATA) {
                    rows.add(e);
                }
            }
        }
        return rows;
    }

    /** Taps the row of a file in the tab page on screen. */
    static void tapFile(FragmentActivity activity, String name) {
        RecyclerView list = list(activity);
        List<FileBusinessEntity> data = ((FileListAdapter) list.getAdapter()).getData();
        // Indexes the adapter's full data list, not `rows`, so i is also the adapter position.
        for (int i = 0; i < data.size(); i++) {
            if (name.equals(data.get(i).getName())) {
                // Scrolling makes sure a holder exists for the row, and the 50 ms idle lets the
                // list lay it out before the lookup.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                holder.itemView.findViewById(R.id.cardview_filelist_dataitem_container).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry in the adapter data has that name.
        fail(name + " is not listed");
    }

    /** Presses OK in the confirm dialog on screen. */
    static void confirm() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog and takes the first appcompat AlertDialog still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof androidx.appcompat.app.AlertDialog && shown.get(i).isShowing()) {
                ((androidx.appcompat.app.AlertDialog) shown.get(i)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no confirm dialog on screen");
    }

    static void click(FragmentActivity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // AntiShakeClickListener drops a click within its interval (1 s) of the previous one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

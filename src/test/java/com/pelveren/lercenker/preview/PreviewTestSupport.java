package com.pelveren.lercenker.preview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.main.view.PreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opening the preview against the camera stand-in, waits and look-ups shared by the preview tests. */
final class PreviewTestSupport {
    /** The sources the platform player was given, in order. */
    static final List<DataSource> played = new ArrayList<>();

    private PreviewTestSupport() {
    }

    /** The platform player (Robolectric's) plays whatever the camera serves; location is allowed. */
    static void setUpPhone() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Intent intent(int workMode) {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_TARGET_FORCE_WORK_MODE, true)
                .putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, workMode);
    }

    /** Launches the preview and waits until it shows the camera's menus and state. */
    static ActivityController<PreviewActivity> open(Intent intent) {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity activity = controller.get();
        RecyclerView modes = activity.findViewById(R.id.preview_operation_mode_list);
        await("the preview to load", () -> text(activity, R.id.preview_device_state_resolution).length() > 0
                && modes.getAdapter().getItemCount() > 0 && settingRows(activity).size() > 0);
        return controller;
    }

    /** Runs the main looper (and its clock) until the condition holds; the camera answers on Rx's io threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click as a user gives it: AntiShakeClickListener drops one within a second of the last. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource an ImageView shows. */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The setting rows the drawer shows, each as its title and value views. */
    static List<View> settingRows(Activity activity) {
        List<View> rows = new ArrayList<>();
        RecyclerView groups = activity.findViewById(R.id.menu_recyclerview);
        if (groups != null) {
            collectRows(groups, rows);
        }
        return rows;
    }

    private static void collectRows(ViewGroup parent, List<View> rows) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.findViewById(R.id.right_tag_img) != null && child.getId() != R.id.group_recyclerview
                    && child.findViewById(R.id.group_recyclerview) == null) {
                rows.add(child);
            } else if (child instanceof ViewGroup) {
                collectRows((ViewGroup) child, rows);
            }
        }
    }

    /** The drawer row whose title is title; scrolls the drawer to its end for a row below the screen. */
    static View settingRow(Activity activity, String title) {
        for (int pass = 0; pass < 2; pass++) {
            for (View row : settingRows(activity)) {
                if (title.equals(((TextView) row.findViewById(R.id.menu_item_view_title)).getText().toString())) {
                    return row;
                }
            }
            RecyclerView groups = activity.findViewById(R.id.menu_recyclerview);
            groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("no setting row " + title);
        return null;
    }

    static String value(View row) {
        return ((TextView) row.findViewById(R.id.menu_item_view_content)).getText().toString();
    }
}

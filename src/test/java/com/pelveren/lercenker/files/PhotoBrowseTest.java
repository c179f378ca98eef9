/*
 * Tests the photo viewer opened from the camera's file browser. setUp calls `phoneJoins(false)` on
 * the simulated camera, empties the phone's folders, opens the browser and records the first tab's
 * photo names in list order. `open` taps a row and takes the intent the list started for a result.
 * It launches that intent as a PhotoBrowseActivity and waits until the viewer shows the name and
 * has a loaded image. The intent is kept so the delete test can hand the viewer's result back to
 * the list, which Robolectric does not do by itself.
 */
package com.pelveren.lercenker.files;

import static com.pelveren.lercenker.files.FilesTestSupport.await;
import static com.pelveren.lercenker.files.FilesTestSupport.click;
import static com.pelveren.lercenker.files.FilesTestSupport.names;
import static com.pelveren.lercenker.files.FilesTestSupport.tapFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.view.subscaleview.ZoomImageView;
import com.pelveren.lercenker.main.view.DeviceFileActivity;
import com.pelveren.lercenker.main.view.PhotoBrowseActivity;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Opening a camera photo from the file list: swipe, download, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseTest {
    private SimCamera cam;
    private DeviceFileActivity files;
    /**
     * The swipe and delete tests use indices 0 and 1, so the camera must offer at least two
     * photos.
     */
    private List<String> photos;
    private Intent browseIntent;

    @Before
    public void setUp() {
        cam = ShadowLink.camera();
        cam.phoneJoins(false);
        FilesTestSupport.clearPhoneStorage();
        files = FilesTestSupport.openCameraBrowser();
        photos = names(files);
    }

    @After
    public void tearDown() {
        FilesTestSupport.closeAll();
        Glide.tearDown();
    }

    private PhotoBrowseActivity open(String name) {
        tapFile(files, name);
        // Robolectric only records the started activity, so the viewer is launched by hand from
        // the same intent.
        browseIntent = shadowOf(files).getNextStartedActivityForResult().intent;
        PhotoBrowseActivity browse = FilesTestSupport.open(PhotoBrowseActivity.class, browseIntent);
        // Both checks are needed, because the name label can change before the image has loaded.
        await("the photo " + name, () -> shown(browse).equals(name)
                && ((ZoomImageView) browse.findViewById(R.id.photo_browse_display)).getDrawable() != null);
        return browse;
    }

    private static String shown(PhotoBrowseActivity browse) {
        return ((TextView) browse.findViewById(R.id.photo_browse_name)).getText().toString();
    }

    /**
     * Builds a drag from a DOWN, two MOVEs and an UP, 10 ms apart. From 80 to 20 the moves land at
     * 60 and 40, so the finger covers 60 px in 30 ms.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The y stays at the view's vertical middle, so the gesture is purely horizontal.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * fromX + toX) / 3, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + 2 * toX) / 3, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void swipesToTheNextAndPreviousPhoto() {
        PhotoBrowseActivity browse = open(photos.get(0));
        View display = browse.findViewById(R.id.photo_browse_display);
        // Right to left moves to the next photo in list order.
        fling(display, display.getWidth() * 0.8f, display.getWidth() * 0.2f);
        await("the next photo", () -> shown(browse).equals(photos.get(1)));
        fling(display, display.getWidth() * 0.2f, display.getWidth() * 0.8f);
        await("the previous photo", () -> shown(browse).equals(photos.get(0)));
        fling(display, display.getWidth() * 0.2f, display.getWidth() * 0.8f);
        // At the first photo, one more swipe to the previous photo leaves the name as it is and
        // shows the no-more-data toast.
        assertEquals(browse.getString(R.string.photo_browse_no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsThePhotoAndSharesItThroughTheFileProvider() throws Exception {
        String name = photos.get(0);
        PhotoBrowseActivity browse = open(name);
        click(browse, R.id.photo_browse_download);
        File local = new File(FileConstant.PHOTO_MEDIA_DIR_PATH, name);
        // Waits for both the file and the share button, because the button only shows once the
        // download has completed.
        await("the download", () -> local.exists()
                && browse.findViewById(R.id.photo_browse_share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, browse.findViewById(R.id.photo_browse_download).getVisibility());

        click(browse, R.id.photo_browse_share);
        Intent chooser = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the shared file's URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing goes through the app's FileProvider, whose authority is the package name plus
        // ".fileprovider".
        assertEquals(browse.getPackageName() + ".fileprovider", uri.getAuthority());
        // the provider serves the downloaded file under that URI
        try (Cursor c = browse.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(local.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // The downloaded bytes must match the camera's source file exactly.
        assertArrayEquals(Files.readAllBytes(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name).source.toPath()),
                Files.readAllBytes(local.toPath()));
    }

    @Test
    public void deletesThePhotoOnTheCameraAndTheListDropsIt() {
        String name = photos.get(1);
        PhotoBrowseActivity browse = open(name);
        click(browse, R.id.photo_browse_delete);
        FilesTestSupport.confirm();

        await("the delete", browse::isFinishing);
        // The camera no longer finds the photo after the delete.
        assertNull(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name));
        assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
        Intent result = shadowOf(browse).getResultIntent();
        // RESULT_OK with `delete_event` set is the answer the list acts on.
        assertTrue(result.getBooleanExtra("delete_event", false));
        // the browser's answer goes back to the list, as Android delivers it
        shadowOf(files).receiveResult(browseIntent, Activity.RESULT_OK, result);
        await("the list update", () -> !names(files).contains(name));
        // Exactly one row goes away; the rest of the list stays.
        assertEquals(photos.size() - 1, names(files).size());
    }
}

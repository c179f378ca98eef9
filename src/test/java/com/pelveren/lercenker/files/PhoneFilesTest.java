/*
 * Tests the home screen's file tab against files written straight into the phone's media folders.
 * setUp writes a 3-byte video into the video folder and a 2-byte clip into the cut folder. It then
 * grants the media read permissions, stores the privacy-policy preference, opens HomeActivity and
 * taps the file tab. It waits until the tab lists exactly the video, which shows the default view
 * leaves the clip out. One test switches the tab to the edited clips; the other selects the video,
 * deletes it and checks the file, the list and the toast.
 */
package com.pelveren.lercenker.files;

import static com.pelveren.lercenker.files.FilesTestSupport.await;
import static com.pelveren.lercenker.files.FilesTestSupport.click;
import static com.pelveren.lercenker.files.FilesTestSupport.names;
import static com.pelveren.lercenker.files.FilesTestSupport.tapFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;


import com.bumptech.glide.Glide;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.main.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The phone's own files, in the home screen's file tab. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest {
    private final File video = new File(FileConstant.VIDEO_MEDIA_DIR_PATH, "20260312_081506_F.MP4");
    private final File clip = new File(FileConstant.CUT_MEDIA_DIR_PATH, "2026_0312_090000.MP4");
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        FilesTestSupport.clearPhoneStorage();
        // The contents do not matter; the tests only need the files to exist.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Files.write(clip.toPath(), new byte[]{4, 5});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SPUtil.getInstance().putBoolean("privacy_policy_status", true);
        home = FilesTestSupport.open(HomeActivity.class, new Intent(app, HomeActivity.class));
        click(home, R.id.home_tab_file);
        // Equality with a one-element list also proves the clip is not listed in this view.
        await("the file tab", () -> names(home).equals(List.of(video.getName())));
    }

    @After
    public void tearDown() {
        // Glide keeps the first test's application otherwise
        FilesTestSupport.closeAll();
        Glide.tearDown();
    }

    @Test
    public void listsTheSavedVideosAndTheEditedClips() {
        click(home, R.id.iv_file_header_crop);
        // After the crop header is clicked, the list holds exactly the clip and no longer the
        // video.
        await("the edited clips", () -> names(home).equals(List.of(clip.getName())));
    }

    @Test
    public void deletesASelectedFileFromThePhone() {
        // The edit checkbox comes first, so the tap below acts on a row in edit mode and the
        // delete footer has a file to delete.
        click(home, R.id.cb_file_header_edit);
        tapFile(home, video.getName());
        click(home, R.id.rl_file_footer_delete);
        FilesTestSupport.confirm();

        await("the delete", () -> names(home).isEmpty());
        assertFalse(video.exists());
        // The latest toast must be the app's delete-completed text.
        assertEquals(home.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());
    }
}

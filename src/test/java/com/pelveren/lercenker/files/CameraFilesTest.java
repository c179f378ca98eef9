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

import android.view.View;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.bumptech.glide.Glide;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileBusinessEntity;
import com.pelveren.lercenker.main.view.DeviceFileActivity;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The camera's file browser against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
    private SimCamera cam;

    @Before
    public void setUp() {
        cam = ShadowLink.camera();
        cam.phoneJoins(false);
        FilesTestSupport.clearPhoneStorage();
    }

    private DeviceFileActivity openBrowser() {
        return FilesTestSupport.openCameraBrowser();
    }

    /** The names the camera holds in a folder of a memory, newest first. */
    private List<String> cameraNames(int storage, int dir) {
        List<SimCamera.CamFile> files = new ArrayList<>(cam.storages[storage].files);
        files.removeIf(f -> f.dir != dir);
        files.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        List<String> names = new ArrayList<>();
        for (SimCamera.CamFile f : files) {
            names.add(f.name);
        }
        return names;
    }

    private void selectAndPress(DeviceFileActivity activity, String name, int footerButton) {
        click(activity, R.id.cb_file_header_edit);
        tapFile(activity, name);
        click(activity, footerButton);
    }

    @After
    public void tearDown() {
        // Glide keeps the first test's application otherwise
        FilesTestSupport.closeAll();
        Glide.tearDown();
    }

    @Test
    public void listsTheCameraFilesByFolderWithThumbnails() throws Exception {
        DeviceFileActivity activity = openBrowser();
        TabLayout tabs = activity.findViewById(R.id.tl_file_tabs);
        assertEquals(3, tabs.getTabCount());
        int[] dirs = {LinkCode.DirType.LINK_DIR_PHOTO, LinkCode.DirType.LINK_DIR_VIDEO, LinkCode.DirType.LINK_DIR_EVENT};
        int[] titles = {R.string.file_tab_title_photo, R.string.file_tab_title_online_video, R.string.file_tab_title_evideo};
        for (int i = 0; i < dirs.length; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            int dir = dirs[i];
            await("the files of tab " + i, () -> names(activity).equals(cameraNames(1, dir)));
            for (FileBusinessEntity row : rows(activity)) {
                SimCamera.CamFile file = cam.file(1, dir, row.getName());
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
    public void downloadsTheSelectedFileIntoThePhotoFolder() throws Exception {
        DeviceFileActivity activity = openBrowser();
        String name = names(activity).get(0);
        selectAndPress(activity, name, R.id.rl_file_footer_download);

        File local = new File(FileConstant.PHOTO_MEDIA_DIR_PATH, name);
        await("the download", () -> local.exists()
                && activity.getString(R.string.download_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name).source.toPath()),
                Files.readAllBytes(local.toPath()));
        assertEquals("no temporary file is left", 1, new File(FileConstant.PHOTO_MEDIA_DIR_PATH).list().length);
        assertEquals("edit mode ends", View.GONE, activity.findViewById(R.id.ll_file_footer).getVisibility());
    }

    @Test
    public void deletesTheSelectedFileOnTheCamera() {
        DeviceFileActivity activity = openBrowser();
        String name = names(activity).get(0);
        selectAndPress(activity, name, R.id.rl_file_footer_delete);
        FilesTestSupport.confirm();

        await("the delete", () -> !names(activity).contains(name));
        assertNull(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, name));
        assertEquals(activity.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(cameraNames(1, LinkCode.DirType.LINK_DIR_PHOTO), names(activity));
    }

    @Test
    public void copiesAFileFromTheInternalMemoryToTheCard() throws Exception {
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_MULTIPLE_STORAGE, true);
        File photo = new File(Files.createTempDirectory("internal").toFile(), "20260313_090000_F.JPG");
        Files.copy(cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, cameraNames(1, 0).get(0)).source.toPath(), photo.toPath());
        cam.addFile(0, LinkCode.DirType.LINK_DIR_PHOTO, photo);

        DeviceFileActivity activity = openBrowser();
        // without storage switching the browser opens the internal memory
        assertEquals(List.of(photo.getName()), names(activity));
        TextView memory = activity.findViewById(R.id.tv_file_header_dual_memory_type);
        assertEquals(activity.getString(R.string.file_head_menu_dual_memory_emmc), memory.getText().toString());
        selectAndPress(activity, photo.getName(), R.id.rl_file_footer_copy);

        await("the copy", () -> cam.file(1, LinkCode.DirType.LINK_DIR_PHOTO, photo.getName()) != null
                && activity.findViewById(R.id.ll_file_footer).getVisibility() == View.GONE);
        assertNotNull("the original stays", cam.file(0, LinkCode.DirType.LINK_DIR_PHOTO, photo.getName()));
    }

    @Test
    public void cardRemovedWhileBrowsingEmptiesTheList() {
        DeviceFileActivity activity = openBrowser();
        cam.storages[1].state = LinkCode.StorageState.LINK_CARD_REMOVED;
        cam.notify(LinkCode.NotifyCode.LINK_NOTIFY_CARD_REMOVE, "");

        await("the reload", () -> rows(activity).isEmpty());
        assertEquals(activity.getString(R.string.tip_tf_card_none), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

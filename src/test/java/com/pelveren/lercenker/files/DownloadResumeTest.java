/*
 * Tests that the download engine resumes from a partial file and retries after a failure, against
 * the simulated camera served through ShadowLink. setUp empties the phone's media folders, picks
 * video file 1 on the camera and keeps its source bytes as the content every finished download
 * must match. Each test builds a task whose Recorder listener logs progress values and sets a
 * shared done flag on success, failure or cancel. `await` then runs the main looper until that
 * flag is set, and the test reads the task's state to tell the outcomes apart.
 */
package com.pelveren.lercenker.files;

import static com.pelveren.lercenker.files.FilesTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A download cut short goes on from its partial "_tmp_" file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {
    private SimCamera.CamFile video;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        FilesTestSupport.clearPhoneStorage();
        SimCamera cam = ShadowLink.camera();
        video = cam.file(1, LinkCode.DirType.LINK_DIR_VIDEO, "20260312_081506_F.MP4");
        // Expected content of the finished download; both tests compare the saved file against it
        // byte for byte.
        bytes = Files.readAllBytes(video.source.toPath());
    }

    private String url() {
        // The second test makes this URL fail or succeed by removing the camera file from
        // storages[1] and adding it back.
        return ShadowLink.camera().url("/1/Movie/" + video.name);
    }

    private String tempPath() {
        // Only the first "." is in the name, so "A.MP4" becomes "A_tmp_<current millis>.MP4". The
        // first test expects buildTask to ignore this fresh path in favour of an existing partial,
        // so the number here never matters there.
        return FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator
                + video.name.replace(".", "_tmp_" + System.currentTimeMillis() + ".");
    }

    @Test
    public void anInterruptedDownloadGoesOnFromItsPartialFile() throws Exception {
        // what an earlier download left when the connection dropped
        File partial = new File(FileConstant.VIDEO_MEDIA_DIR_PATH, video.name.replace(".", "_tmp_1000."));
        Files.write(partial.toPath(), Arrays.copyOf(bytes, bytes.length / 2));

        List<Long> progress = new ArrayList<>();
        // A one-element array lets both the lambda and the listener change the flag while the
        // variable itself stays effectively final.
        boolean[] done = new boolean[1];
        Task task = XDownload.getInstance().buildTask(video.name, url(), tempPath(), new Recorder(progress, done));
        assertNotNull(task);
        // The test expects an existing "_tmp_" file for the same name to replace the temp path
        // passed in.
        assertEquals("the partial file is taken up", partial.getAbsolutePath(), task.getTempPath());
        task.start();

        await("the download", () -> done[0]);
        assertEquals(Task.STATE_SUCCESS, task.getState());
        // The first progress value equals the partial's length, so counting starts at the resume
        // offset rather than at zero.
        assertEquals("only the rest was fetched", Long.valueOf(bytes.length / 2), progress.get(0));
        File local = new File(FileConstant.VIDEO_MEDIA_DIR_PATH, video.name);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // On success the partial is gone and only the final file remains.
        assertFalse(partial.exists());
    }

    @Test
    public void aFailedDownloadCompletesWhenStartedAgain() throws Exception {
        ShadowLink.camera().storages[1].files.remove(video);
        List<Long> progress = new ArrayList<>();
        boolean[] done = new boolean[1];
        Task task = XDownload.getInstance().buildTask(video.name, url(), tempPath(), new Recorder(progress, done));
        task.start();
        await("the failure", () -> done[0]);
        assertEquals("the camera answers 404", Task.STATE_FAILED, task.getState());
        // A failed task leaves no file under the final name.
        assertFalse(new File(FileConstant.VIDEO_MEDIA_DIR_PATH, video.name).exists());

        // the file is back: starting the same task again completes it
        ShadowLink.camera().storages[1].files.add(video);
        // Without this reset, await would return at once on the flag left by the first run.
        done[0] = false;
        task.start();
        await("the retry", () -> done[0]);
        assertEquals(Task.STATE_SUCCESS, task.getState());
        // Reads through getSavePath so the check holds whatever final path the task chose.
        assertArrayEquals(bytes, Files.readAllBytes(new File(task.getSavePath()).toPath()));
    }

    /**
     * Every terminal callback (cancel, success, failure) sets the same flag. onStart and onPause
     * do nothing, so a paused task never ends the wait.
     */
    private static class Recorder implements TaskListener {
        private final List<Long> progress;
        private final boolean[] done;

        Recorder(List<Long> progress, boolean[] done) {
            this.progress = progress;
            this.done = done;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long current, long total) {
            progress.add(current);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onCancel() {
            done[0] = true;
        }

        @Override
        public void onSuccess() {
            done[0] = true;
        }

        @Override
        public void onFailure(Throwable throwable) {
            done[0] = true;
        }
    }
}

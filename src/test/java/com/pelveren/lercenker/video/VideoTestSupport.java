package com.pelveren.lercenker.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import com.pelveren.lercenker.main.view.VideoPlaybackActivity;
import com.pelveren.lercenker.main.view.VideoTrimActivity;
import com.pelveren.stubs.sr.SrMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The camera's sample videos on the phone, and waits. */
final class VideoTestSupport {
    /** 6 s, 160x90, 10 fps, its GPS track in a trailing 'free' box (stubs/camera/make_samples.py) */
    static final String SAMPLE = "stubs/camera/Movie/20260312_081500_F.MP4";
    /** 75 s, a key frame a second, the same kind of track */
    static final String LONG_SAMPLE = "stubs/camera/Phone/20260312_083000_F.MP4";

    private VideoTestSupport() {
    }

    /** A camera sample downloaded to the phone's video folder. */
    static File phoneVideo() throws IOException {
        return phoneVideo(SAMPLE);
    }

    static File phoneVideo(String sample) throws IOException {
        // as on a device, the public Movies folder lies inside external storage (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(new File(FileConstant.MOVIES_ROOT_STORAGE_PATH).getParentFile().toPath());
        File dir = new File(FileConstant.VIDEO_MEDIA_DIR_PATH);
        dir.mkdirs();
        File video = new File(dir, new File(sample).getName());
        Files.copy(new File(sample).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        describe(video.getAbsolutePath());
        return video;
    }

    /**
     * Tells Robolectric's MediaPlayer and MediaMetadataRetriever (which decode nothing) what the
     * file's own boxes say: its length, size and a frame a second.
     */
    static void describe(String path) {
        SrMedia.Info info = SrMedia.probe(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) info.durationMs, 50));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info.durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(info.width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(info.height));
        for (long ms = 0; ms < info.durationMs; ms += 1000) {
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, Bitmap.createBitmap(info.width, info.height, Bitmap.Config.ARGB_8888));
        }
    }

    /**
     * A camera sample on the phone whose RMC sentences carry the given speeds (knots) and courses,
     * one a second; each value as long as the one it replaces, so the file's boxes keep their sizes.
     */
    static File phoneVideo(String sample, String[] knots, String[] courses) throws IOException {
        File video = phoneVideo(sample);
        String file = new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1);
        Matcher rmc = Pattern.compile("\\$(G[PN]RMC,(?:[^,*]*,){6})([^,*]*),([^,*]*)(,[^*]*)\\*[0-9A-F]{2}").matcher(file);
        StringBuffer out = new StringBuffer();
        for (int i = 0; rmc.find(); i++) {
            if (rmc.group(2).length() != knots[i].length() || rmc.group(3).length() != courses[i].length()) {
                fail("second " + i + " holds " + rmc.group(2) + " kn, " + rmc.group(3) + " deg");
            }
            String body = rmc.group(1) + knots[i] + "," + courses[i] + rmc.group(4);
            int sum = 0;
            for (char c : body.toCharArray()) {
                sum ^= c;
            }
            rmc.appendReplacement(out, Matcher.quoteReplacement(String.format("$%s*%02X", body, sum)));
        }
        rmc.appendTail(out);
        Files.write(video.toPath(), out.toString().getBytes(StandardCharsets.ISO_8859_1));
        return video;
    }

    /** The list entry of a video that is only on the phone. */
    static FileDetail localFile(File video) {
        return new FileDetail(video.getName(), false, null, true, video.getAbsolutePath(), video.getAbsolutePath(),
                null, false, "7 KB", 0, "20260312_081500");
    }

    /** What the cut icon of the video's playback page opens the trim screen with. */
    static Intent trimIntent(File video) {
        Intent intent = new VideoPlaybackResultContract().createIntent(RuntimeEnvironment.getApplication(), new VideoPlaybackInput(0, localFile(video)));
        VideoPlaybackActivity playback = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        idle(200);
        playback.findViewById(R.id.video_playback_header_cut).performClick();
        return shadowOf(playback).getNextStartedActivityForResult().intent;
    }

    /** The trim screen, opened with the cut icon of the video's playback page, once its strip holds a thumbnail a second. */
    static VideoTrimActivity openTrim(File video, int seconds) {
        Intent intent = new VideoPlaybackResultContract().createIntent(RuntimeEnvironment.getApplication(), new VideoPlaybackInput(0, localFile(video)));
        VideoPlaybackActivity playback = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        idle(200);
        playback.findViewById(R.id.video_playback_header_cut).performClick();
        Intent toTrim = shadowOf(playback).getNextStartedActivityForResult().intent;
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, toTrim).setup().get();
        // the player prepares 50 ms later; the strip fills once it has
        idle(200);
        RecyclerView strip = trim.findViewById(R.id.video_trim_thumbnail_list);
        await("a thumbnail a second", () -> strip.getAdapter().getItemCount() == seconds);
        return trim;
    }

    /** openTrim's screen with its controller, for a test that pauses and resumes it. */
    static ActivityController<VideoTrimActivity> trimController(File video, int seconds) {
        ActivityController<VideoTrimActivity> controller = Robolectric.buildActivity(VideoTrimActivity.class, trimIntent(video)).setup();
        idle(200);
        RecyclerView strip = controller.get().findViewById(R.id.video_trim_thumbnail_list);
        await("a thumbnail a second", () -> strip.getAdapter().getItemCount() == seconds);
        return controller;
    }

    static RangeSeekBarView rangeBar(VideoTrimActivity trim) {
        return (RangeSeekBarView) ((ViewGroup) trim.findViewById(R.id.video_trim_rangeseekbar_container)).getChildAt(0);
    }

    /** A finger on the range bar from one x to another (px). */
    static void drag(RangeSeekBarView bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /** Runs the main looper until the condition holds; the extractor and the renderer have their own threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // what other threads posted, without moving the clock
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Moves the clock ms on, one task at a time: idleFor can spin for good on the trim screen, where
     * a layout is due every frame while the player, the marker animation and the overlays run.
     */
    static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int n = 0; n < 100000; n++) {
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
                return;
            }
            looper.runOneTask();
        }
        fail("the main looper never went quiet");
    }
}

package com.pelveren.lercenker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.view.AcceleratedComponent;
import com.pelveren.lercenker.common.view.BaseSRComponent;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.RouteReportComponent;
import com.pelveren.lercenker.common.view.SpeedComponent;
import com.pelveren.lercenker.common.view.SteeringComponent;
import com.pelveren.lercenker.common.view.TrackComponent;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.view.VideoTrimActivity;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.gpsparser.ADSEGPSParser;
import com.pelveren.open.android.sr.Creator;
import com.pelveren.open.android.sr.FrameExtractor;
import com.pelveren.stubs.sr.ShadowSRImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A phone video cut from the playback page: plain, and with its overlays burned in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {
    private List<ADSEGPSDataModel> track;
    private VideoTrimActivity trim;

    @Before
    public void openTrimFromPlayback() throws Exception {
        File video = VideoTestSupport.phoneVideo();
        track = ADSEGPSParser.parse(video.getAbsolutePath(), ADSEGPSParser.TYPE_MP4);
        trim = VideoTestSupport.openTrim(video, 6);
    }

    /** Drags the window's start as far right as the 5 s minimum lets it: 1 s into the 6 s clip. */
    private void dragStartToTheRight() {
        RangeSeekBarView bar = VideoTestSupport.rangeBar(trim);
        VideoTestSupport.drag(bar, 0, bar.getWidth());
        assertEquals("00:00:01", ((TextView) trim.findViewById(R.id.start_time_tv)).getText().toString());
        assertEquals("00:00:06", ((TextView) trim.findViewById(R.id.end_time_tv)).getText().toString());
    }

    /** One trim screen at a time: a playing one keeps the main looper busy while another opens. */
    private void closeTrim() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(trim);
    }

    private <T extends BaseSRComponent> T component(Class<T> type) {
        ViewGroup layer = trim.findViewById(R.id.sr_parent);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (type.isInstance(layer.getChildAt(i))) {
                return type.cast(layer.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The screen gets its own copy of the track through the intent: find the record by what it holds. */
    private int indexOf(Object info) {
        for (int i = 0; i < track.size(); i++) {
            if (track.get(i).toString().equals(String.valueOf(info))) {
                return i;
            }
        }
        return -1;
    }

    private Uri sharedUri() {
        Intent chooser = shadowOf(trim).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelveren.lercenker.fileprovider", uri.getAuthority());
        return uri;
    }

    /** Starts the export of the window and waits until the renderer has ended and the cut is shared. */
    private void export() {
        trim.findViewById(R.id.video_trim_header_cut).performClick();
        // the overlay view starts the export a second later
        VideoTestSupport.idle(1000);
        // the renderer ends on its own thread: the share starts there, the toast is posted to the main looper
        VideoTestSupport.await("the export", () -> ShadowSRImpl.lastRun() != null && shadowOf(trim).peekNextStartedActivity() != null
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(trim.getString(R.string.clip_video_edit_success), ShadowToast.getTextOfLatestToast());
    }

    private File cutFile(Uri shared) {
        File out = new File(FileConstant.CUT_MEDIA_DIR_PATH, shared.getLastPathSegment());
        assertTrue(out.isFile());
        return out;
    }

    @Test
    public void aFileThatIsNoVideoLeavesTheFrameExtractorFree() throws Exception {
        File notVideo = File.createTempFile("20260312_090000_F", ".MP4");
        notVideo.deleteOnExit();
        Files.write(notVideo.toPath(), "not a video".getBytes("UTF-8"));
        // as the platform's retriever does with a file it cannot read
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(notVideo.getAbsolutePath()),
                new IllegalArgumentException("setDataSource failed"));
        FrameExtractor extractor = Creator.createFrameExtractor();
        List<Bitmap> frames = new CopyOnWriteArrayList<>();
        extractor.getFrame(notVideo.getAbsolutePath(), frames::add);

        extractor.getFrame(VideoTestSupport.phoneVideo().getAbsolutePath(), frames::add);
        // the frames come on the extractor's own thread
        for (int i = 0; i < 1000 && frames.size() < 6; i++) {
            Thread.sleep(20);
        }
        assertEquals(6, frames.size());
    }

    @Test
    public void overlaysFollowTheTrackWhileTheClipPlays() {
        SpeedComponent speed = component(SpeedComponent.class);
        VideoTestSupport.idle(4000);
        // the overlays step about once a second of playback, second n showing record n-1; their
        // redraws run on real-time Rx timers, which the test clock outruns, so a step may lag
        long position = ((VideoView) trim.findViewById(R.id.video_trim_player)).getCurrentPosition();
        VideoTestSupport.await("the overlays to step", () -> indexOf(speed.getInfo()) >= 1);
        int shown = indexOf(speed.getInfo());
        assertTrue("record " + shown + " at " + position, shown >= 1 && shown <= position / 1000 - 1);
        assertEquals(shown, indexOf(component(TrackComponent.class).getInfo()));

        trim.findViewById(R.id.img_speed).performClick();
        assertFalse(speed.isShow());
        assertEquals(View.INVISIBLE, speed.getVisibility());
    }

    @Test
    public void aToggleTappedBeforeThePlayerIsReadyLeavesTheOverlaysToCome() throws Exception {
        closeTrim();
        trim = Robolectric.buildActivity(VideoTrimActivity.class, VideoTestSupport.trimIntent(VideoTestSupport.phoneVideo())).setup().get();
        // the overlays are made once the player has prepared, 50 ms on
        trim.findViewById(R.id.img_speed).performClick();
        VideoTestSupport.idle(200);
        assertTrue(component(SpeedComponent.class).isShow());
    }

    @Test
    public void plainTrimWritesTheWindowWithItsTrackAndSharesIt() {
        dragStartToTheRight();
        ((Switch) trim.findViewById(R.id.switch_sr)).setChecked(false);
        trim.findViewById(R.id.video_trim_header_cut).performClick();

        assertEquals(trim.getString(R.string.clip_video_edit_success), ShadowToast.getTextOfLatestToast());
        List<ADSEGPSDataModel> cut = ADSEGPSParser.parse(cutFile(sharedUri()).getAbsolutePath(), ADSEGPSParser.TYPE_MP4);
        assertEquals(5, cut.size());
        assertEquals(track.get(1).getLatitude(), cut.get(0).getLatitude(), 1e-9);
        assertEquals(track.get(5).getLongitude(), cut.get(4).getLongitude(), 1e-9);
    }

    @Test
    public void exportBurnsTheOverlaysInAndEndsWithTheRouteReport() {
        dragStartToTheRight();
        export();
        File out = cutFile(sharedUri());
        assertEquals(5, ADSEGPSParser.parse(out.getAbsolutePath(), ADSEGPSParser.TYPE_MP4).size());
        ShadowSRImpl.Run run = ShadowSRImpl.lastRun();
        assertEquals(out.getAbsolutePath(), run.output);
        // 5 s at 10 fps, each frame with the app's overlay
        assertEquals(50, run.frames);
        assertEquals(50, run.overlays);
        // the closing seconds carry the route report: its seven rows as the last frame drew them
        Canvas canvas = new Canvas(Bitmap.createBitmap(run.lastFrame.getWidth(), run.lastFrame.getHeight(), Bitmap.Config.ARGB_8888));
        component(RouteReportComponent.class).createSRBitmap(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(14, drawn.getTextHistoryCount());
        assertEquals(trim.getString(R.string.sr_summary_climb_duration), drawn.getDrawnTextEvent(12).text);
        assertEquals("5 s", drawn.getDrawnTextEvent(13).text);
    }

    @Test
    public void exportOfAWindowThatSlowsDownAndTurnsReportsItAndTheScreenResumesOnTheWholeTrack() throws Exception {
        // seconds 1 to 5, the window: 20, 10, 20, 20, 20 kn, and a right turn from second 1 to 2
        File video = VideoTestSupport.phoneVideo(VideoTestSupport.SAMPLE,
                new String[]{"20.0", "20.0", "10.0", "20.0", "20.0", "20.0"},
                new String[]{"50.0", "51.0", "90.0", "91.0", "92.0", "93.0"});
        closeTrim();
        ActivityController<VideoTrimActivity> screen = VideoTestSupport.trimController(video, 6);
        trim = screen.get();
        dragStartToTheRight();
        export();

        // the route report: no speed-up, one slow-down
        Bitmap frame = ShadowSRImpl.lastRun().lastFrame;
        Canvas canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
        component(RouteReportComponent.class).createSRBitmap(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        String times = " " + trim.getString(R.string.sr_times_report);
        assertEquals(trim.getString(R.string.sr_summary_speed_up), drawn.getDrawnTextEvent(4).text);
        assertEquals("0" + times, drawn.getDrawnTextEvent(5).text);
        assertEquals(trim.getString(R.string.sr_summary_speed_down), drawn.getDrawnTextEvent(6).text);
        assertEquals("1" + times, drawn.getDrawnTextEvent(7).text);
        // the last second, at a steady 20 kn, shows no acceleration
        canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
        component(AcceleratedComponent.class).createSRBitmap(canvas);
        assertEquals("0.00", shadowOf(canvas).getDrawnTextEvent(0).text);

        // the turn, at the window's first second, is the track's second 1 again once the screen resumes
        SteeringComponent steering = component(SteeringComponent.class);
        assertEquals(0, steering.getTurns().get(0).getStartPosition());
        screen.pause().resume();
        assertEquals(1, steering.getTurns().size());
        assertEquals(1, steering.getTurns().get(0).getStartPosition());
    }
}

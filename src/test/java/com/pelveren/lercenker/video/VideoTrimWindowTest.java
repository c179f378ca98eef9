/*
 * Opens the 75 s sample on the trim screen from its playback page, once the thumbnail strip holds
 * 75 entries, and checks the trim window in two ways. One test lets the clip play past 32 s, pulls
 * the end thumb back to 20 s and expects playback to start again near the window's start. The
 * other narrows the window to 10–40 s, cuts it without overlays, and reads the shared file's movie
 * boxes and GPS fixes back. Each test first copies the video into the phone's video folder and
 * deletes it afterwards.
 */
package com.pelveren.lercenker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.view.VideoTrimActivity;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.gpsparser.ADSEGPSParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The trim window of a 75 s phone video: moved while the clip plays, and cut. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimWindowTest {
    private File video;
    /**
     * The whole video's fixes, one a second, read before the screen opens; the cut's fixes are
     * checked against them by index.
     */
    private List<ADSEGPSDataModel> track;
    private VideoTrimActivity trim;
    private VideoView player;

    @Before
    public void openTrimFromPlayback() throws Exception {
        video = VideoTestSupport.phoneVideo(VideoTestSupport.LONG_SAMPLE);
        track = ADSEGPSParser.parse(video.getAbsolutePath(), ADSEGPSParser.TYPE_MP4);
        trim = VideoTestSupport.openTrim(video, 75);
        player = trim.findViewById(R.id.video_trim_player);
    }

    /** The phone's video folder outlives the test: the other video tests count its files. */
    @After
    public void removeTheVideo() {
        video.delete();
    }

    /** Drags a thumb of the range bar (its width the first 60 s) from one time to another. */
    private void drag(long fromMs, long toMs) {
        RangeSeekBarView bar = VideoTestSupport.rangeBar(trim);
        float thumb = UnitConverter.dp2px(trim, 10);
        // The bar maps 60 s onto its width less one 10 dp thumb at each end: if that thumb were 20
        // px and the bar 740 px, 20 s would lie at 20 + 20000 × 700/60000 ≈ 253 px.
        float pxPerMs = (bar.getWidth() - 2 * thumb) / 60000f;
        VideoTestSupport.drag(bar, thumb + fromMs * pxPerMs, thumb + toMs * pxPerMs);
    }

    @Test
    public void shrinkingTheWindowWhilePlayingRestartsItAtItsStart() {
        // 33 s of playback stays inside the default 0–60 s window.
        VideoTestSupport.idle(33000);
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 32000);

        // The end thumb moves behind the playhead, from 60 s to 20 s.
        drag(60000, 20000);
        assertEquals("00:00:20", ((TextView) trim.findViewById(R.id.end_time_tv)).getText().toString());
        VideoTestSupport.idle(1000);
        assertTrue(player.isPlaying());
        // About 1000 ms (±100) after the drag means playback went back to 0 rather than going on
        // from 32 s.
        assertEquals(1000, player.getCurrentPosition(), 100);
    }

    @Test
    public void aCutOfTenToFortySecondsHoldsThatWindowAndItsFixes() throws Exception {
        // End first, then start: the window becomes 10–40 s, 30 s long.
        drag(60000, 40000);
        drag(0, 10000);
        ((Switch) trim.findViewById(R.id.switch_sr)).setChecked(false);
        trim.findViewById(R.id.video_trim_header_cut).performClick();

        Intent chooser = shadowOf(trim).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The cut is looked up in the cut folder under the shared URI's last path segment.
        File cut = new File(FileConstant.CUT_MEDIA_DIR_PATH, shared.getLastPathSegment());
        // a key frame a second: the clip starts at 10 s, its 30 s at 10 fps
        try (IsoFile mp4 = new IsoFile(cut.getAbsolutePath())) {
            MovieHeaderBox mvhd = mp4.getMovieBox().getMovieHeaderBox();
            // The header's duration in timescale units, turned into ms.
            assertEquals(30000, mvhd.getDuration() * 1000 / mvhd.getTimescale());
            // 30 s at 10 fps gives 300 samples; with a key frame each second the cut can begin
            // exactly at 10 s.
            assertEquals(300, mp4.getMovieBox().getBoxes(TrackBox.class).get(0).getSampleTableBox().getSampleSizeBox().getSampleCount());
        }
        List<ADSEGPSDataModel> fixes = ADSEGPSParser.parse(cut.getAbsolutePath(), ADSEGPSParser.TYPE_MP4);
        // Seconds 10 to 40 inclusive give 31 fixes, so fix 0 is track record 10 and fix 30 is
        // record 40.
        assertEquals(31, fixes.size());
        assertEquals(track.get(10).getLongitude(), fixes.get(0).getLongitude(), 1e-9);
        assertEquals(track.get(40).getLatitude(), fixes.get(30).getLatitude(), 1e-9);
    }
}

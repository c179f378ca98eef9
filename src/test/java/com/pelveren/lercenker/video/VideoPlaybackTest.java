/*
 * Drives VideoPlaybackActivity under Robolectric, both on a clip stored on the phone and, through
 * openOnTheCamera, on clips held by the SimCamera behind ShadowLink. The phone clip comes from
 * VideoTestSupport before each test and is opened through VideoPlaybackResultContract. The
 * activity is then idled so playback and the map can load. Tests read the Google and Baidu maps
 * through Robolectric shadows to check the route and the moving marker. They also inspect the
 * share chooser intent, compare a downloaded file byte for byte with the camera's source, and
 * confirm that a delete removes the camera file and returns a delete_event result.
 */
package com.pelveren.lercenker.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.VideoPlaybackInput;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import com.pelveren.lercenker.main.view.BaiduMapFragment;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.lercenker.main.view.VideoPlaybackActivity;
import com.pelveren.map.base.XMap;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;
import com.pelveren.stubs.gms.ShadowGoogleMap;
import com.pelveren.stubs.gms.ShadowMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone copy of the sample. Camera tests delete it so only the camera's copy exists, and a
     * download can recreate it at the same path.
     */
    private File video;
    /**
     * Opened on the phone copy in the setup; camera tests open their own activity with
     * openOnTheCamera.
     */
    private VideoPlaybackActivity activity;

    @Before
    public void openCameraSampleOnThePhone() throws Exception {
        video = VideoTestSupport.phoneVideo();
        Intent intent = new VideoPlaybackResultContract().createIntent(app, new VideoPlaybackInput(0, VideoTestSupport.localFile(video)));
        activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        // 200 ms of main-looper time lets the activity start playing and load its map before any
        // test reads them.
        VideoTestSupport.idle(200);
    }

    @Test
    public void playsWithItsRouteOnTheMapAndTheMarkerFollowsPlayback() {
        VideoView player = activity.findViewById(R.id.video_playback_videoview);
        assertTrue(player.isPlaying());
        // 6000 ms, matching the six sentences at one a second checked below.
        assertEquals(6000, player.getDuration());
        assertEquals("2026/03/12 08:15", ((TextView) activity.findViewById(R.id.video_playback_file_time)).getText().toString());
        // a local-only clip longer than 5 s can be cut
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_header_cut).getVisibility());

        // the six RMC sentences of the file, one a second, start in Berlin
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_map_panel).getVisibility());
        // Here mMapFragment is a GoogleMapFragment. The shadow of its MapView gives the shadow
        // GoogleMap that records polylines and markers.
        ShadowMapView mapView = Shadow.extract((MapView) ((GoogleMapFragment) activity.mMapFragment).getMapView());
        ShadowGoogleMap map = Shadow.extract(mapView.getMap());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(6, route.size());
        assertEquals(52.5201, route.get(0).latitude, 1e-3);
        assertEquals(13.4051, route.get(0).longitude, 1e-3);

        // 3050 ms of playback moves just past the 3 s mark, so the marker sits on route index 3,
        // index 0 being 0 s.
        VideoTestSupport.idle(3050);
        LatLng moving = map.getMarkers().get(0).getPosition();
        assertEquals(route.get(3).latitude, moving.latitude, 1e-9);
        assertEquals(route.get(3).longitude, moving.longitude, 1e-9);

        // the controller pauses and resumes
        activity.findViewById(R.id.media_controller_play_pause).performClick();
        // The same button toggles: the first click pauses, the second resumes.
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.media_controller_play_pause).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aCameraVideoShowsTheRouteTheCameraGivesOnBothMaps() {
        XMap.initialize(app);  // the privacy policy agreed: the map SDKs are set up
        // The GPS-in-file capability is switched on for the shared camera before the screen opens.
        SimCamera cam = ShadowLink.camera();
        cam.capabilities.put(LinkCode.Capability.LINK_CAP_GPS_IN_FILE, true);
        // With the phone copy gone, no local file exists at the path the FileDetail names.
        video.delete();
        VideoPlaybackActivity streamed = openOnTheCamera(cam.file(1, LinkCode.DirType.LINK_DIR_VIDEO, video.getName()));
        View mapPanel = streamed.findViewById(R.id.video_playback_map_panel);
        // The panel is polled until it shows; the extra 200 ms then lets the map draw its
        // overlays.
        VideoTestSupport.await("the map", () -> mapPanel.getVisibility() == View.VISIBLE);
        VideoTestSupport.idle(200);
        ShadowGoogleMap map = Shadow.extract(((ShadowMapView) Shadow.extract((MapView)
                ((GoogleMapFragment) streamed.mMapFragment).getMapView())).getMap());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(6, route.size());
        assertEquals(13.4051, route.get(0).longitude, 1e-3);

        VideoTestSupport.idle(3050);
        // The marker tracks playback the same way as with the local clip.
        assertEquals(route.get(3).longitude, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        ((ViewGroup) streamed.findViewById(R.id.video_playback_map_segment))
                .getChildAt(VideoPlaybackActivity.MAP_TYPE_BAIDU).performClick();
        // The click on the segment child at MAP_TYPE_BAIDU swaps mMapFragment for a
        // BaiduMapFragment; the idle lets that swap run.
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) ((BaiduMapFragment) streamed.mMapFragment).getMapView()).getMap();
        // A six-point polyline overlay shows the same route on the Baidu map.
        assertTrue(baidu.getOverlays().stream()
                .anyMatch(o -> o instanceof Polyline && ((Polyline) o).getPoints().size() == 6));
    }

    @Test
    public void shareHandsTheChooserAFileProviderUri() {
        activity.findViewById(R.id.video_playback_file_share).performClick();

        // The share click starts the chooser, whose EXTRA_INTENT holds the inner intent carrying
        // the stream Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content Uri under this authority, not a file path, is what the recipient receives.
        assertEquals("com.pelveren.lercenker.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(video.getName()));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the recipient reads the file, it may not change it
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Test
    public void downloadsTheCameraVideoIntoThePhoneVideoFolder() throws Exception {
        SimCamera.CamFile onCamera = ShadowLink.camera().file(1, LinkCode.DirType.LINK_DIR_VIDEO, video.getName());
        // Removing the phone copy lets the await below detect the download by the file
        // reappearing.
        video.delete();
        VideoPlaybackActivity streamed = openOnTheCamera(onCamera);
        // Lets more than a second pass before the click, as PreviewTestSupport.click does.
        VideoTestSupport.idle(1100);
        streamed.findViewById(R.id.video_playback_file_download).performClick();

        // Both must hold: the file exists, and the share button has become visible.
        VideoTestSupport.await("the download", () -> video.exists()
                && streamed.findViewById(R.id.video_playback_file_share).getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(onCamera.source.toPath()), Files.readAllBytes(video.toPath()));
        // Only the downloaded video remains in the video folder.
        assertEquals("no temporary file is left", 1, new File(FileConstant.VIDEO_MEDIA_DIR_PATH).list().length);
    }

    @Test
    public void deletesTheVideoOnTheCamera() {
        SimCamera cam = ShadowLink.camera();
        VideoPlaybackActivity streamed = openOnTheCamera(cam.file(1, LinkCode.DirType.LINK_DIR_VIDEO, video.getName()));
        VideoTestSupport.idle(1100);
        streamed.findViewById(R.id.video_playback_file_delete).performClick();
        // The idle lets the confirmation dialog appear before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        VideoTestSupport.idle(600);
        // After confirmation the screen finishes itself.
        VideoTestSupport.await("the delete", streamed::isFinishing);
        // The simulated camera no longer lists the file.
        assertNull(cam.file(1, LinkCode.DirType.LINK_DIR_VIDEO, video.getName()));
        // The caller learns of the delete through this boolean extra in the result intent.
        assertTrue(shadowOf(streamed).getResultIntent().getBooleanExtra("delete_event", false));
    }

    /** The playback screen of a video only on the camera, streamed from its URL (data source 2, as its list gives). */
    private VideoPlaybackActivity openOnTheCamera(SimCamera.CamFile f) {
        // The URL path is the camera folder for f.dir followed by the file name.
        String url = ShadowLink.camera().url("/1/" + SimCamera.FOLDERS[f.dir] + "/" + f.name);
        // Registers a 6000 ms clip with a 50 ms preparation delay for that URL, so the platform
        // player can open the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 50));
        FileDetail detail = new FileDetail(f.name, true, "1/" + SimCamera.FOLDERS[f.dir] + "/" + f.name, false,
                video.getAbsolutePath(), url, null, false, String.valueOf(f.size()), 2, "20260312_081500");
        Intent intent = new VideoPlaybackResultContract().createIntent(app, new VideoPlaybackInput(0, detail));
        // Each call builds a separate activity; the setup's phone-copy activity stays open
        // alongside it.
        VideoPlaybackActivity streamed = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        VideoTestSupport.idle(200);
        return streamed;
    }
}

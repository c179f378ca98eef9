/*
 * Plays a recorded drive and checks its GPS track on the playback page's map, first on Google and
 * then after switching to Baidu and back. The setup writes a small MP4 file with three NMEA RMC
 * sentences, one per second, along 52.52 N. It registers that file's duration with Robolectric's
 * media player and opens VideoPlaybackActivity on it. The map tests read the drawn polylines and
 * markers from the Google map shadows, and from the Baidu map's overlay list. Every test runs on
 * the activity that setUp leaves with its main looper idle.
 */
package com.pelveren.lercenker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.main.view.BaiduMapFragment;
import com.pelveren.lercenker.main.view.GoogleMapFragment;
import com.pelveren.lercenker.main.view.VideoPlaybackActivity;
import com.pelveren.map.base.XMap;
import com.pelveren.stubs.gms.ShadowGoogleMap;
import com.pelveren.stubs.gms.ShadowMapView;
import com.pelveren.stubs.gms.ShadowMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A local video's GPS track on the playback page's map: Google first, then Baidu by the map switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRouteMapTest {

    // a drive east along 52.52 N, one fix a second (outside China: no datum shift on Google)
    private static final double LAT = 52.52;
    /**
     * Longitudes step by 0.001 degrees, so each fix is a distinct point and the route runs due
     * east, matching the 90 degree course written into each sentence.
     */
    private static final double[] LON = {13.40, 13.401, 13.402};

    private final Application app = RuntimeEnvironment.getApplication();
    private VideoPlaybackActivity activity;

    @Before
    public void openPlaybackOfRecordedDrive() throws Exception {
        // the user has agreed to the privacy policy, which sets up the map SDKs
        XMap.initialize(app);
        // The video lives in the app's files directory, so the activity can open it by absolute
        // path without storage permissions.
        File video = new File(app.getFilesDir(), "drive.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // These leading bytes come first and the track follows them, so the file is not just
            // bare text.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // Writes one sentence per entry of LON, so the track has exactly as many fixes as the
            // array, three here, which the tests count on.
            for (int i = 0; i < LON.length; i++) {
                out.write(rmc(i, LON[i]).getBytes(StandardCharsets.US_ASCII));
            }
        }
        // Without media info for this path the shadow player cannot prepare the file; 10_000 gives
        // a ten second video, longer than the 2.1 s the first test plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        FileDetail file = new FileDetail("drive.mp4", false, null, true, video.getAbsolutePath(),
                video.getAbsolutePath(), null, false, "1 KB", 0, "2026-12-17 12:00:00");
        Intent intent = new Intent(app, VideoPlaybackActivity.class).putExtra("file_info", file);
        // setup() runs create, start, resume and the first layout, and idling the main looper then
        // lets the map fragment load the track and draw it.
        activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeIsShownOnGoogleMapAndTheMarkerFollowsPlayback() {
        GoogleMapFragment fragment = (GoogleMapFragment) activity.mMapFragment;
        ShadowMapView mapView = Shadow.extract((MapView) fragment.getMapView());
        ShadowGoogleMap map = Shadow.extract(mapView.getMap());

        // One polyline with all three fixes, the last one exactly at LON[2]; no shift is expected
        // because the points lie outside China.
        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(3, line.size());
        assertNear(LAT, LON[2], line.get(2));
        assertEquals(6f, map.getPolylines().get(0).getWidth(), 0f);

        // moving, start and end markers
        List<Marker> markers = map.getMarkers();
        // Markers are read by position: index 0 is the one that moves, 1 the start and 2 the end,
        // so reordering how the fragment adds them breaks these checks.
        assertEquals(3, markers.size());
        assertEquals(R.drawable.ic_map_marker_start_en, (int) ((ShadowMarker) Shadow.extract(markers.get(1))).getIconResource());
        assertNear(LAT, LON[2], markers.get(2).getPosition());
        // The camera opens on the first fix, where playback starts.
        assertNear(LAT, LON[0], mapView.getMap().getCameraPosition().target);

        // two seconds into the video the moving marker is at the third fix, heading east
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After 2.1 s of looper time the video is past second 2, so the moving marker sits on the
        // third fix; its rotation of 90 matches the eastward course.
        assertNear(LAT, LON[2], markers.get(0).getPosition());
        assertEquals(90f, markers.get(0).getRotation(), 1f);
    }

    @Test
    public void switchingToBaiduShowsTheRouteThereAndBack() {
        // The map switch is a segment whose children are indexed by the activity's map type
        // constants, so performClick on a child picks that map.
        ViewGroup segment = activity.findViewById(R.id.video_playback_map_segment);
        ShadowGoogleMap google = Shadow.extract(((ShadowMapView) Shadow.extract(
                (MapView) ((GoogleMapFragment) activity.mMapFragment).getMapView())).getMap());

        segment.getChildAt(VideoPlaybackActivity.MAP_TYPE_BAIDU).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.mMapFragment instanceof BaiduMapFragment);
        // The old Google fragment's map is cleared when the fragment is replaced, so its shadow
        // holds no markers.
        assertTrue("the Google map is gone with its fragment", google.getMarkers().isEmpty());
        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) ((BaiduMapFragment) activity.mMapFragment).getMapView()).getMap();
        List<Polyline> lines = new ArrayList<>();
        int markers = 0;
        // Baidu keeps polylines and markers in one overlay list, so the loop sorts them by type
        // before counting.
        for (Overlay overlay : baidu.getOverlays()) {
            if (overlay instanceof Polyline) {
                lines.add((Polyline) overlay);
            } else if (overlay instanceof com.baidu.mapapi.map.Marker) {
                markers++;
            }
        }
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(3, markers);
        // BD-09 lies a few hundred metres off GPS
        assertEquals(LON[2], lines.get(0).getPoints().get(2).longitude, 0.02);

        // Switching back builds a new GoogleMapFragment, which must redraw the whole route on its
        // own fresh map.
        segment.getChildAt(VideoPlaybackActivity.MAP_TYPE_GOOGLE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMapFragment again = (GoogleMapFragment) activity.mMapFragment;
        ShadowGoogleMap map = Shadow.extract(((ShadowMapView) Shadow.extract((MapView) again.getMapView())).getMap());
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getMarkers().size());
        // The fragment in the container is the one the activity holds as mMapFragment, so no stale
        // fragment stays behind.
        assertSame(again, activity.getSupportFragmentManager().findFragmentById(R.id.video_playback_map_container));
    }

    /**
     * 1e-6 degrees is about a decimetre, tight enough to show that Google got the GPS points
     * unchanged.
     */
    private static void assertNear(double lat, double lon, LatLng p) {
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lon, p.longitude, 1e-6);
    }

    /** an RMC sentence for second i of the drive */
    private static String rmc(int second, double lon) {
        // For 13.401 the whole degrees are 13 and the minutes are 0.401 × 60 = 24.06, which gives
        // the field 01324.0600; latitude is fixed at 52 degrees 31.2 minutes, that is 52.52.
        int deg = (int) lon;
        // The time field carries the second index, so fix i is stamped i seconds after the first,
        // which playback maps onto the video's timeline.
        String body = String.format(java.util.Locale.US, "GPRMC,12000%d.000,A,5231.2000,N,%03d%07.4f,E,25.0,90.0,171226,,,A",
                second, deg, (lon - deg) * 60);
        // NMEA's checksum is the XOR of every character between $ and *, written as two uppercase
        // hex digits, so a reader can reject a corrupted sentence.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }
}

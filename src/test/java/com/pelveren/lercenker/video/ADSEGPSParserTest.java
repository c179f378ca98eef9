/*
 * Feeds ADSEGPSParser.parse small files written to a temporary folder. One holds four NMEA RMC
 * sentences built by rmc, with separator bytes between them. The other holds only zeros and a
 * single '$'. The first test checks coordinate signs, timestamps, speed and what happens to a
 * sentence whose checksum fails. The second checks that a file with no whole sentence yields an
 * empty list.
 */
package com.pelveren.lercenker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.gpsparser.ADSEGPSParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class ADSEGPSParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSentenceWithABadChecksumIsSkippedAndItsSecondKeepsTheLastFix() throws IOException {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        video.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        for (int s = 0; s < 4; s++) {
            String sentence = rmc(s, 3350.0 + s, 15120.0 + s);
            if (s == 2) {
                // one digit changed in the file (33 deg 59 min): the checksum no longer matches
                sentence = sentence.replace("3352.0000", "3359.0000");
            }
            video.write(sentence.getBytes(StandardCharsets.US_ASCII));
            video.write(new byte[]{(byte) 0x80, 0, 1});
        }
        List<ADSEGPSDataModel> track = ADSEGPSParser.parse(write("bad.mp4", video.toByteArray()), 0);

        // Four sentences were written and four entries come back, so the altered sentence still
        // produces an entry.
        assertEquals(4, track.size());
        // 33 deg 50 min S, 151 deg 20 min E: southern and western hemispheres are negative
        assertEquals(-(33 + 50 / 60d), track.get(0).getLatitude(), 1e-6);
        assertEquals(151 + 20 / 60d, track.get(0).getLongitude(), 1e-6);
        // Index 2 carries index 1's latitude, not the altered 33 deg 59 min.
        assertEquals(track.get(1).getLatitude(), track.get(2).getLatitude(), 0);
        assertEquals(-(33 + 53 / 60d), track.get(3).getLatitude(), 1e-6);
        // Time fields 103000.00 and 103002.00 are two seconds apart, so index 2 keeps its own time
        // even though its position is reused.
        assertEquals(track.get(0).getTimestamp() + 2000, track.get(2).getTimestamp());
        // 12.5 is the speed field written into every sentence.
        assertEquals(12.5f, track.get(3).getSpeed(), 0);
    }

    @Test
    public void aFileWithoutSentencesHasNoTrack() throws IOException {
        byte[] noGps = new byte[4096];
        // A lone '$' followed by zeros starts no parsable sentence.
        noGps[100] = '$';
        List<ADSEGPSDataModel> track = ADSEGPSParser.parse(write("plain.mov", noGps), 2);
        assertTrue(track.isEmpty());
    }

    /**
     * TemporaryFolder deletes the file after each test; the parser is given the absolute path.
     */
    private String write(String name, byte[] bytes) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f.getAbsolutePath();
    }

    /**
     * Builds one sentence with latitude and longitude in four-decimal minutes form, so 3350.0
     * becomes 3350.0000 and time becomes 10300 followed by the second. The checksum XORs every
     * character between '$' and '*' and is printed as two uppercase hex digits before CRLF.
     */
    private static String rmc(int second, double lat, double lon) {
        String body = String.format(Locale.US, "GNRMC,10300%d.00,A,%.4f,S,%.4f,E,12.5,270.0,050126,,,A", second, lat, lon);
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }
}

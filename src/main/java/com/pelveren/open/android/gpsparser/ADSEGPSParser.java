/*
 * parse feeds the file's bytes into SentenceScanner, through scanTs for transport streams and
 * directly otherwise. The scanner cuts out the RMC and GGA sentences into a shared list.
 * parseSentences then checks each checksum, keys GGA altitudes by second of day, and walks the RMC
 * sentences in file order, turning each into a whole-second time. slot writes the records, filling
 * skipped seconds from the last fix and holding seconds before the first fix until it arrives.
 * Failures end in an empty or shorter list, not an exception.
 */
package com.pelveren.open.android.gpsparser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the GPS track a camera video carries as NMEA sentences: every RMC sentence
 * ($GPRMC/$GNRMC) in the file, checksum-checked (a bad one is skipped), with the altitude of a
 * GGA sentence of the same second where there is one. Gives one record per second, in time
 * order; seconds without a fix repeat the nearest fix so index i stays playback second i.
 */
public final class ADSEGPSParser {
    /**
     * Only TYPE_TS picks a different reader in parse; TYPE_MP4, TYPE_MOV and any other value scan
     * the whole file as raw bytes.
     */
    public static final int TYPE_MP4 = 0;
    public static final int TYPE_MOV = 2;
    public static final int TYPE_TS = 4;

    private static final int TS_PACKET_SIZE = 188;
    private static final int MAX_SENTENCE = 120;
    // a longer jump in time is a new recording, not missing seconds
    private static final long MAX_GAP_SECONDS = 600;

    private ADSEGPSParser() {
    }

    /**
     * @return the track, empty (never null) when the file has none or can't be read
     */
    public static List<ADSEGPSDataModel> parse(String absPath, int type) {
        List<String> sentences = new ArrayList<>();
        SentenceScanner scanner = new SentenceScanner(sentences);
        // A read error or runtime failure drops everything scanned so far and returns an empty
        // list.
        try (InputStream in = new BufferedInputStream(new FileInputStream(absPath), 64 * 1024)) {
            if (type == TYPE_TS) {
                scanTs(in, scanner);
            } else {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    scanner.feed(buf, 0, n);
                }
            }
            // Flushes a sentence still open at end of file, since only a following '$' or an
            // unprintable byte ends one.
            scanner.end();
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
        return parseSentences(sentences);
    }

    /**
     * TS packets split a sentence across payloads: read only the payloads of 188-byte packets.
     */
    private static void scanTs(InputStream in, SentenceScanner scanner) throws IOException {
        byte[] p = new byte[TS_PACKET_SIZE];
        int n;
        while ((n = readFully(in, p)) > 0) {
            if (n < TS_PACKET_SIZE || p[0] != 0x47) {
                scanner.feed(p, 0, n);
                continue;
            }
            // Bits 4-5 of the fourth byte give the adaptation field control: 1 means payload only,
            // 2 adaptation only, 3 both. With 3, p[4] = 7 gives offset 4 + 1 + 7 = 12 and 176
            // payload bytes. Packets marked 2, or whose offset reaches 188, feed nothing.
            int afc = (p[3] >> 4) & 3;
            int offset = 4;
            if (afc == 3) {
                offset += 1 + (p[4] & 0xff);
            }
            if ((afc == 1 || afc == 3) && offset < TS_PACKET_SIZE) {
                scanner.feed(p, offset, TS_PACKET_SIZE - offset);
            }
        }
    }

    private static int readFully(InputStream in, byte[] b) throws IOException {
        int total = 0;
        while (total < b.length) {
            int n = in.read(b, total, b.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Builds the per-second track from NMEA sentences (RMC, plus GGA for altitude).
     */
    public static List<ADSEGPSDataModel> parseSentences(List<String> sentences) {
        // Altitudes are keyed by second of day (0 to 86400), so a GGA matches an RMC by clock time
        // alone, and a later GGA of the same second replaces an earlier one.
        Map<Integer, Float> altitudes = new HashMap<>();
        List<String[]> rmcs = new ArrayList<>();
        for (String s : sentences) {
            String[] f = checkedFields(s);
            if (f == null) {
                continue;
            }
            // Requiring at least ten fields makes index 9 safe: it holds the date of an RMC and
            // the altitude of a GGA.
            if (f[0].endsWith("RMC") && f.length >= 10) {
                rmcs.add(f);
            } else if (f[0].endsWith("GGA") && f.length >= 10) {
                int tod = timeOfDay(f[1]);
                Float alt = parseFloat(f[9]);
                if (tod >= 0 && alt != null) {
                    altitudes.put(tod, alt);
                }
            }
        }

        ArrayList<ADSEGPSDataModel> out = new ArrayList<>();
        List<Long> pending = new ArrayList<>();
        ADSEGPSDataModel last = null;
        long lastTime = -1;
        for (String[] f : rmcs) {
            // An RMC without a readable date and time takes the second after the previous one, and
            // is dropped if no earlier RMC had a time.
            long t = epochMillis(f[9], f[1]);
            if (t < 0) {
                if (lastTime < 0) {
                    continue;
                }
                t = lastTime + 1000;
            }
            t -= t % 1000;
            if (lastTime >= 0 && t <= lastTime) {
                // a repeated or out-of-order second
                continue;
            }
            if (lastTime >= 0) {
                // Counts the missing seconds, capped at MAX_GAP_SECONDS: lastTime 10000 and t
                // 13000 give 3 - 1 = 2, filling 11000 and 12000. A one-hour jump still adds only
                // 600 filler seconds.
                long gap = Math.min((t - lastTime) / 1000 - 1, MAX_GAP_SECONDS);
                for (long k = 1; k <= gap; k++) {
                    last = slot(out, pending, last, lastTime + k * 1000, null);
                }
            }
            // A void or malformed fix still fills its second from the last fix and still advances
            // lastTime.
            ADSEGPSDataModel fix = toFix(f, t);
            if (fix != null) {
                Float alt = altitudes.get(timeOfDay(f[1]));
                // Without a GGA for that second, the altitude carries over from the previous
                // record, or is 0 before any record.
                fix.setAltitude(alt != null ? alt : (last != null ? last.getAltitude() : 0));
            }
            last = slot(out, pending, last, t, fix);
            lastTime = t;
        }
        // If no RMC ever has a valid fix, the held seconds are never written and the list is
        // empty.
        return out;
    }

    /**
     * Appends one second's record and returns the fix to carry forward. A real fix first writes
     * each pending time as a copy of itself, so the list stays in time order.
     */
    private static ADSEGPSDataModel slot(List<ADSEGPSDataModel> out, List<Long> pending,
                                         ADSEGPSDataModel last, long time, ADSEGPSDataModel fix) {
        if (fix == null) {
            if (last != null) {
                out.add(last.copyAt(time));
            } else {
                // no fix yet: filled with the first fix once it comes
                pending.add(time);
            }
            return last;
        }
        for (Long t : pending) {
            out.add(fix.copyAt(t));
        }
        pending.clear();
        out.add(fix);
        return fix;
    }

    private static ADSEGPSDataModel toFix(String[] f, long time) {
        if (!"A".equals(f[2])) {
            return null;
        }
        Double lat = degrees(f[3], 90);
        Double lon = degrees(f[5], 180);
        if (lat == null || lon == null) {
            return null;
        }
        // The hemisphere must be exactly N/S and E/W; an empty or other letter rejects the whole
        // fix.
        if ("S".equals(f[4])) {
            lat = -lat;
        } else if (!"N".equals(f[4])) {
            return null;
        }
        if ("W".equals(f[6])) {
            lon = -lon;
        } else if (!"E".equals(f[6])) {
            return null;
        }
        ADSEGPSDataModel m = new ADSEGPSDataModel();
        m.setLatitude(lat);
        m.setLongitude(lon);
        m.setTimestamp(time);
        Float speed = parseFloat(f[7]);
        Float course = parseFloat(f[8]);
        // A negative speed becomes 0, and the course is folded into 0..360, so -90 gives 270 and
        // 370 gives 10; an empty field gives 0.
        m.setSpeed(speed != null ? Math.max(0, speed) : 0);
        m.setAngle(course != null ? ((course % 360) + 360) % 360 : 0);
        return m;
    }

    /**
     * The fields of a sentence whose checksum matches, without the '$' and the checksum; null
     * otherwise.
     */
    static String[] checkedFields(String s) {
        if (s == null || s.length() < 7 || s.charAt(0) != '$') {
            return null;
        }
        int star = s.indexOf('*');
        if (star < 0 || star + 3 > s.length()) {
            return null;
        }
        int sum = 0;
        // The checksum is the XOR of each character between '$' and '*', compared with the two hex
        // digits after '*' in either case.
        for (int i = 1; i < star; i++) {
            sum ^= s.charAt(i);
        }
        int given;
        try {
            given = Integer.parseInt(s.substring(star + 1, star + 3), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        if (given != sum) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so field positions stay fixed even when the
        // last fields are blank.
        return s.substring(1, star).split(",", -1);
    }

    /**
     * NMEA ddmm.mmmm (dddmm.mmmm) to decimal degrees.
     */
    private static Double degrees(String v, int max) {
        // The value is split as ddmm.mmmm, so 3114.5 gives 31 degrees and 14.5 minutes, which is
        // 31.2417. A negative value, minutes of 60 or more, or a result over max gives null.
        Double raw = parseDouble(v);
        if (raw == null || raw < 0) {
            return null;
        }
        double deg = Math.floor(raw / 100);
        double min = raw - deg * 100;
        if (min >= 60) {
            return null;
        }
        double d = deg + min / 60;
        return d > max ? null : d;
    }

    /**
     * Uses only the first six characters, so 123456.00 gives 12*3600 + 34*60 + 56 = 45296. Second
     * 60 is accepted; anything unreadable gives -1.
     */
    private static int timeOfDay(String hhmmss) {
        if (hhmmss == null || hhmmss.length() < 6) {
            return -1;
        }
        try {
            int h = Integer.parseInt(hhmmss.substring(0, 2));
            int m = Integer.parseInt(hhmmss.substring(2, 4));
            int s = Integer.parseInt(hhmmss.substring(4, 6));
            if (h > 23 || m > 59 || s > 60) {
                return -1;
            }
            return h * 3600 + m * 60 + s;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Gives UTC milliseconds, reading the two-digit year as 20yy.
     */
    private static long epochMillis(String ddmmyy, String hhmmss) {
        int tod = timeOfDay(hhmmss);
        if (tod < 0 || ddmmyy == null || ddmmyy.length() != 6) {
            return -1;
        }
        try {
            int d = Integer.parseInt(ddmmyy.substring(0, 2));
            int mo = Integer.parseInt(ddmmyy.substring(2, 4));
            int y = Integer.parseInt(ddmmyy.substring(4, 6));
            if (d < 1 || d > 31 || mo < 1 || mo > 12) {
                return -1;
            }
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(2000 + y, mo - 1, d, 0, 0, 0);
            return c.getTimeInMillis() + tod * 1000L;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Double parseDouble(String v) {
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Float parseFloat(String v) {
        Double d = parseDouble(v);
        return d == null ? null : d.floatValue();
    }

    /**
     * Collects printable runs that start with '$' from a byte stream.
     */
    private static final class SentenceScanner {
        private final List<String> out;
        private final StringBuilder sb = new StringBuilder(MAX_SENTENCE);
        private boolean inSentence;

        SentenceScanner(List<String> out) {
            this.out = out;
        }

        void feed(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                int c = b[i] & 0xff;
                if (c == '$') {
                    end();
                    inSentence = true;
                    sb.append('$');
                } else if (inSentence) {
                    if (c < 0x20 || c > 0x7e || sb.length() >= MAX_SENTENCE) {
                        end();
                    } else {
                        sb.append((char) c);
                    }
                }
            }
        }

        void end() {
            if (inSentence && sb.length() > 6) {
                String s = sb.toString();
                if (s.startsWith("$GPRMC,") || s.startsWith("$GNRMC,")
                        || s.startsWith("$GPGGA,") || s.startsWith("$GNGGA,")) {
                    out.add(s);
                }
            }
            sb.setLength(0);
            inSentence = false;
        }
    }
}

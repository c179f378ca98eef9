// Stand-in for the media side of the native adsesr library (com.pelveren.open.android.sr): reads
// a video file's size, frame rate and length from its MP4/MOV boxes, and writes a cut file: the
// source's boxes with its GPS sentences replaced by those of the cut window (a stand-in can't
// re-encode the picture, so the frames stay the source's; the track is cut).
package com.pelveren.stubs.sr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SrMedia {
    private static final Pattern SENTENCE = Pattern.compile("\\$G[PN](RMC|GGA),[^\\r\\n$*]*\\*[0-9A-Fa-f]{2}");

    /** What a decoder would report about a file. */
    public static final class Info {
        public final int width;
        public final int height;
        public final float fps;
        public final long durationMs;

        Info(int width, int height, float fps, long durationMs) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.durationMs = durationMs;
        }
    }

    private SrMedia() {
    }

    /**
     * The video track's size, frame rate and the movie length; null when the file is not an
     * MP4/MOV with a video track.
     */
    public static Info probe(String path) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
            int[] moov = find(b, 0, b.limit(), "moov");
            if (moov == null) {
                return null;
            }
            for (int[] trak = find(b, moov[0], moov[1], "trak"); trak != null;
                 trak = find(b, trak[1], moov[1], "trak")) {
                int[] mdia = find(b, trak[0], trak[1], "mdia");
                int[] hdlr = mdia == null ? null : find(b, mdia[0], mdia[1], "hdlr");
                if (hdlr == null || !"vide".equals(type(b, hdlr[0] + 8))) {
                    continue;
                }
                int[] tkhd = find(b, trak[0], trak[1], "tkhd");
                int[] mdhd = find(b, mdia[0], mdia[1], "mdhd");
                int[] minf = find(b, mdia[0], mdia[1], "minf");
                int[] stbl = minf == null ? null : find(b, minf[0], minf[1], "stbl");
                int[] stts = stbl == null ? null : find(b, stbl[0], stbl[1], "stts");
                if (tkhd == null || mdhd == null || stts == null) {
                    return null;
                }
                // tkhd ends with width and height in 16.16 fixed point
                int width = b.getInt(tkhd[1] - 8) >>> 16;
                int height = b.getInt(tkhd[1] - 4) >>> 16;
                boolean v1 = b.get(mdhd[0]) == 1;
                long timescale = b.getInt(mdhd[0] + (v1 ? 20 : 12)) & 0xffffffffL;
                long duration = v1 ? b.getLong(mdhd[0] + 24) : b.getInt(mdhd[0] + 16) & 0xffffffffL;
                long samples = 0;
                int entries = b.getInt(stts[0] + 4);
                for (int i = 0; i < entries; i++) {
                    samples += b.getInt(stts[0] + 8 + i * 8) & 0xffffffffL;
                }
                if (timescale == 0 || duration == 0 || width == 0 || height == 0) {
                    return null;
                }
                float fps = (float) (samples * (double) timescale / duration);
                return new Info(width, height, fps, duration * 1000 / timescale);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    /** The [start, end) of the body of the first box of that type within [from, to). */
    private static int[] find(ByteBuffer b, int from, int to, String type) {
        int p = from;
        while (p + 8 <= to) {
            long size = b.getInt(p) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = b.getLong(p + 8);
                header = 16;
            } else if (size == 0) {
                size = to - p;
            }
            if (size < header || p + size > to) {
                return null;
            }
            if (type.equals(type(b, p + 4))) {
                int body = p + header;
                // full boxes that hold other boxes: none of those searched here
                return new int[]{body, (int) (p + size)};
            }
            p += (int) size;
        }
        return null;
    }

    private static String type(ByteBuffer b, int at) {
        byte[] t = new byte[4];
        for (int i = 0; i < 4; i++) {
            t[i] = b.get(at + i);
        }
        return new String(t, StandardCharsets.ISO_8859_1);
    }

    /**
     * Writes the cut of [startMs, endMs]: the source's top-level boxes except those carrying GPS
     * sentences, then a 'free' box with the sentences of the window's seconds. A file that isn't
     * a box structure is copied whole, with the window's sentences after it.
     */
    public static boolean writeCut(String in, String out, long startMs, long endMs) {
        try {
            byte[] src = Files.readAllBytes(new File(in).toPath());
            String text = new String(src, StandardCharsets.ISO_8859_1);
            StringBuilder window = new StringBuilder();
            int first = -1;
            Matcher m = SENTENCE.matcher(text);
            while (m.find()) {
                String s = m.group();
                int t = timeOfDay(s);
                if (t < 0) {
                    continue;
                }
                if (first < 0) {
                    first = t;
                }
                int second = t - first;
                if (second >= startMs / 1000 && second <= endMs / 1000) {
                    window.append(s).append("\r\n");
                }
            }
            byte[] gps = window.toString().getBytes(StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream body = new ByteArrayOutputStream(src.length + gps.length + 8);
            if (!copyBoxesWithoutGps(src, body)) {
                body.reset();
                body.write(src);
            }
            if (gps.length > 0) {
                body.write(ByteBuffer.allocate(8).putInt(8 + gps.length).put("free".getBytes(StandardCharsets.ISO_8859_1)).array());
                body.write(gps);
            }
            File outFile = new File(out);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(outFile)) {
                body.writeTo(os);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static boolean copyBoxesWithoutGps(byte[] src, ByteArrayOutputStream out) {
        ByteBuffer b = ByteBuffer.wrap(src);
        if (src.length < 8 || !"ftyp".equals(type(b, 4))) {
            return false;
        }
        int p = 0;
        while (p < src.length) {
            if (p + 8 > src.length) {
                return false;
            }
            long size = b.getInt(p) & 0xffffffffL;
            if (size == 1) {
                size = b.getLong(p + 8);
            } else if (size == 0) {
                size = src.length - p;
            }
            if (size < 8 || p + size > src.length) {
                return false;
            }
            String t = type(b, p + 4);
            boolean gps = ("free".equals(t) || "skip".equals(t) || "udta".equals(t))
                    && SENTENCE.matcher(new String(src, p, (int) size, StandardCharsets.ISO_8859_1)).find();
            if (!gps) {
                out.write(src, p, (int) size);
            }
            p += (int) size;
        }
        return true;
    }

    private static int timeOfDay(String sentence) {
        String[] f = sentence.split(",", -1);
        if (f.length < 2 || f[1].length() < 6) {
            return -1;
        }
        try {
            return Integer.parseInt(f[1].substring(0, 2)) * 3600 + Integer.parseInt(f[1].substring(2, 4)) * 60
                    + Integer.parseInt(f[1].substring(4, 6));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

// Stand-in for the media side of the native adsesr library (com.pelveren.open.android.sr): reads
// a video file's size, frame rate and length from its MP4/MOV boxes, and writes a cut file: the
// source's tracks cut to the window without re-encoding (mp4parser), an MPEG-TS source remuxed
// to MP4 on the way (jcodec demuxes it), with the GPS sentences of the window.
package com.pelveren.stubs.sr;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mps.MPEGDemuxer;
import org.jcodec.containers.mps.MPSDemuxer;
import org.jcodec.containers.mps.MTSDemuxer;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.muxer.DataSource;
import org.mp4parser.muxer.MemoryDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.WrappingTrack;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.h264.H264TrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
     * Writes the cut of [startMs, endMs]: the source's tracks from the sync sample at or before
     * startMs to endMs (mp4parser; an MPEG-TS source demuxed by jcodec first), then a 'free' box
     * with the GPS sentences of the window's seconds.
     */
    public static boolean writeCut(String in, String out, long startMs, long endMs) {
        try {
            byte[] src = Files.readAllBytes(new File(in).toPath());
            boolean ts = src.length >= 188 && src[0] == 0x47;
            String text = new String(ts ? tsPayloads(src) : src, StandardCharsets.ISO_8859_1);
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
            Movie movie = ts ? tsMovie(in) : MovieCreator.build(in);
            long fromMs = startMs;
            for (Track t : movie.getTracks()) {
                fromMs = Math.min(fromMs, syncAtOrBefore(t, startMs));
            }
            Movie cut = new Movie();
            for (Track t : movie.getTracks()) {
                cut.addTrack(clip(t, fromMs, endMs));
            }
            File outFile = new File(out);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            try (FileOutputStream os = new FileOutputStream(outFile)) {
                new DefaultMp4Builder().build(cut).writeContainer(os.getChannel());
                if (gps.length > 0) {
                    os.write(ByteBuffer.allocate(8).putInt(8 + gps.length).put("free".getBytes(StandardCharsets.ISO_8859_1)).array());
                    os.write(gps);
                }
            }
            for (Track t : movie.getTracks()) {
                t.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The time in ms of the last sync sample at or before ms; ms when every sample is one. */
    private static long syncAtOrBefore(Track t, long ms) {
        long[] sync = t.getSyncSamples();
        if (sync == null || sync.length == 0) {
            return ms;
        }
        long[] durations = t.getSampleDurations();
        long scale = t.getTrackMetaData().getTimescale();
        long time = 0;
        long best = 0;
        for (int i = 0, j = 0; i < durations.length && time * 1000 <= ms * scale; time += durations[i++]) {
            if (j < sync.length && sync[j] == i + 1) {
                best = time;
                j++;
            }
        }
        return best * 1000 / scale;
    }

    /**
     * The samples from fromMs to before endMs. No edit list (mp4parser writes them wrong with
     * mixed timescales): a picture with B-frames starts after its reorder delay.
     */
    private static Track clip(Track t, long fromMs, long endMs) {
        long[] durations = t.getSampleDurations();
        long scale = t.getTrackMetaData().getTimescale();
        long time = 0;
        int from = -1;
        int to = durations.length;
        for (int i = 0; i < durations.length; time += durations[i++]) {
            if (from < 0 && time * 1000 >= fromMs * scale) {
                from = i;
            }
            if (time * 1000 >= endMs * scale) {
                to = i;
                break;
            }
        }
        return new ClippedTrack(t, from, to);
    }

    /** The video (H.264) and audio (AAC) of an MPEG-TS, demuxed by jcodec. */
    private static Movie tsMovie(String in) throws IOException {
        Movie movie = new Movie();
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(in))) {
            MTSDemuxer ts = new MTSDemuxer(channel);
            for (int pid : ts.getPrograms()) {
                MPSDemuxer ps = new MPSDemuxer(ts.getProgram(pid));
                for (MPEGDemuxer.MPEGDemuxerTrack v : ps.getVideoTracks()) {
                    List<Long> pts = new ArrayList<>();
                    DataSource es = stream(v, pts);
                    // the frame length from the 90 kHz time stamps (mp4parser misreads some streams' own)
                    long span = Collections.max(pts) - Collections.min(pts);
                    movie.addTrack(reordered(new H264TrackImpl(es, "und", 90000, (int) (span / (pts.size() - 1))), pts));
                }
                for (MPEGDemuxer.MPEGDemuxerTrack a : ps.getAudioTracks()) {
                    movie.addTrack(new AACTrackImpl(stream(a, new ArrayList<>())));
                }
            }
        }
        return movie;
    }

    /** The track with its display order from the TS time stamps (in decode order; mp4parser loses it for some streams). */
    private static Track reordered(Track t, List<Long> pts) {
        List<Long> sorted = new ArrayList<>(pts);
        Collections.sort(sorted);
        long delay = 0;
        for (int i = 0; i < pts.size(); i++) {
            delay = Math.max(delay, sorted.get(i) - pts.get(i));
        }
        List<CompositionTimeToSample.Entry> ctts = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            ctts.add(new CompositionTimeToSample.Entry(1, (int) (pts.get(i) - sorted.get(i) + delay)));
        }
        return new WrappingTrack(t) {
            @Override
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
                return ctts;
            }
        };
    }

    /** A TS stream's frames as one elementary stream (H.264 Annex B, AAC ADTS); their time stamps to pts. */
    private static DataSource stream(MPEGDemuxer.MPEGDemuxerTrack track, List<Long> pts) throws IOException {
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        for (Packet p; (p = track.nextFrameWithBuffer(buffer)) != null; ) {
            es.write(NIOUtils.toArray(p.getData()));
            pts.add(p.getPts());
        }
        return new MemoryDataSourceImpl(es.toByteArray());
    }

    /** The payloads of the TS packets in order, as ADSEGPSParser reads them: sentences run across packets. */
    private static byte[] tsPayloads(byte[] src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length);
        for (int p = 0; p + 188 <= src.length; p += 188) {
            int afc = (src[p + 3] >> 4) & 3;
            int offset = 4 + (afc == 3 ? 1 + (src[p + 4] & 0xff) : 0);
            if ((afc & 1) == 1 && offset < 188) {
                out.write(src, p + offset, 188 - offset);
            }
        }
        return out.toByteArray();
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

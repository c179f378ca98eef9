#!/usr/bin/env python3
"""Makes the camera stand-in's sample files (stubs/camera/): short playable clips (Debian's ffmpeg)
carrying their GPS track as NMEA RMC/GGA sentences, one a second, in a trailing MP4 'free' box; a
thumbnail per clip; a few small photos. Run from this folder: python3 make_samples.py"""
import math, os, struct, subprocess

def nmea(body):
    cs = 0
    for c in body.encode():
        cs ^= c
    return '$%s*%02X\r\n' % (body, cs)

def dm(v, lat):
    a = abs(v); d = int(a); m = (a - d) * 60
    return ('%02d%07.4f' if lat else '%03d%07.4f') % (d, m), ('N' if v >= 0 else 'S') if lat else ('E' if v >= 0 else 'W')

def track(t0, secs, lat, lon, course, speed_ms, talker):
    out = []
    for i in range(secs):
        s = t0 + i
        hh, mm, ss = s // 3600 % 24, s // 60 % 60, s % 60
        c = course + 4 * i                                  # a gentle curve
        lat += speed_ms * math.cos(math.radians(c)) / 111320
        lon += speed_ms * math.sin(math.radians(c)) / (111320 * math.cos(math.radians(lat)))
        la, ns = dm(lat, True); lo, ew = dm(lon, False)
        t = '%02d%02d%02d.000' % (hh, mm, ss)
        out.append(nmea('%sRMC,%s,A,%s,%s,%s,%s,%.1f,%.1f,%s,,,A' % (talker, t, la, ns, lo, ew, speed_ms / 0.514444, c % 360, DATE)))
        out.append(nmea('%sGGA,%s,%s,%s,%s,%s,1,08,0.9,%.1f,M,0.0,M,,' % (talker, t, la, ns, lo, ew, 12.0 + i * 0.5)))
    return ''.join(out)

def ff(*args):
    subprocess.run(['ffmpeg', '-v', 'error', '-y'] + list(args), check=True)

DATE = '120326'  # 12 March 2026
VIDEOS = [  # folder, name, start second of day, lat, lon, course, speed m/s, talker, picture
    ('Movie', '20260312_081500_F.MP4', 8 * 3600 + 15 * 60, 52.5200, 13.4050, 45, 14, 'GP', 'testsrc'),
    ('Movie', '20260312_081506_F.MP4', 8 * 3600 + 15 * 60 + 6, 52.5212, 13.4078, 70, 16, 'GN', 'testsrc2'),
    ('Event', '20260312_082010_E.MP4', 8 * 3600 + 20 * 60 + 10, 52.5301, 13.4155, 180, 9, 'GP', 'rgbtestsrc'),
    # not on the camera: a 75 s phone video with a key frame a second, for the trim tests
    ('Phone', '20260312_083000_F.MP4', 8 * 3600 + 30 * 60, 52.5100, 13.3900, 90, 12, 'GP', 'testsrc'),
]
SECS = 6
for folder, name, t0, lat, lon, course, speed, talker, src in VIDEOS:
    os.makedirs(folder, exist_ok=True)
    path = os.path.join(folder, name)
    secs, gop = (75, ['-g', '10']) if folder == 'Phone' else (SECS, [])
    ff('-f', 'lavfi', '-i', '%s=size=160x90:rate=10:duration=%d' % (src, secs), '-c:v', 'libx264', '-preset',
       'veryslow', '-crf', '38', '-pix_fmt', 'yuv420p', *gop, '-movflags', '+faststart', '-f', 'mp4', path)
    data = track(t0, secs, lat, lon, course, speed, talker).encode()
    with open(path, 'ab') as f:
        f.write(struct.pack('>I', 8 + len(data)) + b'free' + data)
    ff('-ss', '1', '-i', path, '-frames:v', '1', '-vf', 'scale=160:90', '-q:v', '8',
       os.path.join(folder, name.rsplit('.', 1)[0] + '.THM.JPG'))
PHOTOS = [('Photo', '20260312_081712_F.JPG', 'rgbtestsrc'), ('Photo', '20260312_081730_F.JPG', 'smptebars'),
          ('Photo', '20260312_082015_F.JPG', 'testsrc2')]
for folder, name, src in PHOTOS:
    os.makedirs(folder, exist_ok=True)
    ff('-f', 'lavfi', '-i', '%s=size=640x360:duration=1' % src, '-frames:v', '1', '-q:v', '6',
       os.path.join(folder, name))

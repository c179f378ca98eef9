package com.pelveren.lercenker.common.util;

import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Track helpers for the overlays: one record a second, index 0 = second 0 of the video.
 */
public class SRUtil {

    public static boolean isCanMark(List<ADSEGPSDataModel> infos) {
        return infos != null && !infos.isEmpty();
    }

    /**
     * The records of seconds startMs/1000 .. endMs/1000; index 0 belongs to startMs.
     */
    public static List<ADSEGPSDataModel> cutInfo(List<ADSEGPSDataModel> infos, int startMs, int endMs) {
        List<ADSEGPSDataModel> cut = new ArrayList<>();
        if (infos == null || infos.isEmpty()) {
            return cut;
        }
        int from = Math.max(0, startMs / 1000);
        int to = Math.min(infos.size() - 1, endMs / 1000);
        for (int i = from; i <= to; i++) {
            cut.add(infos.get(i));
        }
        return cut;
    }

    /**
     * Acceleration per record in g (speed change of knots in one second, x1.852/3.6/10);
     * record 0 has none.
     */
    public static List<Float> getAcceleratedList(List<ADSEGPSDataModel> infos) {
        List<Float> list = new ArrayList<>();
        if (infos == null) {
            return list;
        }
        for (int i = 0; i < infos.size(); i++) {
            if (i == 0) {
                list.add(0f);
            } else {
                list.add((infos.get(i).getSpeed() - infos.get(i - 1).getSpeed()) * 1.852f / 36);
            }
        }
        return list;
    }

    /**
     * Evens out the heading series before turn detection: a single heading that leaves both
     * neighbours by more than 90 degrees while they agree (a GPS glitch) takes the previous one.
     */
    public static void correctData(List<Float> headings) {
        if (headings == null) {
            return;
        }
        for (int i = 1; i < headings.size() - 1; i++) {
            float prev = headings.get(i - 1);
            float cur = headings.get(i);
            float next = headings.get(i + 1);
            if (prev == 0 || cur == 0 || next == 0) {
                continue;
            }
            if (diff(prev, next) < 10 && diff(prev, cur) > 90 && diff(cur, next) > 90) {
                headings.set(i, prev);
            }
        }
    }

    private static float diff(float a, float b) {
        float d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    public static void clearInfos(List<ADSEGPSDataModel> infos) {
        if (infos != null) {
            infos.clear();
        }
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}

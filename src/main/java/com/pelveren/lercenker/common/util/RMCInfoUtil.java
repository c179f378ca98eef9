/*
 * Parses the RMC sentences of an OnlineOriginalRMCInfo with ADSEGPSParser and turns each parsed
 * point into an OnlineRMCInfo, keeping the parser's order. Time fields come from the point's
 * timestamp read in UTC. Latitude and longitude are kept signed and are also split into an
 * absolute-value string plus a hemisphere letter.
 */
package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.common.entity.OnlineOriginalRMCInfo;
import com.pelveren.lercenker.common.entity.OnlineRMCInfo;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.gpsparser.ADSEGPSParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns the camera's GPS track of a file into one OnlineRMCInfo a second (signed decimal degrees).
 */
public class RMCInfoUtil {

    /**
     * @return null when there is no track
     */
    public static List<OnlineRMCInfo> onlineOriginalTrackInfoToOnlineRMCInfo(OnlineOriginalRMCInfo info) {
        // A missing info or sentence list gives null rather than an empty list.
        if (info == null || info.getRMC() == null) {
            return null;
        }
        List<ADSEGPSDataModel> track = ADSEGPSParser.parseSentences(info.getRMC());
        // An empty parse result also gives null, so callers have a single "no track" value to
        // check.
        if (track.isEmpty()) {
            return null;
        }
        List<OnlineRMCInfo> list = new ArrayList<>();
        // One calendar serves all points. Each setTimeInMillis overwrites the fields read for the
        // previous point.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (ADSEGPSDataModel point : track) {
            utc.setTimeInMillis(point.getTimestamp());
            OnlineRMCInfo rmcInfo = new OnlineRMCInfo();
            rmcInfo.setYear(utc.get(Calendar.YEAR));
            // Calendar months count from 0, so January is stored as 1.
            rmcInfo.setMonth(utc.get(Calendar.MONTH) + 1);
            rmcInfo.setDay(utc.get(Calendar.DAY_OF_MONTH));
            rmcInfo.setHour(utc.get(Calendar.HOUR_OF_DAY));
            rmcInfo.setMinute(utc.get(Calendar.MINUTE));
            rmcInfo.setSecond(utc.get(Calendar.SECOND));
            // Every output point is marked "A", whatever the source sentence said.
            rmcInfo.setStatus("A");
            rmcInfo.setLatitude(point.getLatitude());
            rmcInfo.setLongitude(point.getLongitude());
            // Zero counts as north here and as east below. For example, -33.9 gives "S" with lat
            // "33.9".
            rmcInfo.setNSInd(point.getLatitude() < 0 ? "S" : "N");
            rmcInfo.setEWInd(point.getLongitude() < 0 ? "W" : "E");
            rmcInfo.setLat(String.valueOf(Math.abs(point.getLatitude())));
            rmcInfo.setLon(String.valueOf(Math.abs(point.getLongitude())));
            rmcInfo.setSpeed(point.getSpeed());
            rmcInfo.setAngle(point.getAngle());
            list.add(rmcInfo);
        }
        return list;
    }
}

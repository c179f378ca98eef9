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
        if (info == null || info.getRMC() == null) {
            return null;
        }
        List<ADSEGPSDataModel> track = ADSEGPSParser.parseSentences(info.getRMC());
        if (track.isEmpty()) {
            return null;
        }
        List<OnlineRMCInfo> list = new ArrayList<>();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (ADSEGPSDataModel m : track) {
            c.setTimeInMillis(m.getTimestamp());
            OnlineRMCInfo r = new OnlineRMCInfo();
            r.setYear(c.get(Calendar.YEAR));
            r.setMonth(c.get(Calendar.MONTH) + 1);
            r.setDay(c.get(Calendar.DAY_OF_MONTH));
            r.setHour(c.get(Calendar.HOUR_OF_DAY));
            r.setMinute(c.get(Calendar.MINUTE));
            r.setSecond(c.get(Calendar.SECOND));
            r.setStatus("A");
            r.setLatitude(m.getLatitude());
            r.setLongitude(m.getLongitude());
            r.setNSInd(m.getLatitude() < 0 ? "S" : "N");
            r.setEWInd(m.getLongitude() < 0 ? "W" : "E");
            r.setLat(String.valueOf(Math.abs(m.getLatitude())));
            r.setLog(String.valueOf(Math.abs(m.getLongitude())));
            r.setSpeed(m.getSpeed());
            r.setAngle(m.getAngle());
            list.add(r);
        }
        return list;
    }
}

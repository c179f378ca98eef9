package com.pelveren.lercenker.common.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's GPS track of a file, as its XML gives it: the NMEA RMC sentences, one a second,
 * {@code <GPSInfo><RMC>$GPRMC,...*hh</RMC>...</GPSInfo>}.
 */
@XStreamAlias("GPSInfo")
public class OnlineOriginalRMCInfo {
    @XStreamImplicit(itemFieldName = "RMC")
    private List<String> RMC = new ArrayList<>();

    public OnlineOriginalRMCInfo() {
    }

    public List<String> getRMC() {
        return RMC;
    }
}

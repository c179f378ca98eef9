package com.pelveren.lercenker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

import org.junit.Test;

/**
 * The datum rules the maps rest on: Google shows China in GCJ-02, Baidu fixes come in BD-09 or
 * GCJ-02 and are turned back into GPS (WGS-84) positions.
 */
public class MapDatumTest {

    @Test
    public void chinaPointsShiftAndComeBackElsewhereNothingMoves() {
        // Beijing: GCJ-02 lies some hundred metres off GPS, and back again within a metre
        Coordinate gcj = ConverUtil.transform(1, 3, 39.9087, 116.3975);
        assertTrue(Math.abs(gcj.getLongitude() - 116.3975) > 0.003);
        Coordinate back = ConverUtil.transform(3, 1, gcj.getLatitude(), gcj.getLongitude());
        assertEquals(39.9087, back.getLatitude(), 1e-5);
        assertEquals(116.3975, back.getLongitude(), 1e-5);

        // Shanghai through BD-09
        Coordinate bd = ConverUtil.transform(1, 2, 31.2304, 121.4737);
        Coordinate fromBaidu = ConverUtil.transform(2, 1, bd.getLatitude(), bd.getLongitude());
        assertEquals(31.2304, fromBaidu.getLatitude(), 1e-5);
        assertEquals(121.4737, fromBaidu.getLongitude(), 1e-5);

        // Berlin is outside China: GCJ-02 is GPS there
        assertTrue(ConverUtil.withInChina(39.9087, 116.3975) && !ConverUtil.withInChina(52.52, 13.40));
        assertEquals(13.40, ConverUtil.transform(1, 3, 52.52, 13.40).getLongitude(), 0);
    }
}

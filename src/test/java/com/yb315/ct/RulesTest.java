/*
 * Checks the map coordinate conversions on fixed points: one point in GCJ-02 converted to BD-09
 * and to WGS-84, and one point outside China that must come back unchanged.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;

import com.yb315.ct.map.CoordinateConverter;
import com.yb315.ct.map.GeoPoint;

import org.junit.Test;

/** Rules the map jobs rest on. */
public class RulesTest {

    @Test
    public void amapCoordinatesConvertToBaiduAndGps() {
        // Tiananmen in GCJ-02: Baidu's BD-09 lies about 0.006 north-east, GPS about 0.0014 south and 0.006 west.
        GeoPoint baidu = CoordinateConverter.gcj02ToBd09(39.908692, 116.397477);
        // The 1e-4 degree tolerance is about 11 m of latitude, far below the 0.006 offset, so
        // skipping the conversion would fail this check.
        assertEquals(39.91504, baidu.getLat(), 1e-4);
        assertEquals(116.40385, baidu.getLng(), 1e-4);
        GeoPoint gps = CoordinateConverter.gcj02ToWgs84(39.908692, 116.397477);
        assertEquals(39.90729, gps.getLat(), 1e-4);
        assertEquals(116.39123, gps.getLng(), 1e-4);
        // Outside China there is no offset.
        GeoPoint paris = CoordinateConverter.gcj02ToWgs84(48.8566, 2.3522);
        // A delta of 0 demands exactly the input back, so even a tiny offset applied outside China
        // would fail.
        assertEquals(48.8566, paris.getLat(), 0);
        assertEquals(2.3522, paris.getLng(), 0);
    }
}

/*
 * Carries a position between the map classes; both values are set once in the constructor and only
 * read afterwards.
 */
package com.yb315.ct.map;

/**
 * A latitude/longitude pair in degrees.
 */
public class GeoPoint {

    private double lat;
    private double lng;

    public GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

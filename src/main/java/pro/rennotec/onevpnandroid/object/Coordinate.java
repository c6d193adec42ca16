/*
 * Holds a latitude and longitude as exact decimals and gives them out as doubles.
 */
package pro.rennotec.onevpnandroid.object;

import java.math.BigDecimal;

// This is the class hold a place on the map

public class Coordinate {

    private BigDecimal lat;
    private BigDecimal lng;

    /**
     * Each value must be set before its getter runs, else a NullPointerException is thrown.
     */
    public double getLat() {
        return lat.doubleValue();
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng.doubleValue();
    }

    public void setLng(BigDecimal lng) {
        this.lng = lng;
    }
}

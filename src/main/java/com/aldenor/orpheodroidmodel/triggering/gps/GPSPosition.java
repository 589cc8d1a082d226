/*
 * An immutable point given as longitude then latitude, in that constructor order.
 */
package com.aldenor.orpheodroidmodel.triggering.gps;

public class GPSPosition {
    public final double longitude;
    public final double latitude;

    public GPSPosition(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}

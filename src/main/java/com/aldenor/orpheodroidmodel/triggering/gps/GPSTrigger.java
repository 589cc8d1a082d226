package com.aldenor.orpheodroidmodel.triggering.gps;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/**
 * A stop to trigger around a position, with its inner and outer radii (in metres) and keycode.
 */
public class GPSTrigger {
    /**
     * Public fields with no checks, so any value set is kept as it is.
     */
    public GPSPosition position;
    public double innerRadius;
    public double outerRadius;
    public int keycode;
    public Stop stop;
}

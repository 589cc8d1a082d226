package com.aldenor.orpheodroidmodel.triggering.gps;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/**
 * Triggers its stop when the visitor comes within the inner radius (in metres) of its position;
 * the outer radius is where it lets go again.
 */
public class GPSTrigger {
    public GPSPosition position;
    public double innerRadius;
    public double outerRadius;
    public int keycode;
    public Stop stop;
}

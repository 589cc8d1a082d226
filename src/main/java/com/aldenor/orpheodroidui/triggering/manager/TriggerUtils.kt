/*
 * Turns tour stops into GPS triggers by reading each stop's keycode, coordinates and radii through
 * TourMLManager properties. A stop with no usable coordinates is dropped, so the returned list can
 * be shorter than the input list or empty.
 */
package com.aldenor.orpheodroidui.triggering.manager

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object TriggerUtils {

    fun stopsToGpsTrigger(stops: List<Stop>, defaultInnerRadius: Double, defaultOuterRadius: Double): List<GPSTrigger> {
        // A stop without a keycode property gets -1 as its keycode.
        return stops.mapNotNull { stop ->
            val keycode = TourMLManager.getInstance().getIntProperty(stop, "keycode") ?: -1;
            // A missing or unparsable coordinate becomes 0.0, which the check further down treats
            // as having no position.
            val lat = TourMLManager.getInstance().getProperty(stop, "geoposition_latitude")?.toDoubleOrNull() ?: 0.0
            val lng = TourMLManager.getInstance().getProperty(stop, "geoposition_longitude")?.toDoubleOrNull() ?: 0.0
            // A radius set on the stop overrides the default. For example "25" gives 25.0, while
            // "abc" or a missing property falls back to the value passed in.
            val stopInner = TourMLManager.getInstance().getProperty(stop, "geoposition_inner_radius")?.toDoubleOrNull() ?: defaultInnerRadius
            val stopOuter = TourMLManager.getInstance().getProperty(stop, "geoposition_outer_radius")?.toDoubleOrNull() ?: defaultOuterRadius

            // The stop is skipped if either coordinate is exactly 0.0. That includes a real
            // position on the equator or the prime meridian.
            return@mapNotNull if (lng != 0.0 && lat != 0.0) {
                GPSTrigger().apply {
                    // GPSPosition takes longitude first, then latitude.
                    this.position = GPSPosition(lng, lat)
                    this.innerRadius = stopInner
                    this.outerRadius = stopOuter
                    this.keycode = keycode
                    this.stop = stop
                }
            } else {
                null
            }
        }
    }
}

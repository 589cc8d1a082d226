package com.aldenor.orpheodroidui.scenarios

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.OrpheoApplication

/**
 * What the visitor did in each tour: whether it was started, the stops visited and the score.
 */
object ScenarioManager {

    @JvmStatic
    fun isTourStarted(context: Context, tourId: String?): Boolean = prefs(context).getBoolean(key(tourId, "started"), false)

    @JvmStatic
    fun startTour(context: Context, tour: Tour) = prefs(context).edit().putBoolean(key(tour.id, "started"), true).apply()

    @JvmStatic
    fun visitStop(context: Context, tour: Tour, stop: Stop) {
        prefs(context).edit().putStringSet(key(tour.id, "visited"), getVisitedStops(context, tour) + stop.id).apply()
    }

    @JvmStatic
    fun getVisitedStops(context: Context, tour: Tour): Set<String> = prefs(context).getStringSet(key(tour.id, "visited"), null).orEmpty().toSet()

    @JvmStatic
    fun addToScore(context: Context, tour: Tour, points: Int) {
        prefs(context).edit().putInt(key(tour.id, "score"), getScore(context, tour) + points).apply()
    }

    @JvmStatic
    fun getScore(context: Context, tour: Tour): Int = prefs(context).getInt(key(tour.id, "score"), 0)

    /** Forgets all that the visitor did in the tour. */
    @JvmStatic
    fun restart(context: Context, tour: Tour) {
        prefs(context).edit().remove(key(tour.id, "started")).remove(key(tour.id, "visited")).remove(key(tour.id, "score")).apply()
    }

    /** True when a stop of the tour chains to another. */
    @JvmStatic
    fun hasChaining(tour: Tour?): Boolean = tour?.stops.orEmpty().any {
        TourMLManager.getInstance().getProperty(it, listOf("chaining_next", "chaining_previous")) != null
    }

    /**
     * Colors the chaining button of the stop as the theme says, with the next icon at its end and
     * the previous one at its start.
     */
    @JvmStatic
    fun styleChainingButton(context: Context, tour: Tour?, stop: Stop?, button: TextView, nextIcon: Drawable?, previousIcon: Drawable?) {
        val color = ThemeManager.getInstance().getColor("theme_chaining_banner_txt_color", Color.BLACK)
        button.setTextColor(color)
        nextIcon?.mutate()?.setTint(color)
        previousIcon?.mutate()?.setTint(color)
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(previousIcon, null, nextIcon, null)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(OrpheoApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE)

    private fun key(tourId: String?, name: String) = "scenario_${tourId}_$name"
}

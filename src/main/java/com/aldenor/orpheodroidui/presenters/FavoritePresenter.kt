package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.OrpheoApplication
import com.aldenor.orpheodroidui.R
import java.lang.ref.WeakReference

/**
 * Presenter used to manage the stops added to favorites.
 */
class FavoritePresenter(context: Context) {
    /**
     * Holds the application context weakly; once it is collected, saving, loading and analytics
     * silently do nothing.
     */
    private val weakContext = WeakReference(context.applicationContext)
    /**
     * Map from tour id to the ids of its favorite stops, loaded once here and kept in memory.
     */
    private var favorites: MutableMap<String, MutableList<String>> = loadFavorites()

    /**
     * Check whether the given stop has been added to favorites.
     * @param stop
     * @return True if the stop has been added to favorites.
     */
    fun isStopAlreadyInFavorites(stop: Stop): Boolean {
        // Searches every tour, so a stop id favorited under any tour counts as a favorite here.
        return favorites.values.any { it.contains(stop.id) }
    }

    /**
     * Add a stop to favorites.
     * @param tour
     * @param stop
     */
    fun addStopToFavorites(tour: Tour, stop: Stop) {
        val context = weakContext.get() ?: return

        val stopId = stop.id ?: return
        // Tours without an id share the empty-string key.
        val tourId: String = tour.id ?: ""
        val stopIds = favorites[tourId] ?: mutableListOf()
        // No duplicate check: adding the same stop twice stores its id twice, and one removal then
        // leaves the other.
        stopIds.add(stopId)
        favorites[tourId] = stopIds

        saveFavorites()

        // Firebase analytics
        val bundle = Bundle()
        bundle.putString(context.resources.getString(R.string.analytics_parameter_tour_locale), tour.lang)
        bundle.putString(context.resources.getString(R.string.analytics_parameter_poi_title), stop.gATitle)
        FirebaseAnalytics.getInstance(context).logEvent(context.resources.getString(R.string.analytics_event_add_poi_to_favorites), bundle)
    }

    /**
     * Remove a stop from favorites.
     * @param tour
     * @param stop
     */
    fun removeStopFromFavorites(tour: Tour, stop: Stop) {
        val stopId = stop.id ?: return
        // When the context is gone this returns before touching the map, so nothing is removed in
        // memory either.
        val context = weakContext.get() ?: return

        val tourId: String = tour.id ?: ""

        val stopIds = favorites[tourId]
        if (stopIds != null) {
            stopIds.remove(stopId)
            // Empty tour entries are dropped so the saved JSON holds only tours with favorites.
            if (stopIds.isEmpty())
                favorites.remove(tourId)
            else
                favorites[tourId] = stopIds
        }

        saveFavorites()

        // Firebase analytics
        val bundle = Bundle()
        bundle.putString(context.resources.getString(R.string.analytics_parameter_tour_locale), tour.lang)
        bundle.putString(context.resources.getString(R.string.analytics_parameter_poi_title), stop.gATitle)
        FirebaseAnalytics.getInstance(context).logEvent(context.resources.getString(R.string.analytics_event_remove_poi_from_favorites), bundle)
    }

    /**
     * Return the favorites.
     * @param update True to reload them from the shared preferences file
     * @return The favorites
     */
    fun getFavorites(update: Boolean = false): MutableMap<String, MutableList<String>> {
        // Reloading replaces the map; references returned earlier keep the old contents.
        if (update)
            favorites = loadFavorites()
        return favorites
    }

    /**
     * Save favorites in the shared preferences file.
     */
    private fun saveFavorites() {
        val context = weakContext.get() ?: return
        val prefs = context.getSharedPreferences(OrpheoApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE)

        val editor = prefs.edit()
        editor.putString(prefsFavoritesKey, Gson().toJson(favorites))
        // apply writes asynchronously, so a save may not reach disk immediately.
        editor.apply()
    }

    /**
     * Load favorites from the shared preferences file.
     */
    private fun loadFavorites(): MutableMap<String, MutableList<String>> {
        val context = weakContext.get() ?: return mutableMapOf()
        val prefs = context.getSharedPreferences(OrpheoApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE)

        val json = prefs?.getString(prefsFavoritesKey, null) ?: return mutableMapOf()
        val type = object : TypeToken<MutableMap<String, MutableList<String>>>() {}.type

        return try {
            // Stored JSON "null" yields null from Gson; that and malformed JSON both fall back to
            // an empty map.
            Gson().fromJson(json, type) ?: mutableMapOf()
        } catch (e: JsonSyntaxException) {
            mutableMapOf()
        }
    }

    companion object {
        // Key used in shared preferences for saving and retrieving favorites
        private const val prefsFavoritesKey = "favorites"
    }
}

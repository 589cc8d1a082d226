/*
 * Drives the favourites screen on the sample tour. Stars are toggled with the favourite button of
 * stop screens, and the FavoritesActivity list is read through its adapter. The cases check the
 * order and fields of the items, removal after a resume, that opening a favourite switches the
 * current tour and restores it once the stop closes, and that missing or malformed stored
 * favourites give an empty list.
 */
package com.aldenor.orpheodroidui

import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.aldenor.orpheodroidui.favorites.FavoritesActivity
import com.aldenor.orpheodroidui.favorites.FavoritesItem
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class FavoritesTest : AppTest() {
    /**
     * Each toggle opens a new stop screen, so stars are set and cleared by separate activity
     * instances that share the stored favourites.
     */
    private fun toggleFavorite(stopId: String) = openStop(stopId).findViewById<View>(R.id.action_bar_favorite).performClick()

    private fun list(favorites: FavoritesActivity) = favorites.findViewById<ListView>(R.id.favorites_list)

    /**
     * Items are read from the adapter, not from list rows, so the count does not depend on how
     * many rows the ListView has laid out.
     */
    private fun items(favorites: FavoritesActivity) = list(favorites).adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it) as FavoritesItem } }

    @Test
    fun favouriteStopsAreListedAndTakenOut() {
        loadTour()
        // The list stays open under its item: a star on each screen keeps both
        val (list, item) = listOf("rooms", "quiz-images").map { openStop(it) }
        item.findViewById<View>(R.id.action_bar_favorite).performClick()
        list.findViewById<View>(R.id.action_bar_favorite).performClick()
        val controller = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        val favorites = controller.get()
        // quiz-images was starred first, and its item comes first.
        assertEquals(listOf("The blue painting", "The rooms"), items(favorites).map { it.title })
        val first = list(favorites).adapter.getView(0, null, list(favorites))
        assertEquals("A. Painter", first.findViewById<TextView>(R.id.favorites_item_author).text.toString())
        assertEquals("1890", first.findViewById<TextView>(R.id.favorites_item_date).text.toString())
        assertEquals("sample/images/blue.png", items(favorites)[0].img)
        toggleFavorite("quiz-images")
        // The pause/resume cycle should reload the list, after which only the item that is still
        // starred remains.
        controller.pause().resume()
        assertEquals(listOf("The rooms"), items(favorites).map { it.title })
    }

    @Test
    fun aFavouriteOpensItsStopAndTheCurrentTourComesBack() {
        loadTour()
        toggleFavorite("quiz-images")
        // Loading visit-fr makes another tour current, so opening the favourite must switch tours.
        val other = loadTour("visit-fr")
        val favorites = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        list(favorites).performItemClick(list(favorites).adapter.getView(0, null, list(favorites)), 0, 0)
        val opened = nextStarted(favorites)!!
        assertEquals("quiz-images", opened.getStringExtra(StopFactory.ARG_STOP_ID))
        // When the stop intent is started, the favourite's tour is already current, and the intent
        // carries EXTRA_RESTORE_TOUR_ID, which names the tour to bring back.
        assertEquals("visit-en", tml.currentTour.id)
        val stop = Robolectric.buildActivity(StopActivity::class.java, opened).setup()
        stop.get().finish()
        // Once the stop screen has finished and been destroyed, the earlier tour is current again.
        stop.pause().stop().destroy()
        assertEquals(other.id, tml.currentTour.id)
        assertTrue(opened.hasExtra(NavigationViewActivity.EXTRA_RESTORE_TOUR_ID))
    }

    @Test
    fun noOrMalformedFavouritesListNothing() {
        loadTour()
        assertEquals(0, list(Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()).adapter.count)
        // "{visit-en:" is truncated JSON stored under the "favorites" key; commit() writes
        // synchronously, so the next screen reads it.
        app.getSharedPreferences(OrpheoApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit().putString("favorites", "{visit-en:").commit()
        assertEquals(0, list(Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()).adapter.count)
    }
}

/*
 * Shows the user's favorite stops grouped by tour and opens a stop when its row is tapped. On each
 * resume it asks FavoritePresenter for a map from tour id to stop ids, resolves each id to a tour
 * reference in the current application, and loads the tours through DataFilesPersistence. The
 * loaded tours are then turned into FavoritesItem rows. favoritesItems keeps the same list the
 * adapter shows, so a tapped position can be mapped back to its tour and stop. onResume relies on
 * the presenter and adapter that initActivity creates.
 */
package com.aldenor.orpheodroidui.favorites

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.presenters.FavoritePresenter
import com.aldenor.orpheodroidui.stop.StopFactory

class FavoritesActivity : NavigationViewActivity() {

    lateinit var favoriteAdapter: FavoritesAdapter
    lateinit private var favoritePresenter: FavoritePresenter
    private var dataPersistence: DataFilesPersistence = DataFilesPersistence(null)
    /**
     * Read by position in onItemClicked; it stays empty until the first load callback runs.
     */
    var favoritesItems: List<FavoritesItem> = emptyList()

    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        setContentView(R.layout.favorites)

        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        actionBar.displayHome(false)
        actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this@FavoritesActivity, "title_favorites"))

        favoritePresenter = FavoritePresenter(this)
        favoriteAdapter = FavoritesAdapter(this)
        val favorites_list = findViewById<ListView>(R.id.favorites_list)
        favorites_list.adapter = favoriteAdapter
        favorites_list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClicked(parent, view, position, id) }
    }

    override fun onResume() {
        super.onResume()

        // Reloaded on every resume so that favorites changed on other screens show up here.
        updateFavoriteItems()

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, resources.getString(R.string.analytics_screen_favorites))
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, javaClass.simpleName)
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun updateFavoriteItems() {
        // Keys are tour ids and each value is the list of favorite stop ids for that tour.
        val favorites = favoritePresenter.getFavorites(true)
        // With no current application nothing is loaded, and the list keeps whatever it showed
        // before.
        val app = TourMLManager.getInstance().currentApplication ?: return
        val tours = favorites.keys.map { TourMLManager.getInstance().getTourRef(app, it) }
        // The adapter is refilled only inside this callback, once the tours have been loaded.
        dataPersistence.getTours(tours, object : PersistenceHandler<Any>() {
            override fun onSuccessLoadTours(tours: List<Tour>?) {
                val favoritesItems_ = arrayListOf<FavoritesItem>()
                // Rows follow the key order of the favorites map, not the order of the loaded
                // tours; a favorite tour that failed to load adds no rows.
                favorites.keys.forEach { tour ->
                    val tourLoaded = tours?.find { tour == it.id } ?: return@forEach
                    favoritesItems_.addAll(getFavoriteItems(tourLoaded, favorites[tour]!!))
                }
                // The field is assigned before the adapter is refilled, so click positions match
                // the rows on screen.
                favoritesItems = favoritesItems_

                // Notify adapter
                favoriteAdapter.clear()
                favoriteAdapter.addAll(favoritesItems)
                favoriteAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun onItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val favoriteItem = favoritesItems[position]
        // Stays empty when no tour is current.
        var tourRestoreId = ""
        TourMLManager.getInstance().currentTour?.id?.let { tourRestoreId = it }

        // The restore id is read before this call, since afterwards currentTour would be the
        // favorite's tour.
        TourMLManager.getInstance().setCurrentTour(favoriteItem.tour, this@FavoritesActivity)
        val intent = StopFactory.stopActivityIntent(this@FavoritesActivity, favoriteItem.stop)
        intent.putExtra("NavigationViewActivity.EXTRA_RESTORE_TOUR_ID", tourRestoreId)
        startActivity(intent)

        AnalyticsManager.sendSelectPoi(this, favoriteItem.tour, favoriteItem.stop, resources.getString(R.string.analytics_screen_list))
    }

    /**
     * Stop ids with no matching stop are dropped by filterNotNull, so stops ["a","b"] where "b" is
     * not found gives one item. A missing title, author or date becomes an empty string, and the
     * image is the first source URI of the asset found, or null.
     */
    internal fun getFavoriteItems(tour: Tour, stops: List<String>): List<FavoritesItem> {
        return stops
                .map { stopId ->
                    TourMLManager.getInstance().getStopById(tour, stopId)?.let { stop ->
                        val img = TourMLManager.getInstance().getAsset(tour, stop, listOf("poi_thumbnail", "list_item_image"))?.sourceList?.firstOrNull()?.uri
                        FavoritesItem(tour, stop, stop.title ?: "", TourMLManager.getInstance().getProperty(stop, "cartel_author")
                                ?: "", TourMLManager.getInstance().getProperty(stop, "cartel_date")
                                ?: "", img)
                    }
                }
                .filterNotNull()
    }
}

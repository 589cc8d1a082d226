package com.aldenor.orpheodroidui.presenters

import android.app.Activity
import android.content.Intent
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.extended.Block
import com.aldenor.orpheodroidui.OrpheoApplication
import com.aldenor.orpheodroidui.favorites.FavoritesActivity
import com.aldenor.orpheodroidui.tours.details.BaseTourActivity
import com.aldenor.orpheodroidui.tours.details.TourActivity
import java.util.Locale

/**
 * Opens what a home block's action names.
 */
class BlockPresenter {

    fun clickBlock(activity: Activity, block: Block) {
        val tml = TourMLManager.getInstance()
        when (tml.getProperty(block, "action")?.uppercase()) {
            // The first of its tours, in the current language, that the home lists.
            "TOURS" -> {
                val language = (activity.application as OrpheoApplication).getLanguage()?.lang ?: Locale.getDefault().language
                val tourRef = tml.getProperties<String>(block, "tour_ref")
                        .mapNotNull { tml.getTourRef(tml.currentApplication, "$it-$language") }
                        .firstOrNull { tml.isTourVisible(it) && !tml.isProperty(it, "tour_hide_from_default_list") } ?: return
                activity.startActivity(Intent(activity, TourActivity::class.java).putExtra(BaseTourActivity.EXTRA_TOUR_REF_ID, tourRef.id))
            }
            "FAVORITES" -> activity.startActivity(Intent(activity, FavoritesActivity::class.java))
        }
    }
}

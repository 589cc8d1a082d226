/*
 * Sets up the stop list with a vertical linear layout, a ListAdapter built over the inherited
 * dataPersistence, and item spacing read from the theme in dp, falling back to a dimension
 * resource when the theme has none. After the base view setup, a per-stop TourML property can
 * stretch the list to full height.
 */
package com.aldenor.orpheodroidui.stop.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.list.base.BaseStopListFragment
import com.aldenor.orpheodroidutils.ImageFactory

/**
 * Fragment showing a list of stops.
 */
class StopListFragment : BaseStopListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Possible list vertical centering :
        // - center
        // - top
        val centering = TourMLManager.getInstance().getProperty(mStop, "list_vertical_centering") ?: "center"
        // Any value other than "top" in any letter case leaves the list at its inflated height.
        // That includes a missing property, which defaults to "center".
        if (centering.equals("top", ignoreCase = true)) {
            // The height is changed in place on the existing layoutParams, so requestLayout is
            // needed for the new height to take effect.
            listView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            listView.requestLayout()
        }
    }

    override fun buildMarginItemDecoration(): RecyclerView.ItemDecoration {
        // The theme spacing is in dp and converted to pixels. toInt truncates, so 3.6 px becomes
        // 3.
        val margin = ThemeManager.getInstance().getProperty<Int>("theme_list_item_spacing")?.let {
            ImageFactory.convertDpToPixel(context, it).toInt()
        }
        return ListItemMarginDecoration(margin ?: resources.getDimensionPixelSize(R.dimen.list_item_divider_height))
    }

    override fun buildAdapter() = ListAdapter(context, dataPersistence)

    override fun buildLayoutManager() = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

}

/*
 * Adds the margin below every list item except the last, so gaps appear only between items.
 */
package com.aldenor.orpheodroidui.stop.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the margin between the items of a list.
 */
class ListItemMarginDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view whose adapter position is -1, no longer in the adapter, also gets 0.
        outRect.bottom = if (position in 0 until state.itemCount - 1) margin else 0
    }
}

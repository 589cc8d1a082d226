/*
 * Spreads the margin across grid columns and adds it below every row except the last.
 */
package com.aldenor.orpheodroidui.stop.list.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the margin between the rows and between the columns of a grid.
 */
class GridItemMarginDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // With margin 30 and 3 spans, columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0,
        // so every gap between columns is 30.
        outRect.left = margin * column / spanCount
        outRect.right = margin - margin * (column + 1) / spanCount
        val lastRow = (state.itemCount - 1) / spanCount
        outRect.bottom = if (position / spanCount < lastRow) margin else 0
    }
}

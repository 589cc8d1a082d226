package com.aldenor.orpheodroidui.stop.list.grid

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid whose items are sized to fill it, so it never scrolls.
 */
class CustomGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    /**
     * The grid never scrolls vertically, whatever its content's height.
     */
    override fun canScrollVertically() = false
}

/*
 * The pressed entry comes first because a ColorStateList takes the first matching entry and the
 * empty set matches every state. Pressed blends 20% toward black.
 */
package com.aldenor.orpheodroidutils

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.graphics.ColorUtils

object ResourceUtils {
    /**
     * The color, darker while pressed.
     */
    @JvmStatic
    fun getSelectableColorStateList(color: Int) = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(ColorUtils.blendARGB(color, Color.BLACK, 0.2f), color))
}

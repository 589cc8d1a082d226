package com.aldenor.orpheodroidui

import android.content.res.Resources
import android.util.TypedValue

/**
 * The app's text sizes, from the largest title to captions.
 */
enum class FontSize(private val sp: Float) {
    /**
     * At a density of 2 and the default font scale, 24sp gives 48 pixels.
     */
    H5(24f),
    H6(20f),
    subtitle1(16f),
    body1(16f),
    body2(14f),
    caption(12f);

    /** The size in pixels. */
    val size: Float
        get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}

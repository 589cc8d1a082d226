/*
 * A text view sized by the app's FontSize scale.
 */
package com.aldenor.orpheodroidui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

open class OrpheoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setTextSize(fontSize: FontSize) {
        // The size is already in pixels, so the unit is PX, which keeps it from being scaled
        // twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.size)
    }
}

package com.aldenor.orpheodroidutils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

/**
 * A scroll view that also hands its touches to another view, such as a pager lying under it.
 */
class DispatchScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var viewToDispatchTouchEvent: View? = null

    fun setViewToDispatchTouchEvent(view: View?) {
        viewToDispatchTouchEvent = view
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        viewToDispatchTouchEvent?.let {
            // The other view gets its own copy, recycled afterwards, so the scroll view still
            // handles the event as it came.
            val copy = MotionEvent.obtain(ev)
            it.dispatchTouchEvent(copy)
            copy.recycle()
        }
        // The scroll view handles the touch whatever the other view did with it.
        return super.dispatchTouchEvent(ev)
    }
}

/*
 * Inflates five view-binding classes with the app theme and uses reflection to check that every
 * public field of each binding holds a view, so a layout that loses a view named in its binding
 * fails here.
 */
package com.aldenor.orpheodroidui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.aldenor.orpheodroidui.databinding.ActivityDebugBinding
import com.aldenor.orpheodroidui.databinding.ActivityMatchingBinding
import com.aldenor.orpheodroidui.databinding.ActivityTourBinding
import com.aldenor.orpheodroidui.databinding.DialogTourDownloadBinding
import com.aldenor.orpheodroidui.databinding.HomeBlockBinding
import org.junit.Assert.assertNotNull
import org.junit.Test

class BindingsTest : AppTest() {
    @Test
    fun eachLayoutHoldsTheViewsOfItsBinding() {
        // The inflater's context is wrapped in R.style.AppTheme so that theme attributes used by
        // the layouts resolve as they do in the app.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))
        // Class.fields lists only public fields, which here are the binding's view references; the
        // field name is the assertion message, so a failure names the missing view.
        listOf(ActivityDebugBinding.inflate(inflater), ActivityMatchingBinding.inflate(inflater), ActivityTourBinding.inflate(inflater),
                DialogTourDownloadBinding.inflate(inflater), HomeBlockBinding.inflate(inflater)).forEach { binding ->
            binding.javaClass.fields.forEach { assertNotNull(it.name, it.get(binding)) }
        }
    }
}

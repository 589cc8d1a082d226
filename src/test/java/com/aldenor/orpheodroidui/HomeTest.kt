package com.aldenor.orpheodroidui

import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun launcherDownloadsTheApplicationAndShowsItsBlocks() {
        val home = launchHome()
        val layout = home.findViewById<LinearLayout>(R.id.home_layout)
        assertEquals(2, layout.childCount)
    }
}

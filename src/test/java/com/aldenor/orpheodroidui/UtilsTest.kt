/*
 * Checks the CSS that HTMLUtils.embedHTML wraps around a fragment, in light and night mode. Also
 * checks the unit NumberUtils.bytesToString picks for a byte count and the label it gives that
 * unit.
 */
package com.aldenor.orpheodroidui

import android.graphics.Color
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.utils.HTMLUtils
import com.aldenor.orpheodroidui.utils.NumberUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class UtilsTest : AppTest() {
    @Test
    fun embeddedHtmlCarriesItsSizeMarginAndColours() {
        // Size 20 and margin 7 come out as "20.0px" and "7.0px", and Color.RED as "#FF0000".
        val given = HTMLUtils.embedHTML(app, "<p>Body</p>", 20, 7, Color.RED)
        assertTrue(given, given.contains("font-size:20.0px") && given.contains("margin:7.0px") && given.contains("color:#FF0000") && given.contains("<p>Body</p>"))
        // body1 is 16sp and webviewPadding 16dp, at a density of 1 here.
        val defaults = HTMLUtils.embedHTML(app, "x")
        assertTrue(defaults, defaults.contains("font-size:16.0px") && defaults.contains("margin:16.0px") && defaults.contains("color:#000000"))
        // In night mode the text turns white, and the darkBackground argument becomes the page
        // background.
        RuntimeEnvironment.setQualifiers("+night")
        val dark = HTMLUtils.embedHTML(app, "x", darkBackground = Color.BLUE)
        assertTrue(dark, dark.contains("color:#FFFFFF") && dark.contains("background-color:#0000FF"))
    }

    @Test
    fun bytesAreWrittenInTheLargestUnitBelowThem() {
        // 1048575 is one byte under 1024*1024. 1048575/1024 = 1023.99 is shown as 1023, so the
        // value is rounded down.
        assertEquals("1023 KB", NumberUtils.bytesToString(1048575, app))
        assertEquals("1 MB", NumberUtils.bytesToString(1048576, app))
        assertEquals("1023 MB", NumberUtils.bytesToString(1073741823, app))
        assertEquals("2 GB", NumberUtils.bytesToString(2147483648, app))
        // The new application is French, with "Mo" as its translation of unit_file_mb, so the unit
        // label follows the current application's translations.
        tml.currentApplication = Gson().fromJson("{\"applicationMetadata\":{\"languages\":[{\"lang\":\"fr\"}],\"translations\":{\"fr\":{\"unit_file_mb\":\"Mo\"}}}}", Application::class.java)
        assertEquals("3 Mo", NumberUtils.bytesToString(3 * 1048576L, app))
    }
}

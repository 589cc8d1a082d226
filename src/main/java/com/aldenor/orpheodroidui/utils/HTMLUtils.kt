/*
 * Wraps an HTML fragment into a full HTML document through StringFormat.embedHTMLString, filling
 * in any options the caller leaves out. Text size, margin and text color fall back to the app's
 * body font size, a dimension resource and a theme color, while the dark-mode colors default to
 * black and white.
 */
package com.aldenor.orpheodroidui.utils

import android.content.Context
import android.graphics.Color
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidutils.StringFormat

object HTMLUtils {
    /**
     * Embed an HTML body in an HTML document,
     * using the given font size, margin and colors.
     */
    @JvmStatic
    @JvmOverloads
    fun embedHTML(
        context: Context,
        body: String,
        textSizePx: Int? = null,
        marginPx: Int? = null,
        defaultTextColor: Int? = null,
        darkBackground: Int = Color.BLACK,
        darkTextColor: Int = Color.WHITE
    ): String {
        // The margin comes from the explicit value first, then the webviewPadding dimension, and
        // is 0 only when the context has no resources.
        val margin = marginPx ?: context.resources?.getDimensionPixelSize(R.dimen.webviewPadding)
        ?: 0

        // The default text size is the body1 size cut to an integer. The default text color is the
        // theme entry "theme_default_html_txt_color", or black if the theme lacks it.
        return StringFormat.embedHTMLString(
            body,
            textSizePx ?: FontSize.body1.size.toInt(),
            margin,
            context,
            defaultTextColor
                ?: ThemeManager.getInstance()
                .getColor("theme_default_html_txt_color", Color.BLACK),
            darkBackground,
            darkTextColor
        )
    }
}

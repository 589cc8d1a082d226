package com.aldenor.orpheodroidutils

import android.content.Context
import android.content.res.Configuration

object StringFormat {
    /**
     * For example "45 min", "2 h" or "1 h 30 min".
     */
    @JvmStatic
    fun getDurationString(minutes: Int, minLabel: String?, hourLabel: String?): String {
        // E.g. 90 minutes gives "1 h 30 min"; 0 minutes gives "0 min".
        val hours = minutes / 60
        val rest = minutes % 60
        return when {
            hours == 0 -> "$rest $minLabel"
            rest == 0 -> "$hours $hourLabel"
            else -> "$hours $hourLabel $rest $minLabel"
        }
    }

    /**
     * A whole HTML document around the body, with that text size and margin (in device pixels)
     * and text color; in night mode the page is dark, in the dark colors.
     */
    @JvmStatic
    fun embedHTMLString(body: String, textSizePx: Int, marginPx: Int, context: Context, textColor: Int,
                        darkBackground: Int, darkTextColor: Int): String {
        val resources = context.resources
        val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // A page's CSS pixels are density-independent.
        val density = resources.displayMetrics.density
        val colors = if (night) "color:${css(darkTextColor)};background-color:${css(darkBackground)}" else "color:${css(textColor)}"
        // E.g. 48 device pixels at density 3.0 become 16 CSS px.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>" +
                "<style>body{margin:${marginPx / density}px;font-size:${textSizePx / density}px;$colors}</style>" +
                "</head><body>$body</body></html>"
    }

    /**
     * CSS gets #RRGGBB without alpha, e.g. 0x80FF0000 becomes #FF0000.
     */
    private fun css(color: Int) = String.format("#%06X", 0xFFFFFF and color)
}

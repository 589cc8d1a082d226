/*
 * Formats a byte count as a whole number with a translated KB, MB or GB unit, using binary
 * multiples.
 */
package com.aldenor.orpheodroidui.utils

import android.content.Context
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager

object NumberUtils {
    @JvmStatic
    fun bytesToString(bytes: Long, context: Context): String {
        // These are 2^30, 2^20 and 2^10 bytes.
        val gbInByte : Long = 1073741824
        val mbInByte: Long = 1048576
        val kbInByte: Long = 1024
        // Integer division drops the fraction. For example, 1,572,864 bytes gives 1 MB rather than
        // 1.5, and anything under 1024 bytes, including negative counts, shows as 0 KB.
        val (value, unit) = when {
            bytes < mbInByte -> Pair(
                bytes / kbInByte,
                TranslationManager.getInstance().getTranslationForDefaultLocale(context, "unit_file_kb")
            )
            bytes < gbInByte -> Pair(
                bytes / mbInByte,
                TranslationManager.getInstance().getTranslationForDefaultLocale(context, "unit_file_mb")
            )
            else -> Pair(
                bytes / gbInByte,
                TranslationManager.getInstance().getTranslationForDefaultLocale(context, "unit_file_gb")
            )
        }

        return "$value $unit"
    }
}

/*
 * Converts between dp, pixels and sp using the context's display metrics, or the system's when the
 * context is null. It also decodes bitmaps from file paths.
 */
package com.aldenor.orpheodroidutils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageFactory {
    /**
     * With density 2, 16 dp gives 32 px.
     */
    fun convertDpToPixel(context: Context?, dp: Int): Float = dp * metrics(context).density

    fun convertPixelToSp(context: Context?, px: Float): Float = px / metrics(context).scaledDensity

    /**
     * The image of the file, or null when it can't be read.
     */
    fun createBitmapFromFilePath(context: Context?, path: String?): Bitmap? = path?.let { BitmapFactory.decodeFile(it) }

    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics
}

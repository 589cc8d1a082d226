package com.aldenor.orpheodroidcontroller.managers.theme

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager

/**
 * Reads the theme_* properties of the current application.
 */
class ThemeManager private constructor() {

    /**
     * Both are getters evaluated on each call, so a newly set current application is seen at once;
     * metadata is null until one is set.
     */
    private val tml get() = TourMLManager.getInstance()
    private val metadata get() = tml.currentApplication?.applicationMetadata

    fun getColor(name: String, defaultColor: Int): Int = tml.getColorProperty(metadata, name) ?: defaultColor

    /**
     * A color or a number, as an Int; null when the theme has no such value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getProperty(name: String): T? = tml.getIntProperty(metadata, name) as T?

    fun isProperty(name: String): Boolean = tml.isProperty(metadata, name)

    /**
     * The uri of the first source of the application's asset whose id the value names.
     */
    fun getAssetUri(name: String): String? {
        // The property holds an asset id, not a uri, and the asset's first source gives the uri.
        val assetId = tml.getProperty(metadata, name) ?: return null
        return tml.currentApplication?.assets?.find { it.id == assetId }?.sourceList?.firstOrNull()?.uri
    }

    companion object {
        private val instance = ThemeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

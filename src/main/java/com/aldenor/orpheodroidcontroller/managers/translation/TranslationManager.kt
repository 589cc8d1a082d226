package com.aldenor.orpheodroidcontroller.managers.translation

import android.content.Context
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.extended.Language
import java.util.Locale

/**
 * Gives the texts of the current application in its current language.
 */
class TranslationManager private constructor() {

    /**
     * The application's language that is the device's, else its first one.
     */
    fun getLanguage(): Language? {
        val languages = TourMLManager.getInstance().currentApplication?.applicationMetadata?.languages
        // Matches on the language code only, so a device set to fr_CA picks "fr". A null list
        // gives null.
        return languages?.find { it.lang == Locale.getDefault().language } ?: languages?.firstOrNull()
    }

    /**
     * The application's translation of the key, else the app's string resource of that name, else
     * null.
     */
    fun getTranslationForDefaultLocale(context: Context?, key: String): String? {
        val translations = TourMLManager.getInstance().currentApplication?.applicationMetadata?.translations
        // A missing language, translation map or key falls through to the string resources.
        translations?.get(getLanguage()?.lang)?.get(key)?.let { return it }
        val resources = context?.resources ?: return null
        // getIdentifier returns 0 for an unknown name, which ends in null.
        val id = resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) resources.getString(id) else null
    }

    /**
     * The same, as the caller's type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <K, V> getTranslationForDefaultLocale(context: Context?, key: K): V? =
            getTranslationForDefaultLocale(context, key.toString()) as V?

    companion object {
        private val instance = TranslationManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

package com.aldenor.orpheodroidui

import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.extended.Language
import java.io.File

class OrpheoApplication : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // Must be set before anything reads or writes data, because dataFolder is lateinit.
        DataFilesPersistence.dataFolder = File(filesDir, "data")
        // Only the first server in the list is used. An empty array leaves the server null, so
        // only absolute uris can be fetched.
        DownloadManager.getInstance().serverUri = resources.getStringArray(R.array.default_server_uris).firstOrNull()
    }

    /**
     * The application's language that is the device's, else its first one.
     */
    fun getLanguage(): Language? = TranslationManager.getInstance().getLanguage()

    companion object {
        const val SHARED_PREF_FILE = "orpheo"

        /** Shows the name of each text's font size in place of the text. */
        var isDebugFontEnabled = false
    }
}

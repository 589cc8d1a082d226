/*
 * Keeps the data as files under one folder, reading JSON with Gson and calling each handler before
 * the method returns. The application sits in application.json, each tour in tours/<id>.json, and
 * each source under sources/ at a path built from its uri, so a source counts as stored when that
 * file exists. The folder in the companion must be set before any call.
 */
package com.aldenor.orpheodroidcontroller.persistence.files

import android.content.Context
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Keeps everything as files under the data folder: the application file, a file per tour, and the
 * sources, each under a path made of its uri. The handlers are called on the calling thread.
 */
class DataFilesPersistence(@Suppress("UNUSED_PARAMETER") context: Context?) : IDataPersistence {

    override fun getApplication(handler: PersistenceHandler<Application>) {
        handler.onSuccess(read(File(dataFolder, "application.json"), Application::class.java))
    }

    override fun saveApplication(json: String) = write(File(dataFolder, "application.json"), json)

    override fun getTourById(id: String?, handler: PersistenceHandler<Tour>) {
        // A null id and a missing file both end in onError below.
        val tour = id?.let { read(tourFile(it), Tour::class.java) }
        if (tour != null) handler.onSuccess(tour) else handler.onError("Tour $id is not stored")
    }

    override fun getTours(tourRefs: List<TourRef?>, handler: PersistenceHandler<List<Tour>>) {
        // Null refs, refs without an id and tours not stored are skipped, so the list can be
        // shorter than tourRefs, or empty.
        val tours = tourRefs.mapNotNull { ref -> ref?.id?.let { read(tourFile(it), Tour::class.java) } }
        handler.onSuccess(tours)
        handler.onSuccessLoadTours(tours)
    }

    override fun saveTour(id: String, json: String) = write(tourFile(id), json)

    override fun getSourceByUri(uri: String?, handler: PersistenceHandler<SourceDB>) {
        val source = uri?.let { findSource(it) }
        // Both callbacks get the same value, which is null when the file does not exist.
        handler.onSuccess(source)
        handler.onSuccessLoadSource(source)
    }

    override fun getSourcesByUris(handler: PersistenceHandler<List<SourceDB>>, vararg uris: String) {
        val sources = uris.mapNotNull { findSource(it) }
        handler.onSuccess(sources)
        handler.onSuccessLoadSources(sources)
    }

    override fun saveSource(uri: String, data: InputStream): SourceDB {
        val file = sourceFile(uri)
        // The path can hold nested folders taken from the uri, so all of them are created.
        file.parentFile!!.mkdirs()
        // Written aside then renamed, so a source is never found half written.
        val part = File.createTempFile(file.name, ".part", file.parentFile)
        part.outputStream().use { data.copyTo(it) }
        if (!part.renameTo(file)) {
            part.delete()
            throw IOException("Cannot store $uri")
        }
        return SourceDB(uri, file)
    }

    private fun findSource(uri: String): SourceDB? = sourceFile(uri).takeIf { it.isFile }?.let { SourceDB(uri, it) }

    private fun sourceFile(uri: String) = File(dataFolder, "sources/" + uri.substringAfter("://").replace(':', '_'))

    private fun tourFile(id: String) = File(dataFolder, "tours/$id.json")

    /**
     * A missing file gives null, and a parse failure from Gson reaches the caller.
     */
    private fun <T> read(file: File, type: Class<T>): T? = if (file.isFile) Gson().fromJson(file.readText(), type) else null

    private fun write(file: File, json: String) {
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    companion object {
        /** The folder of all the data, set at start-up. */
        lateinit var dataFolder: File
    }
}

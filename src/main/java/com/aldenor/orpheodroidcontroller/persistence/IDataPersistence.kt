package com.aldenor.orpheodroidcontroller.persistence

import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import java.io.IOException
import java.io.InputStream

/**
 * Keeps the downloaded application, tours and sources.
 */
interface IDataPersistence {
    /** Gives the stored application, or null. */
    fun getApplication(handler: PersistenceHandler<Application>)

    /**
     * This is the JSON text of the application, which getApplication parses back.
     */
    fun saveApplication(json: String)

    /** Gives the stored tour, or an error when it is not stored. */
    fun getTourById(id: String?, handler: PersistenceHandler<Tour>)

    /** Gives the stored tours among those of the tour refs. */
    fun getTours(tourRefs: List<TourRef?>, handler: PersistenceHandler<List<Tour>>)

    /**
     * getTourById and getTours look a tour up by this same id.
     */
    fun saveTour(id: String, json: String)

    /** Gives the downloaded source of that uri, or null. */
    fun getSourceByUri(uri: String?, handler: PersistenceHandler<SourceDB>)

    /** Gives the downloaded sources among those of the uris. */
    fun getSourcesByUris(handler: PersistenceHandler<List<SourceDB>>, vararg uris: String)

    /** Stores the data of the source of that uri. */
    @Throws(IOException::class)
    fun saveSource(uri: String, data: InputStream): SourceDB
}

package com.aldenor.orpheodroidcontroller.persistence

import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Tour

/**
 * Receives what a persistence call loaded, on the calling thread: the result goes to onSuccess, or
 * the reason it could not be had to onError, and lists of tours and sources also go to their own
 * method. Override the ones wanted.
 */
abstract class PersistenceHandler<in T> {
    /**
     * Every method does nothing by default, so a result or error no handler overrides is silently
     * dropped.
     */
    open fun onSuccess(result: T?) {}

    open fun onError(message: String?) {}

    /**
     * Called in addition to onSuccess, so a handler overriding both sees the same list twice.
     */
    open fun onSuccessLoadTours(tours: List<Tour>?) {}

    open fun onSuccessLoadSource(source: SourceDB?) {}

    open fun onSuccessLoadSources(sources: List<SourceDB>) {}
}

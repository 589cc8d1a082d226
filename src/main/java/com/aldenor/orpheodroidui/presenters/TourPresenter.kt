package com.aldenor.orpheodroidui.presenters

import android.app.Activity
import android.content.Context
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.StopFactory
import java.io.IOException

class TourPresenter {

    interface ITourHandler {
        fun onDownloadTour(tour: Tour?)

        /** From 0 to 100. */
        fun onDownloadProgress(progress: Int)

        fun onDownloadFailed(message: String?)
    }

    /**
     * Downloads the tour file and all its assets, then stores the tour, telling the handler on the
     * calling thread.
     */
    fun fullDownloadTour(context: Context, dataPersistence: IDataPersistence?, tourRef: TourRef, handler: ITourHandler) {
        val persistence = dataPersistence ?: DataFilesPersistence(context)
        val tour = try {
            val (json, tour) = DownloadManager.getInstance().downloadWithAssets(tourRef.uri, Tour::class.java, persistence, handler::onDownloadProgress)
            persistence.saveTour(tourRef.id, json)
            tour
        } catch (e: IOException) {
            handler.onDownloadFailed(e.message)
            return
        }
        handler.onDownloadTour(tour)
    }

    /**
     * Makes the tour the current one, marks it started and opens its first stop; a restart first
     * clears what the visitor did in it.
     */
    fun startTourDirectly(activity: Activity, tour: Tour, restart: Boolean) {
        if (restart) ScenarioManager.restart(activity, tour)
        TourMLManager.getInstance().setCurrentTour(tour, activity)
        ScenarioManager.startTour(activity, tour)
        val firstStop = tour.stops?.firstOrNull() ?: return
        activity.startActivity(StopFactory.stopActivityIntent(activity, firstStop))
    }
}

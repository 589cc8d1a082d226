package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.os.Bundle
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.scenarios.ScenarioManager

/**
 * The program's stop strategy: each stop shown is recorded as visited.
 */
class BaseStopStrategy : IBaseStopStrategy {
    private var activity: Activity? = null

    override fun initActivity(activity: Activity, stopFragment: StopFragment?, application: Application, savedInstanceState: Bundle?) {
        this.activity = activity
    }

    override fun onResume() {
        val tml = TourMLManager.getInstance()
        val tour = tml.currentTour ?: return
        val stop = tml.currentStop ?: return
        activity?.let { ScenarioManager.visitStop(it, tour, stop) }
    }
}

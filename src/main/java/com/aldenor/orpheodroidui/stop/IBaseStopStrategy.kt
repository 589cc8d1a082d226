package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.os.Bundle
import com.aldenor.orpheodroidmodel.tourml.extended.Application

/**
 * What the program does on every stop screen, beside the stop's own content. R.string.
 * class_base_stop_strategy names the class, which StopActivity makes and calls along its life.
 */
interface IBaseStopStrategy {
    fun onCreate(savedInstanceState: Bundle?) {}

    fun initActivity(activity: Activity, stopFragment: StopFragment?, application: Application, savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onBackPressed() {}
}

package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.stop.html.StopHtmlFragment
import com.aldenor.orpheodroidui.stop.list.StopListFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzAnswerFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzImagesFragment
import com.aldenor.orpheodroidui.stop.quizz.text.StopQuizzTextsFragment
import com.aldenor.orpheodroidui.stop.survey.StopSurveyFragment

/**
 * Makes the screen of a stop; its type is the one asked for, else the stop's view.
 */
object StopFactory {
    const val ARG_STOP_ID = "ARG_STOP_ID"

    @JvmStatic
    @JvmOverloads
    fun stopActivityIntent(context: Context, stop: Stop, type: String? = null): Intent =
            Intent(context, StopActivity::class.java)
                    .putExtra(ARG_STOP_ID, stop.id)
                    .putExtra(StopActivity.EXTRA_STOP_TYPE, type)

    /**
     * The fragment of the type, with the stop in its arguments; null for an unknown type.
     */
    @JvmStatic
    fun stopFragment(activity: Activity, stop: Stop, type: String?): StopFragment? {
        val fragment = when (type ?: stop.view) {
            "Poi HTML" -> StopHtmlFragment()
            "Poi List" -> StopListFragment()
            "Poi Quizz Images" -> StopQuizzImagesFragment()
            "Poi Quizz Texts" -> StopQuizzTextsFragment()
            "Poi Survey" -> StopSurveyFragment()
            "StopQuizzAnswerFragment" -> StopQuizzAnswerFragment()
            else -> return null
        }
        fragment.arguments = Bundle().apply { putString(ARG_STOP_ID, stop.id) }
        return fragment
    }
}

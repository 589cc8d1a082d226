package com.aldenor.orpheodroidui.managers

import android.content.Context
import android.os.Bundle
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsManager {
    fun sendSelectPoi(context: Context, tour: Tour, stop: Stop, screenName: String) {
        send(context, R.string.analytics_event_select_poi, tour, stop, R.string.analytics_parameter_screen_name, screenName)
    }

    fun sendSelectAudioDescription(context: Context, tour: Tour, stop: Stop) {
        send(context, R.string.analytics_event_select_audio_description, tour, stop)
    }

    fun sendSurveyAnswer(context: Context, tour: Tour, stop: Stop, answer: String) {
        send(context, R.string.analytics_event_survey_answer, tour, stop, R.string.analytics_parameter_survey_answer, answer)
    }

    private fun send(context: Context, event: Int, tour: Tour, stop: Stop, parameter: Int? = null, value: String? = null) {
        val bundle = Bundle()
        bundle.putString(context.getString(R.string.analytics_parameter_tour_locale), tour.lang)
        bundle.putString(context.getString(R.string.analytics_parameter_poi_title), stop.gATitle)
        parameter?.let { bundle.putString(context.getString(it), value) }
        FirebaseAnalytics.getInstance(context).logEvent(context.getString(event), bundle)
    }
}

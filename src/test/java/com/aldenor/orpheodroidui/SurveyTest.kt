/*
 * Robolectric tests of the survey stop. Each test calls loadTour, may change a stop property, then
 * opens the "survey" stop and clicks send. On success, assertSent reads the sent answer from the
 * analytics log and checks that the "end" stop started next and the survey is finishing. The log
 * is used because the FirebaseAnalytics stub writes each event to Logcat as its name followed by
 * key=value pairs.
 */
package com.aldenor.orpheodroidui

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class SurveyTest : AppTest() {
    private fun send(survey: StopActivity) = survey.findViewById<View>(R.id.stop_survey_btn_send).performClick()

    /** Sends, then checks the answer sent and the stop opened next. */
    private fun assertSent(survey: StopActivity, answer: String) {
        send(survey)
        // Matches the stub's "name key=value" line, so the answer must appear as answer=<value>
        // inside a survey_answer event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("survey_answer") && it.msg.contains("answer=$answer") })
        assertEquals("end", nextStarted(survey)!!.getStringExtra(StopFactory.ARG_STOP_ID))
        assertTrue(survey.isFinishing)
    }

    @Test
    fun theChosenAnswerIsSentAndTheNextStopOpens() {
        loadTour()
        val survey = openStop("survey")
        assertEquals("Did you enjoy the visit?", survey.findViewById<TextView>(R.id.stop_survey_txt_question).text.toString())
        val answers = survey.findViewById<RadioGroup>(R.id.stop_survey_answers)
        assertEquals(3, answers.childCount)
        assertEquals(View.GONE, survey.findViewById<View>(R.id.stop_survey_rating_bar).visibility)
        (answers.getChildAt(1) as RadioButton).isChecked = true
        // The second button (index 1) is sent as "2.0", so answers are numbered from 1 and sent as
        // decimals.
        assertSent(survey, "2.0")
    }

    @Test
    fun withoutAnAnswerTheSurveyStays() {
        loadTour()
        val survey = openStop("survey")
        send(survey)
        assertEquals("Please choose an answer", ShadowToast.getTextOfLatestToast())
        assertFalse(survey.isFinishing)
    }

    @Test
    fun withoutAnswersTheRatingIsSent() {
        loadTour()
        (1..3).forEach { setProperty("survey", "survey_answer_$it", null) }
        val survey = openStop("survey")
        val rating = survey.findViewById<RatingBar>(R.id.stop_survey_rating_bar)
        assertEquals(View.VISIBLE, rating.visibility)
        rating.rating = 4f
        assertSent(survey, "4.0")
    }

    @Test
    fun aStopWithoutKeycodeShowsAnErrorThatCloses() {
        loadTour()
        setProperty("survey", "keycode", null)
        val survey = openStop("survey")
        // A missing keycode is reported in an AlertDialog, and its OK button must finish the stop;
        // the test polls for that with waitFor.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { survey.isFinishing }
    }
}

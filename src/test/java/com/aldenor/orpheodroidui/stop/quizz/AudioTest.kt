/*
 * Tests the question audio of the "quiz-texts" stop through the StopQuizzFragment's audio
 * component. The audio starts by itself, rewinds at its end, keeps its paused position across a
 * recreation, obeys the stop broadcast and links to a description page. Time passes only when a
 * test idles the main Looper, so idle calls drive playback and completion.
 */
package com.aldenor.orpheodroidui.stop.quizz

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.aldenor.orpheodroidui.AppTest
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.html.StopHtmlFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The question audio of the sample text quiz, under Robolectric's ShadowMediaPlayer (3 s long here). */
class AudioTest : AppTest() {
    /**
     * Finds the fragment shown in stop_content. The cast fails for a stop whose content is not a
     * quiz.
     */
    private fun audio(activity: StopActivity) = (activity.supportFragmentManager.findFragmentById(R.id.stop_content) as StopQuizzFragment).stopAudioComponent

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theAudioPlaysByItselfAndRewindsAtItsEnd() {
        loadTour()
        val quiz = openStop("quiz-texts")
        assertNotNull(quiz.findViewById(R.id.stop_media_controller))
        val audio = audio(quiz)
        waitFor { audio.isPlaying() }
        // 3500 ms runs past the 3 s audio, so completion has happened, and position 0 then shows
        // the rewind.
        idle(3500)
        assertFalse(audio.isPlaying())
        assertEquals(0, audio.getCurrentPosition())
    }

    @Test
    fun thePositionAndStateSurviveARecreation() {
        loadTour()
        // Built through the controller so that the test can recreate the activity.
        val controller = Robolectric.buildActivity(StopActivity::class.java, StopFactory.stopActivityIntent(app, stop("quiz-texts"))).setup()
        waitFor { audio(controller.get()).isPlaying() }
        idle(1000)
        controller.get().findViewById<View>(R.id.media_controller_play).performClick()
        assertFalse(audio(controller.get()).isPlaying())
        controller.recreate()
        val audio = audio(controller.get())
        // The recreated activity has a new component. The test waits until its player controller
        // exists and its position is back at 1000 ms or more.
        waitFor { audio.mediaPlayerController != null && audio.getCurrentPosition() >= 1000 }
        // A further 500 ms shows that the restored audio stays paused instead of resuming.
        idle(500)
        assertFalse(audio.isPlaying())
    }

    @Test
    fun theStopBroadcastPausesTheAudio() {
        loadTour()
        val quiz = openStop("quiz-texts")
        val audio = audio(quiz)
        waitFor { audio.isPlaying() }
        // Exactly one receiver handles the stop action (single throws otherwise), and it is
        // registered as not exported.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(StopActivity.BROADCAST_ACTION_STOP) }.flags)
        // A broadcast naming another stop, "intro", leaves this audio playing. The one below, with
        // no stop id, pauses it.
        app.sendBroadcast(Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(StopActivity.BROADCAST_EXTRA_STOP_ID, "intro")
                .putExtra(StopActivity.BROADCAST_ACTION_STOP_PAUSE, true))
        // The broadcast is delivered on the main Looper, so idle(0) runs the receiver before the
        // assertion.
        idle(0)
        assertTrue(audio.isPlaying())
        app.sendBroadcast(Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(StopActivity.BROADCAST_ACTION_STOP_PAUSE, true))
        idle(0)
        assertFalse(audio.isPlaying())
    }

    @Test
    fun aStopWithoutTheAudioHasNoControls() {
        loadTour()
        assertNull(openStop("quiz-images").findViewById(R.id.stop_media_controller))
    }

    @Test
    fun theDescriptionOpensTheHtmlStop() {
        loadTour()
        val quiz = openStop("quiz-texts")
        quiz.findViewById<View>(R.id.media_controller_description).performClick()
        val page = nextStarted(quiz)!!
        assertEquals("Poi HTML", page.getStringExtra(StopActivity.EXTRA_STOP_TYPE))
        assertTrue(page.getStringExtra(StopHtmlFragment.ARG_HTML)!!.contains("<p>A short tune, played on a flute and a violin.</p></body></html>"))
        // The default passed here is true, so a false result means the extra is present and set to
        // false.
        assertFalse(page.getBooleanExtra(StopActivity.EXTRA_STOP_PAUSE_AUDIO, true))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("select_audio_description") })
    }
}

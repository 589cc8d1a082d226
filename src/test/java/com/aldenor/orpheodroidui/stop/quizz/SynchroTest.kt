/*
 * Checks that the "concert" stop starts its audio at the time elapsed since the video start that
 * ContentServer serves. TimeServer answers as the stop's NTP server.
 */
package com.aldenor.orpheodroidui.stop.quizz

import com.aldenor.orpheodroidui.AppTest
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.stubs.ContentServer
import com.aldenor.stubs.TimeServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer

class SynchroTest : AppTest() {
    @Test
    fun theAudioPlaysFromTheTimeElapsedSinceTheVideoStarted() {
        loadTour()
        // A long audio, so the elapsed time falls within it however long the stop takes to open.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        TimeServer.start(tml.getProperty(stop("concert"), "audio_synchro_ntp_server"))
        // The video started 1.5 s ago, so the position must be at least 1500 ms and at most the
        // time elapsed when the assertion runs.
        val videoStart = System.currentTimeMillis() - 1500
        ContentServer.videoStart = videoStart
        val controller = Robolectric.buildActivity(StopActivity::class.java, StopFactory.stopActivityIntent(app, stop("concert"))).setup()
        val audio = (controller.get().supportFragmentManager.findFragmentById(R.id.stop_content) as StopQuizzFragment).stopAudioComponent
        waitFor { audio.isPlaying() }
        assertTrue(audio.getCurrentPosition().toString(), audio.getCurrentPosition() in 1500..System.currentTimeMillis() - videoStart)
        // Tearing the activity down must release the player controller and stop playback.
        controller.pause().stop().destroy()
        assertNull(audio.mediaPlayerController)
        assertFalse(audio.isPlaying())
    }
}

package com.aldenor.orpheodroidui.stop.player.synchro

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import android.view.View
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import org.apache.commons.net.ntp.NTPUDPClient
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.InetAddress
import kotlin.math.abs

/**
 * Plays a stop's audio in step with a video shown elsewhere: the time comes from the NTP server
 * ("host" or "host:port") and the video's start time, in milliseconds since 1970, from the URL.
 * The audio plays from the time elapsed since that start, and is kept there until stopProcessing
 * or cancel; then the controls of the screen are enabled again.
 */
class RequestSynchroTaskThenPlay(
        activity: Activity?,
        dataPersistence: IDataPersistence,
        tour: Tour?,
        private val ntpServer: String?,
        private val urlStartVideo: String?,
        private val mediaPlayerController: MediaPlayerController?
) : AsyncTask<Void, Void, Unit>() {

    /**
     * Weak, so a task that runs for the whole synchronisation doesn't keep a closed screen in
     * memory.
     */
    private val weakActivity = WeakReference(activity)

    @Volatile
    private var processing = true

    fun stopProcessing() {
        processing = false
    }

    override fun doInBackground(vararg params: Void?) {
        // A missing player, server or URL ends the task without playing.
        val player = mediaPlayerController ?: return
        try {
            val clockOffset = readClockOffset(ntpServer ?: return)
            // The URL's body must be a whole number, once trimmed; anything else ends in
            // NumberFormatException.
            val videoStart = DownloadManager.getInstance().fetchText(urlStartVideo ?: return).trim().toLong()
            // Worked out again on each call. E.g. local clock 1000000, offset 200, start 990000:
            // the audio plays from 10200 ms.
            val elapsed = { (System.currentTimeMillis() + clockOffset - videoStart).toInt() }
            player.prepareNow()
            player.seekTo(elapsed())
            player.start()
            // Shows and enables the controls on the main thread, once the audio plays.
            publishProgress()
            while (processing && !isCancelled) {
                Thread.sleep(SYNC_PERIOD)
                // Only a drift of more than MAX_DRIFT ms seeks, so small differences don't cause a
                // jump every period; a paused player is left alone.
                if (player.isPlaying && abs(player.currentPosition - elapsed()) > MAX_DRIFT) player.seekTo(elapsed())
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot synchronise the audio", e)
        } catch (e: NumberFormatException) {
            Log.w(TAG, "No start time at $urlStartVideo", e)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "The audio was released", e)
        } catch (e: InterruptedException) {
            Log.d(TAG, "Synchronisation cancelled")
        }
    }

    override fun onProgressUpdate(vararg values: Void?) {
        weakActivity.get()?.findViewById<MediaController>(R.id.stop_media_controller)?.apply {
            progressBar.visibility = View.GONE
            playButton.visibility = View.VISIBLE
            isEnabled = true
            show()
            updateStates()
        }
    }

    /** How far the server's clock is ahead of this one, in milliseconds. */
    private fun readClockOffset(server: String): Long {
        val client = NTPUDPClient()
        try {
            client.setDefaultTimeout(TIMEOUT)
            // "host" alone uses port 123, the NTP port; "host:1234" uses 1234.
            val time = client.getTime(InetAddress.getByName(server.substringBefore(':')), server.substringAfter(':', "123").toInt())
            time.computeDetails()
            // No offset counts as clocks in step.
            return time.offset ?: 0
        } finally {
            // The socket is closed even when the request times out or fails.
            client.close()
        }
    }

    companion object {
        private const val TAG = "RequestSynchroTask"
        /**
         * Milliseconds to wait for the NTP server's reply.
         */
        private const val TIMEOUT = 5000
        private const val SYNC_PERIOD = 1000L
        private const val MAX_DRIFT = 500
    }
}

package com.aldenor.orpheodroidui.stop.player

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController

/**
 * The media of a stop: its player, and the controls shown on the stop's view. Once the media is
 * downloaded the player is made; until then, and after stop, playing does nothing.
 */
abstract class StopMediaComponent(protected val dataPersistence: IDataPersistence) : MediaController.MediaPlayerControl,
        MediaController.OnProgressChangedListener, MediaPlayerController.OnCompletionListener,
        MediaPlayerController.OnPreparedListener {

    /**
     * Set by init; null before it.
     */
    protected var stopFragment: StopFragment? = null
    protected var mediaController: MediaController? = null
    var mediaPlayerController: MediaPlayerController? = null
        protected set
    /** The HTML document that describes the media, or null. */
    protected var mDescription: String? = null

    open fun init(fragment: StopFragment, anchorView: ViewGroup) {
        stopFragment = fragment
        initMediaController(anchorView, fragment)
        // The description button shows only for a non-blank description.
        mediaController?.descriptionButton?.isVisible = hasDescription()
        downloadAsset {
            // The download may end on any thread. The player is made on the main thread, and not
            // at all once the fragment has left its activity.
            Handler(Looper.getMainLooper()).post {
                if (stopFragment?.isAdded == true) initMediaPlayerController()
            }
        }
    }

    /** Makes the controls, when the stop has the media. */
    protected abstract fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment)

    /** Makes the player, once. */
    abstract fun initMediaPlayerController()

    /** Downloads the media, then calls onDownloaded (on any thread). */
    abstract fun downloadAsset(onDownloaded: () -> Unit)

    override fun start() {
        mediaPlayerController?.start()
        mediaController?.updateStates()
    }

    override fun pause() {
        mediaPlayerController?.pause()
        mediaController?.updateStates()
    }

    open fun resume() {
        // Does nothing until the player is made and prepared.
        start()
    }

    /** Releases the player; initMediaPlayerController makes it again. */
    open fun stop() {
        mediaPlayerController?.release()
        // Cleared, so start, pause and seek do nothing until a new player is made.
        mediaPlayerController = null
        mediaController?.updateStates()
    }

    /** Gives the controls the player again, once the stop is back on screen. */
    fun attach() {
        mediaController?.setMediaPlayer(this)
    }

    /** Lets the controls go, while the stop is off screen. */
    fun detach() {
        mediaController?.setMediaPlayer(null)
    }

    /**
     * Without a player: not playing, position 0, duration 0.
     */
    override fun isPlaying() = mediaPlayerController?.isPlaying == true

    override fun getCurrentPosition() = mediaPlayerController?.currentPosition ?: 0

    override fun getDuration() = mediaPlayerController?.duration ?: 0

    open fun seekTo(pos: Int) {
        mediaPlayerController?.seekTo(pos)
        // Refreshed here, so the bar shows the new position even while paused.
        mediaController?.updateStates()
    }

    override fun onProgressChanged(position: Int) {
        seekTo(position)
    }

    override fun onMediaCompletion() {
        mediaController?.updateStates()
    }

    fun showMediaController() {
        mediaController?.show()
    }

    /**
     * A blank description counts as none.
     */
    fun hasDescription() = !mDescription.isNullOrBlank()

    /**
     * Keeps the playback in step with the stop's screen: a stop left while its media got ready
     * does not play.
     */
    fun checkSync() {
        // Also pauses when no fragment was ever set.
        if (stopFragment?.isResumed != true) pause()
    }
}

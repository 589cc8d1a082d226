package com.aldenor.orpheodroidui.stop.player.controller

import android.media.MediaPlayer
import java.io.File

/**
 * Plays one file with a MediaPlayer, the given one or a new one. Until the player is prepared,
 * and once it is released, playing does nothing and the position is 0.
 */
class MediaPlayerController(mediaPlayer: MediaPlayer?) {

    interface OnCompletionListener {
        fun onMediaCompletion()
    }

    interface OnPreparedListener {
        fun onMediaPlayerPrepared()
    }

    /**
     * With no player given, a new one is made; release frees either.
     */
    private val mediaPlayer = mediaPlayer ?: MediaPlayer()

    /**
     * Written on the prepared listener's thread or on a background task's thread, and read on the
     * main thread.
     */
    @Volatile
    private var prepared = false

    /**
     * The file's path may be a file: uri.
     */
    fun setDataSource(file: File, onErrorListener: MediaPlayer.OnErrorListener?) {
        mediaPlayer.setDataSource(file.path)
        mediaPlayer.setOnErrorListener(onErrorListener)
    }

    fun setOnCompletionListener(listener: OnCompletionListener) {
        mediaPlayer.setOnCompletionListener { listener.onMediaCompletion() }
    }

    /**
     * Prepares the player in the background; the listener is told when it is ready.
     */
    fun prepare(listener: OnPreparedListener) {
        mediaPlayer.setOnPreparedListener {
            // Set before the listener runs, so the listener can already start or seek.
            prepared = true
            listener.onMediaPlayerPrepared()
        }
        mediaPlayer.prepareAsync()
    }

    /**
     * Prepares the player on the calling thread.
     */
    fun prepareNow() {
        // Blocks until the player is ready, so RequestSynchroTaskThenPlay calls it from its
        // background thread.
        mediaPlayer.prepare()
        prepared = true
    }

    fun start() {
        if (prepared) mediaPlayer.start()
    }

    fun pause() {
        if (isPlaying) mediaPlayer.pause()
    }

    /**
     * A negative position is the start.
     */
    fun seekTo(position: Int) {
        // E.g. seekTo(-250) seeks to 0.
        if (prepared) mediaPlayer.seekTo(position.coerceAtLeast(0))
    }

    val isPlaying: Boolean
        get() = prepared && mediaPlayer.isPlaying

    val currentPosition: Int
        get() = if (prepared) mediaPlayer.currentPosition else 0

    val duration: Int
        get() = if (prepared) mediaPlayer.duration else 0

    fun release() {
        // Cleared first, so the getters stop reading the player before it is released.
        prepared = false
        mediaPlayer.release()
    }
}

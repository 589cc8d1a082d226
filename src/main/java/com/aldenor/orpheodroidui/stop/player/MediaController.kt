package com.aldenor.orpheodroidui.stop.player

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import com.aldenor.orpheodroidui.R

/**
 * The player's controls, at the bottom of its anchor: the play button, the progress bar shown
 * while the audio gets ready, the position bar and the description button.
 * R.string.class_mediacontroller names the class to use.
 */
open class MediaController(context: Context?) : LinearLayout(context) {

    /**
     * getCurrentPosition and getDuration share one unit: they become the position bar's progress
     * and max.
     */
    interface MediaPlayerControl {
        fun start()
        fun pause()
        fun isPlaying(): Boolean
        fun getCurrentPosition(): Int
        fun getDuration(): Int
    }

    interface OnProgressChangedListener {
        /** The visitor moved the position bar to that position, in milliseconds. */
        fun onProgressChanged(position: Int)
    }

    val playButton: ImageView
    val progressBar: ProgressBar
    val seekBar: SeekBar
    val descriptionButton: ImageView
    private var player: MediaPlayerControl? = null
    private var keepDisplaying = false
    /**
     * Posted only by updateStates, which first drops any pending one, so at most one is ever
     * queued.
     */
    private val updater = Runnable { updateStates() }

    init {
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true)
        // RequestSynchroTaskThenPlay finds the controls on the screen by this id.
        id = R.id.stop_media_controller
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.color.media_controller_bg)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        playButton = findViewById(R.id.media_controller_play)
        progressBar = findViewById(R.id.media_controller_progress)
        seekBar = findViewById(R.id.media_controller_seek)
        descriptionButton = findViewById(R.id.media_controller_description)
        // Without a player the tap changes nothing, but the icon is still refreshed.
        playButton.setOnClickListener {
            player?.let { if (it.isPlaying()) it.pause() else it.start() }
            updateStates()
        }
    }

    /**
     * The player that the controls drive; null lets it go.
     */
    fun setMediaPlayer(player: MediaPlayerControl?) {
        this.player = player
        updateStates()
    }

    fun setDescriptionListener(listener: () -> Unit) {
        descriptionButton.setOnClickListener { listener() }
    }

    fun setAnchorView(anchorView: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        anchorView.addView(this)
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the visitor's moves seek; the progress set by updateStates would otherwise
                // seek the player to where it already is.
                if (fromUser) listener.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** The controls stay shown: hide no longer hides them. */
    fun forceKeepDisplaying() {
        keepDisplaying = true
        show()
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        // Once forceKeepDisplaying has been called, the controls stay visible.
        if (!keepDisplaying) visibility = GONE
    }

    /**
     * Shows the player's state, and keeps showing its position while it plays.
     */
    fun updateStates() {
        removeCallbacks(updater)
        val player = player
        val playing = player?.isPlaying() == true
        playButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        // The button and bar follow this view's enabled state, which RequestSynchroTaskThenPlay
        // turns on once its audio plays.
        playButton.isEnabled = isEnabled
        seekBar.isEnabled = isEnabled
        // Without a player the bar is at 0 of 0.
        seekBar.max = player?.getDuration() ?: 0
        seekBar.progress = player?.getCurrentPosition() ?: 0
        // While playing, the bar is refreshed every 500 ms; once paused or finished, the loop ends
        // until the next call.
        if (playing) postDelayed(updater, 500)
    }
}

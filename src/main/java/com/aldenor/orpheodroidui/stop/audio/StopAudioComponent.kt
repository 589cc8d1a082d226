/*
 * Gives a tour stop an audio player. init reads the stop's synchro and description properties.
 * initMediaController builds the on-screen controller only when the stop has an asset whose usage
 * holds audioAssetUsage. initMediaPlayerController builds the player only after downloadAsset has
 * set audioFilePath. Without synchro properties the player is prepared locally, and
 * onMediaPlayerPrepared then starts it, seeks to previousPosition and shows the controller; with
 * both properties a RequestSynchroTaskThenPlay receives the player instead. resumeState sets the
 * start options and retries player creation, and stop also halts any synchro task.
 */
package com.aldenor.orpheodroidui.stop.audio

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.RelativeLayout

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import com.aldenor.orpheodroidui.stop.player.synchro.RequestSynchroTaskThenPlay
import com.aldenor.orpheodroidui.utils.HTMLUtils

import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

open class StopAudioComponent(dataPersistence: IDataPersistence) : StopMediaComponent(dataPersistence) {
    /**
     * Stays null until the downloaded asset's Source is found; initMediaPlayerController builds
     * nothing while it is null or blank.
     */
    protected var audioFilePath: String? = null

    // Synchro audio
    private var synchroNTPServer: String? = null
    /**
     * Synchronised playback is chosen only when this and synchroNTPServer are both non-null after
     * init.
     */
    private var synchroURLStartVideo: String? = null
    /**
     * Once set, initMediaPlayerController creates no second player, and stop halts and cancels it.
     */
    private var requestSynchroTask: RequestSynchroTaskThenPlay? = null

    // Options playback
    private var previousPosition: Long = 0
    /**
     * This and previousPosition are set only through resumeState; the defaults play at once from
     * position 0.
     */
    private var shouldPlayAtStart = true
    /**
     * Matched with contains against each asset usage, and also the usage passed to getAsset when
     * downloading.
     */
    protected var audioAssetUsage = "audio_media"

    override fun init(fragment: StopFragment, anchorView: ViewGroup) {
        synchroNTPServer = TourMLManager.getInstance().getProperty(fragment.mStop, "audio_synchro_ntp_server")
        synchroURLStartVideo = TourMLManager.getInstance().getProperty(fragment.mStop, "audio_synchro_url_start_video")
        mDescription = TourMLManager.getInstance().getProperty(fragment.mStop, listOf("description", "poi_description", "audio_description"))
        // A missing or blank description becomes null here, so the stored value is either
        // formatted HTML or null.
        mDescription = formatAudioDescription(fragment.context, mDescription)
        super.init(fragment, anchorView)
    }

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        // Init button audio
        val assetList = stopFragment.mStop?.assetRefList
        var hasSound = false
        if (assetList != null) {
            for (assetRef in assetList) {
                if (assetRef.usage.contains(audioAssetUsage)) {
                    hasSound = true
                    break
                }
            }
        }
        // Stops without an audio asset get no controller, so every later mediaController?. call
        // does nothing.
        if (!hasSound) return
        // The controller class is read from resources, falling back to the default MediaController
        try {
            val className = stopFragment.resources.getString(R.string.class_mediacontroller)
            // The named class needs a public constructor taking one Context, or
            // NoSuchMethodException is logged and the default is used.
            val constructor: Constructor<*> = Class.forName(className).getConstructor(Context::class.java)
            mediaController = constructor.newInstance(stopFragment.context) as MediaController
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } finally {
            // Runs after any of the caught failures, so a controller exists from here on.
            if (mediaController == null) {
                mediaController = MediaController(stopFragment.context)
            }
        }
        mediaController?.setMediaPlayer(this)
        mediaController?.setDescriptionListener { onAudioDescriptionClicked() }
        mediaController?.setAnchorView(anchorView)
        mediaController?.setOnProgressChangedListener(this@StopAudioComponent)
        // MediaController will be displayed at the bottom of the anchor
        val layoutParams = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mediaController?.layoutParams = layoutParams
        // Init play button
        val playButton = mediaController?.playButton
        // Hidden until onMediaPlayerPrepared makes it visible.
        playButton?.visibility = View.INVISIBLE
        // With this theme flag the controller stays on screen instead of being shown the usual
        // way.
        if (ThemeManager.getInstance().isProperty(ThemeControllerKeepVisible)) {
            mediaController?.forceKeepDisplaying()
        } else {
            showMediaController()
        }
    }

    override fun initMediaPlayerController() {
        // Makes repeated calls, e.g. from resumeState and after a download, do nothing once a
        // player or synchro task exists.
        if (mediaPlayerController == null && requestSynchroTask == null) {
            val hasAudio = audioFilePath?.isNotBlank() ?: false
            // Hide progress bar if we have no audio file; the player is made once the file is
            // downloaded, and this is called again then.
            if(!hasAudio) {
                // Leaves the loading indicator hidden; a later call after the download builds the
                // player.
                mediaController?.progressBar?.visibility = View.GONE
                return
            }
            mediaPlayerController = MediaPlayerController(null)
            // hasAudio has just checked the path is non-blank, so the !! cannot fail here.
            mediaPlayerController?.setDataSource(File(audioFilePath!!), null)
            // Lancement synchronisation
            if (synchroNTPServer != null && synchroURLStartVideo != null) {
                // Disabled and hidden while synchronising; onMediaPlayerPrepared re-enables it.
                mediaController?.isEnabled = false
                mediaController?.hide()
                mediaController?.updateStates()
                // Synchronisation audio
                requestSynchroTask = RequestSynchroTaskThenPlay(stopFragment?.activity, dataPersistence, stopFragment?.mTour, synchroNTPServer, synchroURLStartVideo, mediaPlayerController).apply {
                    // The serial executor runs synchro tasks one at a time, in submission order.
                    executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                }

            } else {
                mediaPlayerController?.setOnCompletionListener(this@StopAudioComponent)
                // Local playback: completion and preparation callbacks both come back to this
                // component.
                mediaPlayerController?.prepare(this@StopAudioComponent)
            }
        }

    }

    override fun seekTo(pos: Int) {
        super.seekTo(pos)
    }

    override fun onMediaCompletion() {
        super.onMediaCompletion()
        // Rewinds so the next play starts from the beginning.
        seekTo(0)
    }

    override fun onMediaPlayerPrepared() {
        mediaController?.progressBar?.visibility = View.GONE
        mediaController?.playButton?.visibility = View.VISIBLE
        mediaController?.isEnabled = true

        // If the fragment or its context is gone, the rest is skipped.
        val manager = stopFragment?.context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return
        if (shouldPlayAtStart) {
            if (!manager.isTouchExplorationEnabled) {
                start()
            } else {
                // With touch exploration enabled, playback starts after a delay
                Handler(Looper.getMainLooper()).postDelayed({
                    start()
                    mediaController?.updateStates()
                }, ACCESSIBILITY_DELAY)
            }
        }
        // The seek runs whether or not playback starts, and before the delayed start, so a resumed
        // position is kept.
        seekTo(previousPosition.toInt())
        showMediaController()
        mediaController?.updateStates()

        checkSync()
    }

    override fun stop() {
        super.stop()
        // Both steps are needed: stopProcessing ends the task's own work and cancel interrupts its
        // background thread.
        requestSynchroTask?.stopProcessing()
        requestSynchroTask?.cancel(true)
    }

    override fun downloadAsset(onDownloaded: () -> Unit) {
        // Without a context nothing is downloaded and onDownloaded never runs.
        val context = stopFragment?.context ?: return
        val asset = TourMLManager.getInstance().getAsset(stopFragment?.mTour, stopFragment?.mStop, audioAssetUsage)
        DownloadManager.getInstance().downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {
            override fun onDownloadedAsset(dap: DownloadAsset) {
                // Only the first source of the asset is used; if there is none, nothing is called.
                val srcUri = dap.asset.sourceList?.firstOrNull()?.uri ?: return
                dataPersistence.getSourceByUri(srcUri, object : PersistenceHandler<Source>() {
                    override fun onSuccess(src: Source?) {
                        // onDownloaded runs only once audioFilePath holds a non-null local path.
                        val pathMedia = src?.getFullLocalUri(File.separator, "file://") ?: return
                        audioFilePath = pathMedia
                        onDownloaded()
                    }
                })
            }
        })
    }

    /**
     * E.g. resumeState(false, 30000) prepares the player, seeks to 30000 and waits for the user to
     * press play.
     */
    open fun resumeState(shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
        this.shouldPlayAtStart = shouldPlayAtStart
        this.previousPosition = previousPosition
        initMediaPlayerController()
    }

    protected open fun formatAudioDescription(context: Context?, description: String?): String? {
        // Debug font mode replaces the description with FontSize.body1 as text, so the button
        // shows that value instead.
        return if (OrpheoApplication.isDebugFontEnabled) {
            FontSize.body1.toString()
        } else if (description != null && !description.isBlank()) {
            // A null context with a non-blank description throws here.
            HTMLUtils.embedHTML(context!!, description)
        } else {
            null
        }
    }

    protected open fun onAudioDescriptionClicked() {
        // Nothing happens when there is no description; the stop and context must also be present.
        if (!hasDescription()) return
        val stop = stopFragment?.mStop ?: return
        val context = stopFragment?.context ?: return
        stopFragment?.mTour?.let { AnalyticsManager.sendSelectAudioDescription(context, it, stop) }
        val isEnabled = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")
        // The fragment's context must be an Activity or this cast throws.
        val intent = StopFactory.stopActivityIntent(context as Activity, stop, "Poi HTML").apply {
            putExtra("ARG_ENABLE_ACCESSIBILITY", isEnabled)
            putExtra("ARG_HTML", mDescription)
            putExtra("ARG_TITLE", stop.title)
            // Asks the opened page not to pause the current audio and not to chain to other stops.
            putExtra("EXTRA_STOP_PAUSE_AUDIO", false)
            putExtra("EXTRA_DISABLE_CHAINING", true)
        }
        context.startActivity(intent)
    }

    companion object {
        private const val ThemeControllerKeepVisible = "theme_player_mediacontroller_keep_visible"
        /**
         * Milliseconds before playback starts when touch exploration is on.
         */
        private const val ACCESSIBILITY_DELAY = 2000L
    }
}

/*
 * Shows one tour stop: it looks up the stop in the current tour by an id from the launching
 * intent, hosts that stop's content fragment, and builds the next and previous chaining banner.
 * onCreate applies the theme and creates the receiver and the optional strategy. initActivity then
 * sets the layout, adds or restores the fragment, pauses other stops and registers the receiver.
 * The stop is published to TourMLManager as current from onResume until onPause. Other components
 * control a live stop through the BROADCAST_ACTION_STOP broadcast, and the strategy receives each
 * lifecycle callback after this class handles it.
 */
package com.aldenor.orpheodroidui.stop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidutils.ClassUtils

import java.lang.ref.WeakReference

open class StopActivity : NavigationViewActivity(), IStopActivity {
    /**
     * Stays null when the intent carries no stop id; the receiver matches broadcasts against this
     * stop's id.
     */
    protected var stop: Stop? = null
    protected var tour: Tour? = null
    protected var isIntro: Boolean = false
    /**
     * Null when the factory returns no fragment or no stop id was given, so every use goes through
     * a safe call.
     */
    protected var stopFragment: StopFragment? = null
    /**
     * Created by reflection from the class name in a string resource; the as? cast leaves it null
     * when that object is not an IBaseStopStrategy.
     */
    protected var baseStopStrategy: IBaseStopStrategy? = null
    /**
     * Assigned first thing in onCreate, so the unregister in onDestroy always has an instance even
     * when registration never happened.
     */
    private lateinit var receiverStop: ReceiverStop


    /**
     * Read from the intent on every access rather than cached.
     */
    protected val disableChaining: Boolean
        get() = intent.getBooleanExtra(EXTRA_DISABLE_CHAINING, false)

    /**
     * The stop broadcast uses a single action; the operation is picked by boolean extras named
     * after the actions.
     */
    companion object {
        const val BROADCAST_ACTION_STOP = "BROADCAST_ACTION_STOP"
        const val BROADCAST_ACTION_STOP_FINISH = "BROADCAST_ACTION_STOP_FINISH"
        const val BROADCAST_ACTION_STOP_PAUSE = "BROADCAST_ACTION_STOP_PAUSE"
        const val BROADCAST_ACTION_STOP_RESUME = "BROADCAST_ACTION_STOP_RESUME"
        const val BROADCAST_EXTRA_STOP_ID = "BROADCAST_EXTRA_STOP_ID"
        const val EXTRA_ACTIVITY_THEME = "EXTRA_ACTIVITY_THEME"
        const val EXTRA_DISABLE_CHAINING = "EXTRA_DISABLE_CHAINING"
        const val EXTRA_STOP_IS_INTRO = "EXTRA_STOP_IS_INTRO"
        const val EXTRA_STOP_PAUSE_AUDIO = "EXTRA_STOP_PAUSE_AUDIO"
        const val EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE"
    }

    // Broadcast receiver that allows other components to trigger actions in this stop
    private class ReceiverStop(stopActivity: StopActivity) : BroadcastReceiver() {

        /**
         * Held weakly so that the registered receiver does not keep a destroyed activity alive;
         * once it is collected, broadcasts are ignored.
         */
        private val weakActivity: WeakReference<StopActivity> = WeakReference(stopActivity)

        override fun onReceive(context: Context, intent: Intent) {
            val activity = weakActivity.get() ?: return

            // A broadcast without a stop id reaches every open stop; with one, only the stop whose
            // id matches ignoring case. A null extra never matches, because the compared id is
            // never null.
            if (intent.hasExtra(BROADCAST_EXTRA_STOP_ID)) {
                val stopIdExtra = intent.getStringExtra(BROADCAST_EXTRA_STOP_ID)

                val currentStop = activity.stop

                val id = currentStop?.id ?: ""

                if (!stopIdExtra.equals(id, ignoreCase = true)) return
            }

            // The flags are checked independently, so one intent can resume, pause and finish, in
            // that order.
            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_RESUME, false)) {
                activity.stopFragment?.resume()
            }
            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_PAUSE, false)) {
                activity.stopFragment?.onPauseStop()
            }
            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_FINISH, false)) {
                activity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Receiver init
        receiverStop = ReceiverStop(this)

        // Base stop strategy configuration
        baseStopStrategy = ClassUtils.newInstanceFromClassName(resources.getString(R.string.class_base_stop_strategy)) as? IBaseStopStrategy

        // Theme selection
        if (intent.hasExtra(EXTRA_ACTIVITY_THEME)) {
            // The !! cannot fail here because hasExtra just returned true; setTheme must run
            // before super.onCreate for the theme to apply to views created afterwards.
            setTheme(intent.extras!!.getInt(EXTRA_ACTIVITY_THEME))
        }

        super.onCreate(savedInstanceState)

        // Base stop strategy init
        baseStopStrategy?.onCreate(savedInstanceState)
    }

    // ///////////////////////////////
    // Initialize layout
    // ///////////////////////////////
    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        // Main layout
        setContentView(R.layout.stop_base)

        // Init Navigation View
        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        // Recover bundle data
        val extras = intent.extras
        // Without an id the method returns before stop, fragment, receiver registration and
        // strategy init, leaving only the empty layout and navigation view.
        val stopIdExtra = extras?.getString("ARG_STOP_ID") ?: ""
        if (stopIdExtra.isEmpty()) {
            // Nothing to display
            return
        }

        // Variables
        isIntro = intent.getBooleanExtra(EXTRA_STOP_IS_INTRO, false)

        // Profile/score indicator
        if (!TourMLManager.getInstance().currentTourHasScoreTab) {
            // The score action is added to the activity only when the tour has no score tab of its
            // own.
            setupScoreAction()
        }

        // Instance attributes
        val tml = TourMLManager.getInstance()
        tour = tml.currentTour
        stop = tml.getStopById(tour, stopIdExtra)
        setupFavoriteAction(tour, stop)

        // Main content
        if (savedInstanceState == null) {
            // Recover the content module for this stop to initialize view
            stopFragment = instantiateContentFragment()
            // Extras are merged into the fragment's existing arguments bundle; if the fragment has
            // none, the safe call skips the copy.
            if (extras != null) {
                // Add arguments to module fragment
                stopFragment?.arguments?.putAll(extras)
            }

            // Add the stop fragment
            if (stopFragment != null) {
                // Added only on first creation; after recreation the fragment manager restores the
                // fragment itself, so adding again would stack a duplicate.
                supportFragmentManager.beginTransaction().add(R.id.stop_content, stopFragment!!).commit()
            }
        } else {
            // Recover saved instance of module fragment
            stopFragment = supportFragmentManager.findFragmentById(R.id.stop_content) as? StopFragment
        }

        // Sends a broadcast to pause audio unless the intent disables it
        // Pausing is the default; only an explicit false in the extras skips it. This broadcast
        // goes to the same action this activity listens on, but it is sent before this receiver
        // registers, so it pauses other open stops rather than this one.
        if (extras?.getBoolean(EXTRA_STOP_PAUSE_AUDIO, true) == true) {
            val intent = Intent(BROADCAST_ACTION_STOP)
            intent.putExtra(BROADCAST_ACTION_STOP_PAUSE, true)
            sendBroadcast(intent)
        }

        // Register to the stop broadcast, for this app's own broadcasts only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiverStop, IntentFilter(BROADCAST_ACTION_STOP), RECEIVER_NOT_EXPORTED)
        } else {
            // Before API 33, delivery is limited to senders holding the permission named after
            // this package.
            registerReceiver(receiverStop, IntentFilter(BROADCAST_ACTION_STOP), "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }

        // Base stop strategy init
        baseStopStrategy?.initActivity(this, stopFragment, application, savedInstanceState)
    }

    // ///////////////////////////////
    // Back button visibility
    // ///////////////////////////////
    override fun updateBackButtonVisibility() {
        // Intro stops and chained stops show a close control instead of back.
        if (isIntro || stopFragment?.isChainedStop() == true) {
            actionBar.displayBack(false)
            actionBar.displayClose(true)
        } else {
            super.updateBackButtonVisibility()
        }
    }

    /******************* Lifecycle  */
    // ///////////////////////////////
    // On Resume
    // ///////////////////////////////
    override fun onResume() {
        super.onResume()
        // TourMLManager
        TourMLManager.getInstance().currentStop = stop
        // Orientation is left alone when the resource prefers the manifest or the screen is locked
        // to portrait; otherwise the fragment's preference is used, and full user rotation when
        // there is no fragment.
        if (!resources.getBoolean(R.bool.stop_prefer_manifest_orientation) && !shouldLockScreenToPortrait()) {
            requestedOrientation = stopFragment?.preferredScreenOrientation() ?: ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
        // Rebuilt on every resume, so the banner follows the fragment's current chaining stops.
        setupChainingButtons()
        baseStopStrategy?.onResume()
    }

    // ///////////////////////////////
    // On Pause
    // ///////////////////////////////
    override fun onPause() {
        super.onPause()
        // Cleared on pause, so the manager points at this stop only while it is in the foreground.
        TourMLManager.getInstance().currentStop = null
        baseStopStrategy?.onPause()

    }

    // //////////////////////////////
    // On Destroy
    // ///////////////////////////////
    override fun onDestroy() {
        try {
            // Throws IllegalArgumentException when initActivity returned early and the receiver
            // was never registered; that case is swallowed.
            unregisterReceiver(receiverStop)
        } catch (e: IllegalArgumentException) {
            // Nothing
        }

        // The fragment is cleared before the strategy and the base class are torn down.
        stopFragment?.clear()
        // Base stop strategy onDestroy
        baseStopStrategy?.onDestroy()

        super.onDestroy()
    }

    // ///////////////////////////////
    // On Back pressed
    // ///////////////////////////////
    override fun onBackPressed() {
        // The default back handling runs first, so the fragment and strategy hooks run even after
        // it has finished the activity.
        super.onBackPressed()

        // Stop fragment onBackPressed
        stopFragment?.onBackPressed()
        // Base stop strategy onBackPressed
        baseStopStrategy?.onBackPressed()
    }

    /******************* UI  */
    // ///////////////////////////////
    // Should lock screen to portrait
    // ///////////////////////////////
    override fun shouldLockScreenToPortrait(): Boolean {
        val prefOrientation = stopFragment?.preferredScreenOrientation()
        // Only user-driven orientations defer to the base lock rule; a fixed preference such as
        // landscape, or a null one when there is no fragment, returns false.
        return if (prefOrientation == ActivityInfo.SCREEN_ORIENTATION_USER || prefOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
            super.shouldLockScreenToPortrait()
        } else false
    }

    /******************* KEYS */
    // ///////////////////////////////
    // On Key Down
    // ///////////////////////////////
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The fragment gets the key first; a true result consumes it and the base handler is
        // skipped.
        return if (stopFragment != null && stopFragment!!.onKeyDown(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // ///////////////////////////////
    // Instantiate Content Fragment
    // Can be overridden in sub-classes
    // ///////////////////////////////
    protected open fun instantiateContentFragment(): StopFragment? {
        // Needs stop to be resolved, which initActivity does before calling this; subclasses can
        // override it to supply another fragment.
        return StopFactory.stopFragment(this, stop!!, intent.getStringExtra(EXTRA_STOP_TYPE))
    }

    // ///////////////////////////////
    // // Setup chaining buttons ///
    // ///////////////////////////////
    private fun setupChainingButtons() {
        if (disableChaining) return
        val nextChainingStop = stopFragment?.getChainingStop()
        val previousChainingStop = stopFragment?.getPreviousChainingStop()
        // Arrow icons appear only when both neighbours exist; a first stop with only a next stop
        // gets a labelled button without an arrow.
        val hasChaining = nextChainingStop != null && previousChainingStop != null
        val nextChainingButton = findViewById<TextView?>(R.id.stop_chaining_next)
        if (nextChainingButton != null) {
            setupChainingButton(
                nextChainingStop,
                nextChainingButton,
                "chaining_label",
                displayNextIcon = hasChaining,
                displayPreviousIcon = false
            ) {
                stopFragment?.openNextStop()
            }
        }
        val previousChainingButton = findViewById<TextView?>(R.id.stop_chaining_previous)
        if (previousChainingButton != null) {
            setupChainingButton(
                previousChainingStop,
                previousChainingButton,
                "chaining_previous_label",
                displayNextIcon = false,
                displayPreviousIcon = hasChaining
            ) {
                stopFragment?.openPreviousStop()
            }
        }
        // Banner color comes from the theme, with white as the fallback.
        val backgroundColor = ThemeManager.getInstance()
            .getColor("theme_chaining_banner_color", Color.WHITE)
        val chainingLayout = findViewById<ViewGroup?>(R.id.stop_chaining_container)
        if (chainingLayout != null) {
            chainingLayout.setBackgroundColor(backgroundColor)
            // The container is hidden when both buttons ended up gone, or were not found in the
            // layout.
            chainingLayout.isVisible =
                nextChainingButton?.isVisible == true || previousChainingButton?.isVisible == true
        }
    }

    private fun setupChainingButton(
        chainingStop: Stop?,
        chainingButton: TextView,
        propertyName: String?,
        displayNextIcon: Boolean,
        displayPreviousIcon: Boolean,
        onClickListener: View.OnClickListener?
    ) {
        // The label is a property of the current stop, not of the target. A blank label falls back
        // to the target's title, and when both are missing the button is hidden. A set property
        // keeps the button visible even with a null target.
        var stopName: String = TourMLManager.getInstance().getProperty(stop, propertyName) ?: ""
        if (stopName.isBlank() && chainingStop == null) {
            chainingButton.visibility = View.GONE
            return
        }
        if (stopName.isBlank() && chainingStop != null) {
            stopName = chainingStop.title ?: ""
        }
        chainingButton.text = stopName
        chainingButton.visibility = View.VISIBLE
        chainingButton.setOnClickListener(onClickListener)
        // Styling is handed off with the chosen icons, or null where an icon is not shown.
        ScenarioManager.styleChainingButton(
            this, tour, stop, chainingButton,
            if (displayNextIcon) ContextCompat.getDrawable(this, R.drawable.chaining_next) else null,
            if (displayPreviousIcon) ContextCompat.getDrawable(this, R.drawable.chaining_previous) else null
        )
    }
}

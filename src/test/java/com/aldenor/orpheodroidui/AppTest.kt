package com.aldenor.orpheodroidui

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.home.HomeActivity
import com.aldenor.orpheodroidui.presenters.TourPresenter
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.stubs.ContentServer
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Runs the app under Robolectric on the sample content of the content stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each use reads the application Robolectric holds for the running test.
     */
    protected val app: OrpheoApplication get() = RuntimeEnvironment.getApplication() as OrpheoApplication
    /**
     * A getter over the shared manager. State set on it outlasts a test unless startContent clears
     * it.
     */
    protected val tml: TourMLManager get() = TourMLManager.getInstance()

    @Before
    fun startContent() {
        ContentServer.start(app.resources.getStringArray(R.array.default_server_uris)[0])
        // The manager is shared through getInstance, so the application and tour a previous test
        // left are cleared here.
        tml.currentApplication = null
        tml.setCurrentTour(null, null)
        ApplicationIntentFeatures.instance.shouldNotLoadApplicationData = false
        // As the platform does for a provider of the manifest
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every media source reports a 3000 ms duration and no preparation delay, so players can
        // prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /** Runs the main thread until the condition holds, while the app's other threads work. */
    protected fun waitFor(condition: () -> Boolean) {
        // At most 1000 rounds of about 10 ms each, so about 10 s, before the test fails.
        repeat(1000) {
            // Runs what other threads posted to the main thread before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    /** Starts the app, which downloads the sample application. */
    protected fun launchHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // setup() returns before the download ends, so this waits for the application to arrive.
        waitFor { tml.currentApplication != null }
        return home
    }

    /** Downloads and stores the tour as the tour details screen does, and makes it current. */
    protected fun loadTour(id: String = "visit-en"): Tour {
        // Tour refs come from the application, so it must be loaded first.
        if (tml.currentApplication == null) launchHome()
        var tour: Tour? = null
        TourPresenter().fullDownloadTour(app, null, tml.getTourRef(tml.currentApplication, id), object : TourPresenter.ITourHandler {
            override fun onDownloadTour(tour_: Tour?) { tour = tour_ }
            override fun onDownloadProgress(progress: Int) {}
            override fun onDownloadFailed(message: String?) = fail(message)
        })
        // tour stays null unless onDownloadTour ran before fullDownloadTour returned, and then
        // tour!! fails.
        tml.setCurrentTour(tour, app)
        return tour!!
    }

    /**
     * Fails as an assertion rather than a null pointer when no stop of the current tour has this
     * id.
     */
    protected fun stop(id: String): Stop = assertNotNullThen(tml.getStopById(tml.currentTour, id))

    /** Sets the property of the current tour's stop, or removes it for null. */
    protected fun setProperty(stopId: String, name: String, value: String?) {
        val properties = stop(stopId).properties
        // Removes every property of this name, duplicates included.
        properties.removeIf { it.name == name }
        // The value goes into the JSON unescaped, so it must hold no quote or backslash.
        value?.let { properties.add(Gson().fromJson("{\"name\":\"$name\",\"value\":\"$it\"}", Property::class.java)) }
    }

    /** Opens the stop's screen as the app does. */
    protected fun openStop(id: String, type: String? = null, extras: Intent.() -> Unit = {}): StopActivity =
            Robolectric.buildActivity(StopActivity::class.java, StopFactory.stopActivityIntent(app, stop(id), type).apply(extras)).setup().get()

    /**
     * Each call takes the next started intent off the queue, or gives null when none is left.
     */
    protected fun nextStarted(activity: AppCompatActivity): Intent? = shadowOf(activity).nextStartedActivity

    private fun <T> assertNotNullThen(value: T?): T {
        assertNotNull(value)
        return value!!
    }
}

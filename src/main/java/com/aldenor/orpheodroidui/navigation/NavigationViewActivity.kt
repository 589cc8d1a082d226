package com.aldenor.orpheodroidui.navigation

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.favorites.FavoritesActivity
import com.aldenor.orpheodroidui.home.HomeActivity
import com.aldenor.orpheodroidui.presenters.FavoritePresenter
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.google.android.material.navigation.NavigationView
import java.io.IOException

/**
 * Base of the app's screens: it gets the current application (the stored one, else the one of the
 * content server) before the screen builds itself in initActivity, and gives it its action bar
 * and its drawer.
 */
abstract class NavigationViewActivity : AppCompatActivity() {

    @JvmField
    val actionBar = NavigationActionBar(this)
    protected lateinit var mDrawerLayout: DrawerLayout
    protected lateinit var navigationView: NavigationView
    private var showScore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApplicationIntentFeatures.instance.readIntent(intent)
        actionBar.init()

        val application = TourMLManager.getInstance().currentApplication ?: storedApplication()
        when {
            application != null -> start(application, savedInstanceState)
            ApplicationIntentFeatures.instance.shouldNotLoadApplicationData -> showLoadingProblem()
            else -> Thread {
                val downloaded = downloadApplication()
                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    if (downloaded != null) start(downloaded, savedInstanceState) else showLoadingProblem()
                }
            }.start()
        }
    }

    /**
     * Builds the screen for the application.
     */
    protected abstract fun initActivity(application: Application, savedInstanceState: Bundle?)

    private fun start(application: Application, savedInstanceState: Bundle?) {
        TourMLManager.getInstance().currentApplication = application
        initActivity(application, savedInstanceState)
        if (shouldLockScreenToPortrait()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun storedApplication(): Application? {
        var application: Application? = null
        DataFilesPersistence(this).getApplication(object : PersistenceHandler<Application>() {
            override fun onSuccess(result: Application?) {
                application = result
            }
        })
        return application
    }

    /**
     * Downloads the application file named by application_id from the content server, with its
     * assets, and stores it; null when it can't be had.
     */
    private fun downloadApplication(): Application? = try {
        val persistence = DataFilesPersistence(this)
        val applicationId = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "application_id")
        val (json, application) = DownloadManager.getInstance().downloadWithAssets("$applicationId.json", Application::class.java, persistence) {}
        persistence.saveApplication(json)
        application
    } catch (e: IOException) {
        Log.w("NavigationViewActivity", "Cannot download the application", e)
        null
    }

    private fun showLoadingProblem() {
        Toast.makeText(this, TranslationManager.getInstance().getTranslationForDefaultLocale(this, "loading_internet_problem"), Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        updateBackButtonVisibility()
        if (showScore) updateScore()
    }

    override fun onDestroy() {
        // A screen opened with a tour to restore gives it back as the current tour when it closes.
        if (isFinishing) intent.getStringExtra(EXTRA_RESTORE_TOUR_ID)?.let { restoreTour(it) }
        super.onDestroy()
    }

    private fun restoreTour(tourId: String) {
        var tour: Tour? = null
        if (tourId.isNotEmpty()) {
            DataFilesPersistence(this).getTourById(tourId, object : PersistenceHandler<Tour>() {
                override fun onSuccess(result: Tour?) {
                    tour = result
                }
            })
        }
        TourMLManager.getInstance().setCurrentTour(tour, this)
    }

    /**
     * A drawer whose items open Home and Favorites.
     */
    protected fun initNavigationView(navigationViewId: Int, drawerLayoutId: Int) {
        mDrawerLayout = findViewById(drawerLayoutId)
        navigationView = findViewById(navigationViewId)
        navigationView.inflateMenu(R.menu.navigation)
        val translations = TranslationManager.getInstance()
        navigationView.menu.findItem(R.id.navigation_home).title = translations.getTranslationForDefaultLocale(this, "home_title")
        navigationView.menu.findItem(R.id.navigation_favorites).title = translations.getTranslationForDefaultLocale(this, "title_favorites")
        navigationView.setNavigationItemSelectedListener { item ->
            mDrawerLayout.closeDrawers()
            val screen = if (item.itemId == R.id.navigation_favorites) FavoritesActivity::class.java else HomeActivity::class.java
            startActivity(Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            true
        }
    }

    /**
     * Back closes the screen; the first screen of the app has none.
     */
    protected open fun updateBackButtonVisibility() {
        actionBar.displayBack(!isTaskRoot)
    }

    /**
     * Phones keep the screens in portrait.
     */
    protected open fun shouldLockScreenToPortrait(): Boolean = resources.configuration.smallestScreenWidthDp < 600

    /**
     * Shows the current tour's score in the action bar.
     */
    protected fun setupScoreAction() {
        showScore = true
        updateScore()
    }

    private fun updateScore() {
        actionBar.setScore(TourMLManager.getInstance().currentTour?.let { ScenarioManager.getScore(this, it) })
    }

    /**
     * Offers in the action bar to keep the stop in the favorites, or to take it out.
     */
    protected fun setupFavoriteAction(tour: Tour?, stop: Stop?) {
        if (tour == null || stop == null) return
        actionBar.displayFavorite(FavoritePresenter(this).isStopAlreadyInFavorites(stop)) { favorite ->
            // Made at the tap, so that it starts from what the other open screens have stored
            val favoritePresenter = FavoritePresenter(this)
            if (favorite) favoritePresenter.addStopToFavorites(tour, stop) else favoritePresenter.removeStopFromFavorites(tour, stop)
        }
    }

    companion object {
        const val EXTRA_RESTORE_TOUR_ID = "NavigationViewActivity.EXTRA_RESTORE_TOUR_ID"
    }
}

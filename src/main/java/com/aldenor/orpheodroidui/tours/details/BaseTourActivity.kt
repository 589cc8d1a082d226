/*
 * Shows one tour ref's details and a state button whose label, icon and progress ring reflect
 * whether the tour is stored and started. initActivity resolves the ref from the intent extra,
 * builds the gallery and binds the views. onStart asks persistence for the stored tour on every
 * showing and redraws the state. A tap on the button opens the download dialog when no tour is
 * stored, or starts the stored one. Subclasses supply the layout and may call onRestartClicked.
 */
package com.aldenor.orpheodroidui.tours.details

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.Image
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.presenters.TourPresenter
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.tours.dialog.TourDownloadDialog
import com.aldenor.orpheodroidutils.ui.CircleProgress

/**
 * A screen about the tour ref of its intent, with the state button that downloads the tour, or
 * starts or resumes it once stored.
 */
abstract class BaseTourActivity : NavigationViewActivity() {

    /**
     * Set only by initActivity; onStart skips its work while this is still unset.
     */
    protected lateinit var mTourRef: TourRef
    /** The stored tour, or null before it is downloaded. */
    @JvmField
    protected var mTour: Tour? = null
    /** The gallery of the tour ref. */
    protected lateinit var mImages: MutableList<Image>
    /**
     * Made in initActivity; onStart looks up the stored tour through it.
     */
    protected lateinit var dataPersistence: IDataPersistence
    protected lateinit var blocStateLayout: ViewGroup
    protected lateinit var txtState: OrpheoTextView
    protected lateinit var stateImage: ImageView
    protected lateinit var circleProgress: CircleProgress
    protected lateinit var txtDuration: OrpheoTextView
    /** Shows in the state button the share of the tour's stops visited. */
    @JvmField
    protected var enableCircleProgress = true
    /**
     * Drawn without a gradient, so it serves as both the start and end color of the ring.
     */
    @JvmField
    protected var tourProgressColor = Color.BLACK

    /**
     * Sets the screen's layout, which holds the views of activity_tour.
     */
    protected abstract fun setContentView()

    /**
     * The layout must exist before any findViewById, so setContentView runs first.
     */
    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        setContentView()
        initNavigationView(R.id.navigation_view, R.id.drawer_layout)
        dataPersistence = DataFilesPersistence(this)
        mTourRef = TourMLManager.getInstance().getTourRef(application, intent.getStringExtra(EXTRA_TOUR_REF_ID))
        // Each asset ref is matched by id against the application's assets, and refs with no match
        // are dropped. Each image takes the first source's uri, null when there are no sources,
        // and the asset's description.
        mImages = mTourRef.assetRefList.orEmpty()
                .mapNotNull { ref -> application.assets?.find { it.id == ref.id } }
                .map { Image(it.sourceList?.firstOrNull()?.uri, it.description) }
                .toMutableList()
        blocStateLayout = findViewById(R.id.tour_item_action)
        txtState = findViewById(R.id.tour_item_state)
        stateImage = findViewById(R.id.tour_item_state_image)
        circleProgress = findViewById(R.id.tour_item_progress_percentage)
        txtDuration = findViewById(R.id.tour_duration)
        blocStateLayout.setOnClickListener { onStateClicked() }
    }

    override fun onStart() {
        super.onStart()
        // The tour may have been downloaded or started since the screen was last shown.
        if (::mTourRef.isInitialized) {
            // Cleared first so that when the lookup fails or finds nothing, the button shows the
            // download state rather than an earlier tour.
            mTour = null
            dataPersistence.getTourById(mTourRef.id, object : PersistenceHandler<Tour>() {
                override fun onSuccess(result: Tour?) {
                    mTour = result
                }
            })
            updateState()
        }
    }

    /**
     * Picks one of three translation keys: download when no tour is stored, resume when
     * ScenarioManager reports the tour started, otherwise start. The icon is download or play to
     * match.
     */
    private fun updateState() {
        val tour = mTour
        val state = when {
            tour == null -> "tour_state_download"
            ScenarioManager.isTourStarted(this, tour.id) -> "tour_state_resume"
            else -> "tour_state_start"
        }
        txtState.text = TranslationManager.getInstance().getTranslationForDefaultLocale(this, state)
        stateImage.setImageResource(if (tour == null) android.R.drawable.stat_sys_download else android.R.drawable.ic_media_play)
        // The ring shows only for a stored tour, and only when enableCircleProgress is set.
        circleProgress.visibility = if (enableCircleProgress && tour != null) View.VISIBLE else View.GONE
        if (enableCircleProgress && tour != null) {
            circleProgress.setEnableGradientProgress(false, tourProgressColor, tourProgressColor)
            // Integer percent of stops visited: 3 visited of 8 stops gives 300 / 8 = 37. A tour
            // with null or empty stops divides by 1 instead of 0.
            circleProgress.setProgress(ScenarioManager.getVisitedStops(this, tour).size * 100 / (tour.stops?.size ?: 0).coerceAtLeast(1))
        }
    }

    /**
     * A null tour means nothing is stored yet, so the download dialog opens. Otherwise the tour
     * starts with false, the same call onRestartClicked makes with true.
     */
    private fun onStateClicked() {
        val tour = mTour
        if (tour == null) TourDownloadDialog.show(this, mTourRef) else TourPresenter().startTourDirectly(this, tour, false)
    }

    /**
     * Clears what the visitor did in the tour and starts it again.
     */
    protected fun onRestartClicked() {
        // Does nothing until the tour is stored.
        mTour?.let { TourPresenter().startTourDirectly(this, it, true) }
    }

    companion object {
        /**
         * Intent extra holding the id of the tour ref to show; initActivity reads it.
         */
        const val EXTRA_TOUR_REF_ID = "EXTRA_TOUR_REF_ID"
    }
}

/*
 * Shows a small dialog-styled activity that fetches one tour by the id passed in its intent, shows
 * progress on a circle, and then either opens the tour or reports failure. onCreate resolves the
 * TourRef and starts a worker thread. When the application features say data should not be loaded,
 * the thread reads the tour from local data files; otherwise it asks TourPresenter for a full
 * download. Both paths end in the same ITourHandler callbacks. Those callbacks check a visibility
 * flag kept by onResume and onPause, and they update views through runOnUiThread because they may
 * run off the main thread.
 */
package com.aldenor.orpheodroidui.tours.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.TourPresenter
import com.aldenor.orpheodroidui.presenters.TourPresenter.ITourHandler
import com.aldenor.orpheodroidutils.ImageFactory
import com.aldenor.orpheodroidutils.ui.CircleProgress

/**
 * Dialog that should be used when downloading tours
 *
 * To start the dialog, simply call the static helper :
 * `TourDownloadDialog.show(this, tourRef);`
 *
 */
class TourDownloadDialog : AppCompatActivity(), ITourHandler {

    private val tourPresenter = TourPresenter()
    lateinit var tourRef: TourRef
    lateinit var circleProgress: CircleProgress
    /**
     * Written on the main thread in onResume and onPause, and read by callbacks that may run on
     * the worker thread. It starts as true, so a callback that arrives before the first onResume
     * is still handled.
     */
    @Volatile
    private var isActivityVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tour_download)
        val closeButton = findViewById<ImageView>(R.id.dialog_tour_download_btn_close)
        closeButton.setOnClickListener { finish() }

        circleProgress = findViewById(R.id.dialog_tour_download_circle_progress)
        circleProgress.setEnableGradientProgress(true, Color.GREEN, Color.YELLOW);
        circleProgress.setFillCenterColor(Color.WHITE);
        circleProgress.setEmptyProgressColor(Color.BLACK);
        circleProgress.setProgressWidth(ImageFactory.convertDpToPixel(this,  12));


        // Only the id travels in the intent, so the TourRef is looked up again here under the
        // current application.
        val tourId = intent.getStringExtra(extraTourId)
        tourRef = TourMLManager.getInstance().getTourRef(TourMLManager.getInstance().currentApplication, tourId)
        // Touching outside the window does not close it. Only the close button or a download
        // outcome finishes the activity.
        setFinishOnTouchOutside(false);

        // The thread is not tied to the activity lifecycle, so callbacks can arrive after the
        // activity is paused or finished. The visibility checks in each callback cover that case.
        Thread {
            if (ApplicationIntentFeatures.instance.shouldNotLoadApplicationData) {
                // Skip tour download
                Log.d(logTag, "Skip tour download => fetch tour directly");
                // The local result is fed into the same success and failure callbacks as a
                // download, so opening the tour or showing the error works the same on both paths.
                DataFilesPersistence(this@TourDownloadDialog).getTourById(tourRef.id, object : PersistenceHandler<Tour>() {
                    override fun onSuccess(result: Tour?) {
                        onDownloadTour(result)
                    }

                    override fun onError(message: String?) {
                        onDownloadFailed(message)
                    }
                })
                // Leaves the thread here so the download below does not also run.
                return@Thread
            }

            // Start tour download
            Log.d(logTag, "Start tour download")
            // This activity is passed as both the context and the handler that receives progress,
            // completion and failure.
            tourPresenter.fullDownloadTour(this, null, tourRef, this)
            Log.d(logTag, "Tour download started")
        }.start()
    }

    override fun onResume() {
        super.onResume()
        isActivityVisible = true
    }

    override fun onPause() {
        super.onPause()
        isActivityVisible = false
    }

    override fun onDownloadTour(tour: Tour?) {
        Log.d(logTag, "onDownloadTour()")

        // A missing tour, or a dialog the user has left, closes without opening the tour, so the
        // tour never opens on top of another screen.
        if (tour == null || !isActivityVisible) {
            finish();
            return
        }

        tourPresenter.startTourDirectly(this, tour, false)
        finish();
    }

    override fun onDownloadProgress(progress: Int) {
        Log.d(logTag, "onDownloadProgress($progress)")

        // The indeterminate spinner stays visible while progress is 0 and is hidden from the first
        // positive value. Hiding it again on later updates has no further effect.
        if (progress > 0) {
            runOnUiThread {
                val spinner: ProgressBar = findViewById(R.id.dialog_tour_download_spinner)
                spinner.visibility = View.GONE
            }
        }

        // If the dialog is no longer visible, the download progress ends the activity instead of
        // updating the circle.
        if (!isActivityVisible) {
            finish()
            return
        }

        runOnUiThread { circleProgress.setProgress(progress) }
    }

    override fun onDownloadFailed(message: String?) {
        Log.e(logTag, "Error downloading tour: ${message ?: ""}")

        if (!isActivityVisible) {
            finish()
            return
        }

        // Both texts are resolved before posting to the UI thread. The alert's OK button is the
        // only thing that closes the activity on this path.
        val alertTitle = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_fail_download")
        val alertMessage =  TranslationManager.getInstance().getTranslationForDefaultLocale(this, "loading_internet_problem")
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(getString(R.string.ui_ok)) { _, _ ->
                    finish()
                }
                .show()
        }
    }

    companion object {

        /**
         * Start the tour download dialog
         */
        @JvmStatic
        fun show(context: Context, tourRef: TourRef) {
            val intent = Intent(context, TourDownloadDialog::class.java)
            intent.putExtra(extraTourId, tourRef.id)
            // NEW_TASK is needed so the dialog can be started from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /* Used for logging */
        const val logTag = "TourDownloadDialog";

        /**
         * The intent extra key that show() writes and onCreate reads, so the two must use the same
         * value.
         */
        const val extraTourId = "extraTourId";
    }
}

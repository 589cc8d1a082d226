/*
 * Robolectric tests of the tour details screen, opened on a tour ref id, and of the download
 * dialog it leads to. Robolectric only records started activities, so each test reads the intent
 * with nextStarted and builds the next activity from it. Download and progress state live in
 * ScenarioManager and tml. Each openTour call builds a fresh activity, which is how the tests see
 * that state change.
 */
package com.aldenor.orpheodroidui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.tours.details.BaseTourActivity
import com.aldenor.orpheodroidui.tours.details.TourActivity
import com.aldenor.orpheodroidui.tours.dialog.TourDownloadDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class TourTest : AppTest() {
    /**
     * Default id "visit-en". setup runs create, start and resume, so the views are filled when it
     * returns.
     */
    private fun openTour(id: String = "visit-en"): TourActivity = Robolectric.buildActivity(TourActivity::class.java,
            Intent(app, TourActivity::class.java).putExtra(BaseTourActivity.EXTRA_TOUR_REF_ID, id)).setup().get()

    private fun text(activity: TourActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun theDetailsShowTheTourRef() {
        launchHome()
        val tour = openTour()
        assertEquals("The visit", text(tour, R.id.tour_txt_title))
        assertEquals("1 h 30 min", text(tour, R.id.tour_duration))
        assertTrue(text(tour, R.id.tour_txt_description).startsWith("The great hall"))
        assertEquals("Download", text(tour, R.id.tour_item_state))
        // The "backstage-en" ref is expected to have no description, and its description view is
        // then hidden rather than left empty.
        assertEquals(View.GONE, openTour("backstage-en").findViewById<View>(R.id.tour_txt_description).visibility)
    }

    @Test
    fun theStateButtonDownloadsTheTourThenOpensItsFirstStop() {
        launchHome()
        val details = openTour()
        details.findViewById<View>(R.id.tour_item_action).performClick()
        val show = nextStarted(details)!!
        assertEquals(TourDownloadDialog::class.java.name, show.component!!.className)
        // The dialog downloads the tour by itself. The test waits for it to finish, then expects
        // it to have started the tour's first stop, "intro".
        val dialog = Robolectric.buildActivity(TourDownloadDialog::class.java, show).setup().get()
        waitFor { dialog.isFinishing }
        val first = nextStarted(dialog)!!
        assertEquals(StopActivity::class.java.name, first.component!!.className)
        assertEquals("intro", first.getStringExtra(StopFactory.ARG_STOP_ID))
        // The download also makes visit-en the current tour and marks it started. That is why the
        // details opened again below read "Resume" and open "intro" without the dialog.
        assertEquals("visit-en", tml.currentTour.id)
        assertTrue(ScenarioManager.isTourStarted(app, "visit-en"))
        // Back on the details, the stored tour starts at once.
        val again = openTour()
        assertEquals("Resume", text(again, R.id.tour_item_state))
        again.findViewById<View>(R.id.tour_item_action).performClick()
        assertEquals("intro", nextStarted(again)!!.getStringExtra(StopFactory.ARG_STOP_ID))
    }

    @Test
    fun aFailedDownloadShowsAnAlertWhoseOkCloses() {
        launchHome()
        // Adds a "lost-en" ref at run time. The dialog is then opened on that id directly rather
        // than through the details screen.
        tml.currentApplication.tourRefs.add(Gson().fromJson("{\"id\":\"lost-en\",\"uri\":\"sample/tours/lost.json\"}", TourRef::class.java))
        val dialog = Robolectric.buildActivity(TourDownloadDialog::class.java,
                Intent(app, TourDownloadDialog::class.java).putExtra(TourDownloadDialog.extraTourId, "lost-en")).setup().get()
        // The alert appears only after the download has failed, so the test polls for it before
        // reading its title.
        waitFor { ShadowDialog.getLatestDialog() != null }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The tour could not be downloaded", alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { dialog.isFinishing }
    }

    @Test
    fun restartShowsForAStartedChainedTourAndClearsIt() {
        val tour = loadTour()
        // Opens a fresh TourActivity on each call, so the button's visibility reflects the
        // ScenarioManager state at that moment.
        val restart = { openTour().findViewById<View>(R.id.tour_item_action_restart) }
        assertEquals(View.GONE, restart().visibility)
        ScenarioManager.startTour(app, tour)
        ScenarioManager.addToScore(app, tour, 3)
        val button = restart()
        assertEquals(View.VISIBLE, button.visibility)
        // Restarting sets the score back to 0 but leaves the tour started, as the two assertions
        // below check.
        button.performClick()
        assertEquals(0, ScenarioManager.getScore(app, tour))
        assertTrue(ScenarioManager.isTourStarted(app, tour.id))
    }
}

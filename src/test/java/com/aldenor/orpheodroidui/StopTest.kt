/*
 * Opens the sample tour's stops in StopActivity and checks the fragment each one gets in
 * stop_content, the links of the chaining banner, the close and back buttons, the finish
 * broadcast, the list stop and the html stop. openStop builds the intent the app uses; an explicit
 * type argument overrides the fragment choice, which is how the quiz answer and an html page are
 * reached.
 */
package com.aldenor.orpheodroidui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.html.StopHtmlFragment
import com.aldenor.orpheodroidui.stop.list.StopListFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzAnswerFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzImagesFragment
import com.aldenor.orpheodroidui.stop.quizz.text.StopQuizzTextsFragment
import com.aldenor.orpheodroidui.stop.survey.StopSurveyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StopTest : AppTest() {
    /**
     * The fragment is looked up in stop_content, the container StopActivity fills.
     */
    private fun fragment(activity: StopActivity) = activity.supportFragmentManager.findFragmentById(R.id.stop_content)

    private fun visible(activity: StopActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun eachStopOpensInItsScreen() {
        loadTour()
        // Each sample stop id maps to the fragment class that its stop type selects.
        mapOf("intro" to StopHtmlFragment::class.java, "rooms" to StopListFragment::class.java, "quiz-images" to StopQuizzImagesFragment::class.java,
                "quiz-texts" to StopQuizzTextsFragment::class.java, "survey" to StopSurveyFragment::class.java).forEach { (id, type) ->
            assertEquals(type, fragment(openStop(id))!!.javaClass)
        }
        // The answer fragment is reached only by passing its type name with a quiz stop.
        assertEquals(StopQuizzAnswerFragment::class.java, fragment(openStop("quiz-images", "StopQuizzAnswerFragment"))!!.javaClass)
    }

    @Test
    fun theChainingBannerOpensTheNextAndPreviousStops() {
        loadTour()
        val intro = openStop("intro")
        val next = intro.findViewById<TextView>(R.id.stop_chaining_next)
        assertEquals("See the rooms", next.text.toString())
        // The intro stop shows no previous link.
        assertFalse(visible(intro, R.id.stop_chaining_previous))
        next.performClick()
        assertEquals("rooms", nextStarted(intro)!!.getStringExtra(StopFactory.ARG_STOP_ID))
        // Moving along the chain finishes the current screen instead of leaving it open
        // underneath.
        assertTrue(intro.isFinishing)
        val rooms = openStop("rooms")
        val previous = rooms.findViewById<TextView>(R.id.stop_chaining_previous)
        assertEquals("Welcome", previous.text.toString())
        previous.performClick()
        assertEquals("intro", nextStarted(rooms)!!.getStringExtra(StopFactory.ARG_STOP_ID))
        // The end stop has no chaining at all, so the whole container is hidden.
        assertFalse(visible(openStop("end"), R.id.stop_chaining_container))
    }

    @Test
    fun introAndChainedStopsCloseRatherThanGoBack() {
        loadTour()
        // The close button shows for intro but not for end, while EXTRA_STOP_IS_INTRO makes even
        // end show close and hide back.
        assertTrue(visible(openStop("intro"), R.id.action_bar_close))
        assertFalse(visible(openStop("end"), R.id.action_bar_close))
        val intro = openStop("end") { putExtra(StopActivity.EXTRA_STOP_IS_INTRO, true) }
        assertTrue(visible(intro, R.id.action_bar_close))
        assertFalse(visible(intro, R.id.action_bar_back))
    }

    @Test
    fun theStopBroadcastReachesTheStopItNames() {
        loadTour()
        val intro = openStop("intro")
        val end = openStop("end")
        val finish = Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(StopActivity.BROADCAST_ACTION_STOP_FINISH, true)
        // Intent(finish) copies the base intent, so the later broadcast carries no stop id. The id
        // "INTRO" must still finish intro, which means the id is matched ignoring case; without an
        // id, end finishes too.
        app.sendBroadcast(Intent(finish).putExtra(StopActivity.BROADCAST_EXTRA_STOP_ID, "INTRO"))
        // Broadcasts are delivered on the main looper, which waitFor runs.
        waitFor { intro.isFinishing }
        assertFalse(end.isFinishing)
        app.sendBroadcast(finish)
        waitFor { end.isFinishing }
    }

    @Test
    fun theListStopListsItsStopsAndOpensTheOneTapped() {
        loadTour()
        val rooms = openStop("rooms")
        val list = rooms.findViewById<RecyclerView>(R.id.stop_list_recycler)
        // The sample's list_vertical_centering makes the recycler fill its height; removing the
        // property makes it wrap its content.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.layoutParams.height)
        assertEquals(4, list.adapter!!.itemCount)
        // The view holder exists only because setup() has already laid out the recycler.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("The blue painting", first.findViewById<TextView>(R.id.stop_list_item_title).text.toString())
        first.performClick()
        assertEquals("quiz-images", nextStarted(rooms)!!.getStringExtra(StopFactory.ARG_STOP_ID))
        setProperty("rooms", "list_vertical_centering", null)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, openStop("rooms").findViewById<View>(R.id.stop_list_recycler).layoutParams.height)
    }

    @Test
    fun theHtmlStopShowsItsHtmlOrItsUrl() {
        loadTour()
        val intro = openStop("intro")
        assertEquals("Welcome", intro.findViewById<TextView>(R.id.stop_html_title).text.toString())
        // The html stop loads its HTML as data with a base URL, which the WebView shadow records.
        // With the "Poi HTML" type and ARG_URL, the same stop loads that URL and shows ARG_TITLE
        // instead.
        assertTrue(shadowOf(intro.findViewById<WebView>(R.id.stop_html_webview)).lastLoadDataWithBaseURL.data.contains("Welcome to the museum."))
        val page = openStop("intro", "Poi HTML") {
            putExtra(StopHtmlFragment.ARG_URL, "http://localhost/page.html")
            putExtra(StopHtmlFragment.ARG_TITLE, "A page")
        }
        assertEquals("A page", page.findViewById<TextView>(R.id.stop_html_title).text.toString())
        assertEquals("http://localhost/page.html", shadowOf(page.findViewById<WebView>(R.id.stop_html_webview)).lastLoadedUrl)
    }
}

/*
 * Checks the home screen built from the downloaded application: blocks laid out in lines, their
 * titles and colours, the action bar, clicks on blocks and drawer items, the message shown when no
 * content can be fetched, and how five blocks are split into lines. The helpers treat each child
 * of home_layout as a line and the first child of a line as its block.
 */
package com.aldenor.orpheodroidui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.favorites.FavoritesActivity
import com.aldenor.orpheodroidui.home.HomeActivity
import com.aldenor.orpheodroidui.home.HomeBlockView
import com.aldenor.orpheodroidui.tours.details.BaseTourActivity
import com.aldenor.orpheodroidui.tours.details.TourActivity
import com.aldenor.stubs.ContentServer
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    /**
     * Each direct child of home_layout is one line, holding one or two blocks.
     */
    private fun lines(home: HomeActivity) = home.findViewById<LinearLayout>(R.id.home_layout).let { layout ->
        (0 until layout.childCount).map { layout.getChildAt(it) as ViewGroup }
    }

    private fun block(home: HomeActivity, line: Int) = lines(home)[line].getChildAt(0) as HomeBlockView

    @Test
    fun theLauncherDownloadsTheApplicationAndShowsItsBlocks() {
        val home = launchHome()
        // Three blocks, one of which lists only a hidden tour: two lines of one block.
        assertEquals(listOf(1, 1), lines(home).map { it.childCount })
        val title = block(home, 0).findViewById<TextView>(R.id.home_block_txt_title)
        assertEquals("The visit", title.text.toString())
        // The title and background colours are the sample application's values, compared as ARGB
        // ints; the background must be a ColorDrawable for the cast to pass.
        assertEquals(0xFFFFFFFF.toInt(), title.currentTextColor)
        assertEquals(0xFF1565C0.toInt(), (block(home, 0).background as ColorDrawable).color)
        assertEquals("My favourites", block(home, 1).findViewById<TextView>(R.id.home_block_txt_title).text.toString())
        assertEquals("Sample museum", home.findViewById<TextView>(R.id.action_bar_title).text.toString())
        // The scan button is GONE for this sample application.
        assertEquals(View.GONE, home.findViewById<View>(R.id.action_bar_scan).visibility)
    }

    @Test
    fun blocksAndDrawerItemsOpenTheirScreens() {
        val home = launchHome()
        // Under Robolectric a click only records the started intent; nextStarted takes the oldest
        // recorded intent off the queue, so each check reads the intent from the click just before
        // it.
        block(home, 0).performClick()
        val tour = nextStarted(home)!!
        assertEquals(TourActivity::class.java.name, tour.component!!.className)
        // The tour block passes the id of the tour ref as an extra.
        assertEquals("visit-en", tour.getStringExtra(BaseTourActivity.EXTRA_TOUR_REF_ID))
        block(home, 1).performClick()
        assertEquals(FavoritesActivity::class.java.name, nextStarted(home)!!.component!!.className)
        val menu = home.findViewById<NavigationView>(R.id.navigation_view).menu
        // performIdentifierAction runs the drawer item's handler without opening the drawer.
        menu.performIdentifierAction(R.id.navigation_favorites, 0)
        assertEquals(FavoritesActivity::class.java.name, nextStarted(home)!!.component!!.className)
        menu.performIdentifierAction(R.id.navigation_home, 0)
        assertEquals(HomeActivity::class.java.name, nextStarted(home)!!.component!!.className)
    }

    @Test
    fun withoutContentTheVisitorIsTold() {
        // With the content server stopped, the launch download fails; the finally block calls
        // startContent to restart the server and reset the shared state for later tests.
        ContentServer.stop()
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // The toast comes from the failed download, so the main looper runs until a toast
            // exists.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast())
            // home_layout is not present in this case, so findViewById returns null.
            assertNull(home.findViewById(R.id.home_layout))
        } finally {
            startContent()
        }
    }

    @Test
    fun anOddNumberOfBlocksFromFourOnPutsTheFirstAlone() {
        // Five identical FAVORITES blocks make the count odd.
        val blocks = List(5) { "{'properties':[{'name':'action','value':'FAVORITES'}]}" }.joinToString(",")
        fun homeWith(fullWidth: Boolean) = Gson().fromJson(("{'applicationMetadata':{'properties':[{'name':'theme_home_first_item_full_width'," +
                "'value':'$fullWidth'}],'home':{'blocks':[$blocks]}}}").replace('\'', '"'), Application::class.java)
        tml.currentApplication = homeWith(true)
        // With theme_home_first_item_full_width set to true, the first block stands alone, so five
        // blocks give lines of 1, 2 and 2; with false, blocks pair from the start and the last one
        // stands alone, giving 2, 2 and 1.
        assertEquals(listOf(1, 2, 2), lines(Robolectric.buildActivity(HomeActivity::class.java).setup().get()).map { it.childCount })
        tml.currentApplication = homeWith(false)
        assertEquals(listOf(2, 2, 1), lines(Robolectric.buildActivity(HomeActivity::class.java).setup().get()).map { it.childCount })
    }
}

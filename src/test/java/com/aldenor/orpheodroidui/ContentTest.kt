/*
 * Exercises the controller layer without screens. It reads a downloaded tour and its files back
 * through DataFilesPersistence, resolves typed properties and assets of TourML elements parsed
 * from JSON, reads theme values and locale-dependent translations from the current application,
 * and turns stop positions into GPS triggers. Apart from the first case, each case builds its
 * model with the json helper, so it depends only on the parsed text; the first needs loadTour to
 * have downloaded the sample tour.
 */
package com.aldenor.orpheodroidui

import android.graphics.Color
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidmodel.tourml.extended.Block
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.triggering.manager.TriggerUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Locale

class ContentTest : AppTest() {
    /**
     * Every apostrophe becomes a double quote, so the JSON literals need no escaping, but no value
     * written with this helper can contain an apostrophe.
     */
    private inline fun <reified T> json(text: String): T = Gson().fromJson(text.replace('\'', '"'), T::class.java)

    @Test
    fun aDownloadedTourIsReadBackWithItsSources() {
        val tour = loadTour()
        val persistence = DataFilesPersistence(null)
        var stored: List<Tour>? = null
        // The result is read right after the call without waiting, so the test relies on getTours
        // calling the handler before it returns; the single() below also requires the null entry
        // in the list to yield no tour.
        persistence.getTours(listOf(tml.getTourRef(tml.currentApplication, "visit-en"), null), object : PersistenceHandler<Any>() {
            override fun onSuccessLoadTours(tours: List<Tour>?) {
                stored = tours
            }
        })
        assertEquals(tour.stops.map { it.id }, stored!!.single().stops.map { it.id })
        // Only each asset's first source is checked, and distinct() drops repeated URIs, because
        // the store should hold one record per URI in this order.
        val uris = tour.assets.map { it.sourceList[0].uri }.distinct()
        var sources: List<SourceDB> = emptyList()
        persistence.getSourcesByUris(object : PersistenceHandler<Any>() {
            override fun onSuccessLoadSources(sources_: List<SourceDB>) {
                sources = sources_
            }
        }, *uris.toTypedArray())
        assertEquals(uris, sources.map { it.uri })
        // Each stored file must be non-empty, and its path must end with its recorded file name.
        assertTrue(sources.all { File(it.filePath).length() > 0 && it.filePath.endsWith(it.fileName) })
    }

    @Test
    fun propertiesAndAssetsOfElements() {
        val application = json<Application>("{'tourRefs':[{'id':'a-en'},{'id':'b-en','properties':[{'name':'tour_visible','value':'false'}]}]," +
                "'assets':[{'id':'img','sourceList':[{'uri':'i.png'}]}]}")
        val block = json<Block>("{'properties':[{'name':'tour_ref','value':'a'},{'name':'tour_ref','value':'b'},{'name':'empty','value':''}," +
                "{'name':'text','value':'x'},{'name':'number','value':'12'},{'name':'color','value':'#FF0000'},{'name':'word','value':'1x'}]," +
                "'assetRefList':[{'id':'img','usage':'image'}]}")
        // The block has two tour_ref properties: getProperties returns both in order, while
        // getProperty returns the first.
        assertEquals(listOf("a", "b"), tml.getProperties<String>(block, "tour_ref"))
        assertEquals("a", tml.getProperty(block, "tour_ref"))
        // With a list of names, the first name with a non-empty value wins: "missing" is absent
        // and "empty" is "", so "text" gives "x".
        assertEquals("x", tml.getProperty(block, listOf("missing", "empty", "text")))
        assertEquals(12, tml.getIntProperty(block, "number"))
        // getIntProperty also accepts a colour string, so "#FF0000" gives Color.RED, while "1x"
        // parses as neither and gives null; getColorProperty rejects the plain number "12".
        assertEquals(Color.RED, tml.getIntProperty(block, "color"))
        assertNull(tml.getIntProperty(block, "word"))
        assertEquals(Color.RED, tml.getColorProperty(block, "color"))
        assertNull(tml.getColorProperty(block, "number"))
        // The asset is found by usage through the block's assetRefList, then by id among the
        // application's assets: "icon" has no ref, and "image" points to "img".
        assertEquals("img", tml.getAsset(application, block, listOf("icon", "image")).id)
        assertNull(tml.getAsset(application, block, "icon"))
        // A ref with no tour_visible property is visible, and "false" hides it; the lookup by "a"
        // fails because ids must match whole, as in "a-en".
        assertTrue(tml.isTourVisible(tml.getTourRef(application, "a-en")))
        assertFalse(tml.isTourVisible(tml.getTourRef(application, "b-en")))
        assertNull(tml.getTourRef(application, "a"))
    }

    @Test
    fun themeValuesAndTranslations() {
        // The theme reads the applicationMetadata properties of the current application, so
        // setting it here is enough; startContent clears it before the next test.
        tml.currentApplication = json("{'applicationMetadata':{'properties':[{'name':'theme_color','value':'#00FF00'}," +
                "{'name':'theme_size','value':'16'},{'name':'theme_flag','value':'true'},{'name':'theme_logo','value':'logo'}]," +
                "'languages':[{'lang':'en'},{'lang':'fr'}],'translations':{'en':{'home_title':'Home'},'fr':{'home_title':'Accueil'}}}," +
                "'assets':[{'id':'logo','sourceList':[{'uri':'logo.png'}]}]}")
        val theme = ThemeManager.getInstance()
        assertEquals(Color.GREEN, theme.getProperty<Int>("theme_color"))
        assertEquals(16, theme.getProperty<Int>("theme_size"))
        assertNull(theme.getProperty<Int>("theme_missing"))
        // "16" is not taken as a colour, so getColor returns the default 7.
        assertEquals(7, theme.getColor("theme_size", 7))
        assertTrue(theme.isProperty("theme_flag"))
        // theme_logo holds an asset id, which resolves to the first source URI of that asset.
        assertEquals("logo.png", theme.getAssetUri("theme_logo"))

        val translations = TranslationManager.getInstance()
        val locale = Locale.getDefault()
        // The default locale is shared by the whole process, so the finally block restores it for
        // the tests that follow.
        try {
            Locale.setDefault(Locale.FRENCH)
            assertEquals("Accueil", translations.getTranslationForDefaultLocale(app, "home_title"))
            // The application has no German translations, and the English text comes back.
            Locale.setDefault(Locale.GERMAN)
            assertEquals("Home", translations.getTranslationForDefaultLocale(app, "home_title"))
        } finally {
            Locale.setDefault(locale)
        }
        // A key missing from the application's translations still gives "Restart", while an
        // unknown key gives null.
        assertEquals("Restart", translations.getTranslationForDefaultLocale(app, "restart_button"))
        assertNull(translations.getTranslationForDefaultLocale(app, "no_such_text"))
    }

    @Test
    fun stopsWithAPositionBecomeTriggers() {
        val stops = json<Array<Stop>>("[{'id':'a','properties':[{'name':'geoposition_latitude','value':'48.5'},{'name':'geoposition_longitude','value':'2.25'}," +
                "{'name':'geoposition_inner_radius','value':'5'},{'name':'keycode','value':'9'}]}," +
                "{'id':'b','properties':[{'name':'geoposition_latitude','value':'0'},{'name':'geoposition_longitude','value':'2'}]},{'id':'c'}]")
        // Stop b, whose latitude is 0, and stop c, which has no position, make no trigger. Stop a
        // takes its inner radius of 5 from its own property and its outer radius from the 20.0
        // argument.
        val trigger = TriggerUtils.stopsToGpsTrigger(stops.toList(), 10.0, 20.0).single()
        assertEquals("a", trigger.stop.id)
        assertEquals(2.25, trigger.position.longitude, 0.0)
        assertEquals(48.5, trigger.position.latitude, 0.0)
        assertEquals(5.0, trigger.innerRadius, 0.0)
        assertEquals(20.0, trigger.outerRadius, 0.0)
        assertEquals(9, trigger.keycode)
    }
}

/*
 * Builds the home screen as a grid of blocks taken from the application metadata, and sets up the
 * action bar. Blocks are filtered by shouldDisplayBlock and laid out in horizontal LinearLayout
 * rows that share a fixed total weight. Each block becomes a HomeBlockView whose click is handled
 * by BlockPresenter. The action bar shows either a theme logo or a translated title, plus a scan
 * button when no application id or server URIs are configured. The members are open and protected
 * so subclasses can change the layout or the filtering, and each resume logs a screen view.
 */
package com.aldenor.orpheodroidui.home

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidmodel.tourml.extended.Block
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.OrpheoApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.presenters.BlockPresenter
import java.util.Locale
import kotlin.math.ceil

open class HomeActivity : NavigationViewActivity() {

    companion object {
        /**
         * Split evenly across the rows, so with 3 rows each row gets a weight of 2.
         */
        protected var PARENT_LAYOUT_WEIGHT = 6f //Weight of the parent layout so that it takes all the available space to display the blocks
    }

    protected lateinit var dataPersistence: IDataPersistence
    protected lateinit var blockPresenter: BlockPresenter
    protected lateinit var app: Application
    protected lateinit var currentLanguage: String

    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        setContentView(R.layout.home)

        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        // shouldDisplayBlock appends this language to tour_ref values when it looks up tours.
        currentLanguage = (getApplication() as OrpheoApplication).getLanguage()?.lang
                ?: Locale.getDefault().language
        dataPersistence = DataFilesPersistence(this)
        blockPresenter = BlockPresenter()
        // This must be assigned before buildHomeLayout, because shouldDisplayBlock reads app.
        app = TourMLManager.getInstance().currentApplication

        initActionBar()

        val home_layout = findViewById<LinearLayout>(R.id.home_layout)
        val blocks = app.applicationMetadata?.home?.blocks ?: emptyList()
        buildHomeLayout(home_layout, blocks)

        ThemeManager.getInstance().getProperty<Int>("theme_tour_bg_color")?.let {
            mDrawerLayout.setBackgroundColor(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Firebase Analytics.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, resources.getString(R.string.analytics_screen_home))
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, javaClass.simpleName)
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    protected open fun buildHomeLayout(parent: LinearLayout, blocks: List<Block>) {
        val validBlocks = blocks.filter { shouldDisplayBlock(it) }

        // Up to three blocks are shown one per line, and four or more two per line. For example, 5
        // blocks give 2 per line and ceil(5/2) = 3 lines.
        val nbElementsPerLine = if (validBlocks.size < 4) 1 else 2
        val nbLines = ceil(validBlocks.size.toFloat() / nbElementsPerLine).toInt()
        // This can only be true with two per line and an odd count, because any size % 1 is 0.
        val firstItemFullWidth = ThemeManager.getInstance().isProperty("theme_home_first_item_full_width") && (validBlocks.size % nbElementsPerLine != 0)

        var line = buildLineLayout(parent, nbLines)
        validBlocks.forEachIndexed { index, block ->
            if (line.childCount >= nbElementsPerLine || (firstItemFullWidth && index == 1)) {
                line = buildLineLayout(parent, nbLines)
            }
            buildBlockLayout(line, block)
        }
    }

    protected open fun buildLineLayout(parent: LinearLayout, nbLine: Int): LinearLayout {
        val line_layout = LinearLayout(this)
        // A height of 0 plus a weight lets the rows divide the parent's height among themselves.
        line_layout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, PARENT_LAYOUT_WEIGHT / nbLine)
        line_layout.orientation = LinearLayout.HORIZONTAL
        parent.addView(line_layout)
        return line_layout
    }

    protected open fun buildBlockLayout(parent: LinearLayout, block: Block) {
        val block_view = HomeBlockView(parent.context)
        block_view.updateView(block)
        block_view.setOnClickListener({ blockPresenter.clickBlock(this@HomeActivity, block) })
        // With no weightSum set, a block alone in a row takes the whole width, while two blocks
        // split the row in half.
        val params = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f)
        parent.addView(block_view, params)
    }

    protected open fun shouldDisplayBlock(block: Block): Boolean {
        // A block whose action is not TOURS (ignoring case), including one with no action, is
        // always shown. A TOURS block is shown only if one of its tour_ref values, suffixed with
        // "-" and the language (for example "museum-fr"), resolves to a visible tour not marked
        // tour_hide_from_default_list. A TOURS block with no tour_ref is hidden.
        return !TourMLManager.getInstance().getProperty<String>(block, "action").equals("TOURS", ignoreCase = true) || TourMLManager.getInstance().getProperties<String>(block, "tour_ref").any {
            val tourRef: TourRef? = TourMLManager.getInstance().getTourRef(app, it + "-" + currentLanguage)
            return@any tourRef != null
                    && TourMLManager.getInstance().isTourVisible(tourRef)
                    && !TourMLManager.getInstance().isProperty(tourRef, "tour_hide_from_default_list")
        }
    }

    protected open fun initActionBar() {
        actionBar.displayHome(false)

        val applicationId = TranslationManager.getInstance().getTranslationForDefaultLocale<String, String>(applicationContext, "application_id")
        val serverurl = resources.getStringArray(R.array.default_server_uris)
        // The scan button appears when either no application id is translated or no default server
        // URI is listed.
        if (applicationId.isNullOrBlank() || serverurl.isEmpty()) {
            actionBar.displayScan(true)
        }

        // A non-blank logo URI clears the title and loads the bitmap into the title image; a blank
        // or missing URI falls back to the translated home_title.
        ThemeManager.getInstance().getAssetUri("theme_actionbar_logo")?.let {
            if (!it.isBlank()) {
                actionBar.setTitle("")
                AssetPresenter.loadBitmapInto(dataPersistence, it, actionBar.titleImageView)
            } else {
                actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(applicationContext, "home_title"))
            }
        } ?: run {
            actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(applicationContext, "home_title"))
        }

    }
}

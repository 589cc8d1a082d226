/*
 * Shows a quiz stop whose propositions are texts with optional images. onViewCreated reads the
 * stop's properties for the layout mode, the thumbnail format and up to four propositions. It then
 * builds an adapter that marks the answers already recorded as good, and lays the items out as a
 * two-column grid or a list. Item heights are recomputed after layout and on each configuration
 * change so that the rows fill the recycler's height. The question image arrives through a
 * download callback: the callback looks up the stored source and passes the bitmap to
 * displayImage, which hides the progress bar.
 */
package com.aldenor.orpheodroidui.stop.quizz.text

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.list.ListItemMarginDecoration
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat
import com.aldenor.orpheodroidui.stop.list.grid.CustomGridLayoutManager
import com.aldenor.orpheodroidui.stop.list.grid.GridItemMarginDecoration
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzFragment
import com.aldenor.orpheodroidutils.ImageFactory

open class StopQuizzTextsFragment : StopQuizzFragment() {

    protected lateinit var propositionsContainer: ViewGroup
    protected lateinit var recyclerPropositions: RecyclerView
    protected lateinit var pg: ProgressBar
    protected lateinit var questionImageView: ImageView

    /**
     * TextProposition equality uses only the index, so this set holds at most one proposition per
     * slot.
     */
    protected var propositions: MutableSet<TextProposition> = mutableSetOf()

    /**
     * Pixel gap between items, read in onViewCreated and used by both the item decorations and the
     * height calculation.
     */
    protected var propositionItemMargin = 0

    protected var propositionImageFormat: ListThumbnailFormat =
            ListThumbnailFormat.LeftAlign
    protected var propositionGridMode: Boolean = false

    protected var bitmapQuestion: Bitmap? = null

    protected lateinit var propositionsAdapter: QuizzTextPropositionAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.stop_quizz_texts, container, false)
        propositionsContainer = view.findViewById(R.id.stop_quizz_texts_layout_propositions)
        questionTextView = view.findViewById(R.id.stop_quizz_texts_question)
        questionImageView = view.findViewById(R.id.stop_quizz_texts_question_image)
        recyclerPropositions = view.findViewById(R.id.stop_quizz_texts_recycler_propositions)
        pg = view.findViewById(R.id.stop_quizz_texts_pg)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        propositionItemMargin = resources.getDimensionPixelSize(R.dimen.list_item_divider_height)
        // Grid mode is on when the property equals "grid" ignoring case, and also when the
        // property is absent; any other value selects the list layout.
        propositionGridMode = TourMLManager.getInstance().getProperty(mStop, "quizz_propositions_mode")?.equals("grid", true) ?: true
        TourMLManager.getInstance().getProperty(mStop, "quizz_propositions_thumbnail_type")?.let {
            // A blank value keeps LeftAlign, while a name that matches no ListThumbnailFormat
            // constant makes valueOf throw.
            if (it.isNotBlank())    propositionImageFormat = ListThumbnailFormat.valueOf(it)
        }

        questionTextView.setTextColor(
                ThemeManager.getInstance()
                        .getColor("theme_quizz_txt_color", Color.BLACK)
        )

        questionTextView.movementMethod = ScrollingMovementMethod()
        questionTextView.text = HtmlCompat.fromHtml(question ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        questionTextView.setTextSize(FontSize.subtitle1)

        propositionsContainer.setBackgroundColor(
                ThemeManager.getInstance()
                        .getColor("theme_quizz_color_tabs_propositions", 0)
        )

        pg.visibility = View.VISIBLE

        // Probes slots 1 to 4 and keeps a slot if it has non-blank text or an image, so its index
        // is preserved; for example, text only in slots 1 and 3 yields propositions with indices 1
        // and 3.
        var i = 1
        while (true) {
            val answerText = TourMLManager.getInstance().getProperty(mStop, "quizz_proposition_text_" + i) ?: ""
            val answerImage = TourMLManager.getInstance().getAsset(mTour, mStop, "quizz_proposition_image_" + i)
            if (answerText.isNotBlank() || answerImage != null){
                propositions.add(TextProposition(i, answerText, answerImage))
            }

            if (++i > 4) break
        }

        // Hides the whole image block when the stop declares no question image asset.
        if (TourMLManager.getInstance().getAsset(mTour, mStop, "quizz_question_image") == null) {
            view.findViewById<View>(R.id.stop_quizz_texts_question_layout_image).visibility = View.GONE
        }

        // Must run before onStart, which sets a listener on the lateinit adapter that is created
        // here.
        initPropositions()

        DownloadManager.getInstance().downloadStopAssets(context, mTour, mStop, dataPersistence, object : DownloadAssetHandler() {
            override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                // A null usage makes the check fall through to the ignored branch, so only the
                // asset whose usage names the question image reloads the bitmap.
                if (downloadAsset.assetRef?.usage?.contains("quizz_question_image") != true) {
                    //Le fichier téléchargé n'est pas associé a l'image de la question donc on ne fait rien
                } else {
                    // Download callbacks may arrive off the main thread, so the view work is
                    // posted to the UI thread.
                    activity?.runOnUiThread { initializeBitmap(downloadAsset.asset) }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Clicks are only delivered between onStart and onStop.
        propositionsAdapter.onItemClickListener = View.OnClickListener { onAnswerViewClicked(it) }
    }

    override fun onStop() {
        super.onStop()
        propositionsAdapter.onItemClickListener = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updatePropositionsSize()
    }

    /**
     * Initialize the bitmap
     */
    protected fun initializeBitmap(asset: Asset) {
        // Only the first source's URI is used; it is null when the asset has no sources.
        dataPersistence.getSourceByUri(asset.sourceList?.firstOrNull()?.uri, object : PersistenceHandler<Any>() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                // A missing source leaves the bitmap null, and displayImage then hides the image
                // view.
                bitmapQuestion = source?.let { ImageFactory.createBitmapFromFilePath(context, it.filePath) }
                displayImage()
            }
        })
    }


    /**
     * Set a image for the question
     */

    protected fun displayImage() {
        pg.visibility = View.GONE
        if (bitmapQuestion != null) {
            questionImageView.setImageBitmap(bitmapQuestion)
        } else {
            questionImageView.visibility = View.GONE
        }
    }

    protected fun initPropositions() {
        // Keeps only the answer keys mapped to true, in their original order, so that the adapter
        // can show these answers as already found.
        val goodPropositions = answers.filterTo(LinkedHashMap()) { it.value == true }
        propositionsAdapter = buildPropositionsAdapter(goodPropositions.keys.toList())
        recyclerPropositions.adapter = propositionsAdapter
        recyclerPropositions.setHasFixedSize(true)

        if (propositionGridMode) {
            recyclerPropositions.layoutManager = CustomGridLayoutManager(context, 2)
            recyclerPropositions.addItemDecoration(GridItemMarginDecoration(propositionItemMargin))
        }else {
            recyclerPropositions.layoutManager = LinearLayoutManager(context)
            recyclerPropositions.addItemDecoration(ListItemMarginDecoration(propositionItemMargin))
        }

        updatePropositionsSize()
    }

    protected fun updatePropositionsSize() {
        recyclerPropositions.post {
            // Runs after layout so the height is measured. In grid mode two propositions share a
            // row, so 3 propositions give ceil(3 / 2.0) = 2 rows. With no propositions there is no
            // row to size.
            val itemCount = if (propositionGridMode) Math.ceil(propositions.size / 2.0).toInt() else propositions.size
            if (itemCount == 0) return@post
            // For example, a 1000 px recycler with a 10 px margin and 4 list items gives a margin
            // of 30 and rows of (1000 - 30) / 4 = 242 px.
            val margin = (itemCount - 1) * propositionItemMargin
            val itemSize = (recyclerPropositions.height - margin) / itemCount
            propositionsAdapter.itemHeight = itemSize
        }
    }

    /**
     * Open so that subclasses can supply their own adapter; the adapter receives the propositions
     * set, the thumbnail format, the good answer keys and colorRightAnswer.
     */
    protected open fun buildPropositionsAdapter(restoreGoodAnswer: List<String>) = QuizzTextPropositionAdapter(
            propositions,
            propositionImageFormat,
            restoreGoodAnswer,
            colorRightAnswer
    )
}

/*
 * Shows an image quiz with four fixed proposition slots, each made of a container, an image and a
 * progress bar. onCreateView binds every lateinit view, so it must run before onViewCreated.
 * onViewCreated styles the question and highlights slots flagged in answers, then fills each slot
 * through initAnswerView. A slot with no proposition image asset, or whose bitmap comes back null,
 * is hidden.
 */
package com.aldenor.orpheodroidui.stop.quizz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.text.HtmlCompat

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter

class StopQuizzImagesFragment : StopQuizzFragment() {

    /**
     * Slots are numbered 1 to 4 through fields 1 to 4. The same numbers, as strings, key the
     * answers map, the asset names and each image's tag.
     */
    private lateinit var container1: ViewGroup
    private lateinit var container2: ViewGroup
    private lateinit var container3: ViewGroup
    private lateinit var container4: ViewGroup
    private lateinit var imageView1: ImageView
    private lateinit var imageView2: ImageView
    private lateinit var imageView3: ImageView
    private lateinit var imageView4: ImageView
    private lateinit var pg1: ProgressBar
    private lateinit var pg2: ProgressBar
    private lateinit var pg3: ProgressBar
    private lateinit var pg4: ProgressBar
    private lateinit var propositionsContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.stop_quizz_images, container, false)
        container1 = rootView.findViewById(R.id.stop_quizz_images_layout_image1)
        container2 = rootView.findViewById(R.id.stop_quizz_images_layout_image2)
        container3 = rootView.findViewById(R.id.stop_quizz_images_layout_image3)
        container4 = rootView.findViewById(R.id.stop_quizz_images_layout_image4)
        imageView1 = rootView.findViewById(R.id.stop_quizz_images_image1)
        imageView2 = rootView.findViewById(R.id.stop_quizz_images_image2)
        imageView3 = rootView.findViewById(R.id.stop_quizz_images_image3)
        imageView4 = rootView.findViewById(R.id.stop_quizz_images_image4)
        pg1 = rootView.findViewById(R.id.stop_quizz_images_pg1)
        pg2 = rootView.findViewById(R.id.stop_quizz_images_pg2)
        pg3 = rootView.findViewById(R.id.stop_quizz_images_pg3)
        pg4 = rootView.findViewById(R.id.stop_quizz_images_pg4)
        // questionTextView is declared in StopQuizzFragment but is assigned here from this layout.
        questionTextView = rootView.findViewById(R.id.stop_quizz_images_question)
        propositionsContainer = rootView.findViewById(R.id.stop_quizz_images_layout_images)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val color = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK)
        questionTextView.setTextColor(color)

        questionTextView.setTextSize(FontSize.subtitle1)
        // Only entries equal to true call animateGreen, and false or missing keys leave the slot
        // alone. This runs before initAnswerView starts loading the images.
        if (answers?.isNotEmpty() == true) {

            if (answers?.get("1") == true) {
                animateGreen(imageView1)
            }
            if (answers?.get("2") == true) {
                animateGreen(imageView2)
            }
            if (answers?.get("3") == true) {
                animateGreen(imageView3)
            }
            if (answers?.get("4") == true) {
                animateGreen(imageView4)
            }
        }

        // ScrollingMovementMethod lets a long question scroll inside the TextView instead of being
        // cut off.
        questionTextView.movementMethod = ScrollingMovementMethod()
        // A null question renders as empty text. The HTML is parsed in compact mode.
        questionTextView.text = HtmlCompat.fromHtml(question ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)

        // The background is set only when the theme defines this property. Otherwise the layout's
        // own background stays.
        ThemeManager.getInstance().getProperty<Int>("theme_quizz_color_tabs_propositions")?.run { propositionsContainer.setBackgroundColor(this) }

        initAnswerView(
                container = container1,
                imageView = imageView1,
                pg = pg1,
                answerIndex = "1")

        initAnswerView(
                container = container2,
                imageView = imageView2,
                pg = pg2,
                answerIndex = "2")

        initAnswerView(
                container = container3,
                imageView = imageView3,
                pg = pg3,
                answerIndex = "3")

        initAnswerView(
                container = container4,
                imageView = imageView4,
                pg = pg4,
                answerIndex = "4")

    }

    /**
     * If dataPersistence or context is null, the method returns before touching the views. The
     * slot then stays visible with its progress bar showing and no click listener.
     */
    protected fun initAnswerView(container: ViewGroup, imageView: ImageView, pg: ProgressBar, answerIndex: String) {
        val dataPersistence = this.dataPersistence ?: return
        val context: Context = context ?: return
        // The asset name is built from the index, so answerIndex "2" looks up
        // "quizz_proposition_image_2". A missing asset hides the whole slot.
        val asset = TourMLManager.getInstance().getAsset(mTour, mStop, "quizz_proposition_image_$answerIndex") ?: run {
            container.visibility = View.GONE
            return
        }
        // The tag stores the slot index, which is the only thing that tells the shared
        // onAnswerViewClicked handler which proposition was tapped.
        imageView.tag = answerIndex
        imageView.setOnClickListener(this::onAnswerViewClicked)
        AssetPresenter.loadBitmap(dataPersistence, context, asset,
                object : AssetPresenter.BitmapHandler {
                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        // The progress bar is hidden whether or not loading succeeded. A null
                        // bitmap then hides the slot, so a proposition with no image is never
                        // shown.
                        pg.visibility = View.GONE
                        if (bitmap == null) {
                            container.visibility = View.GONE
                        } else {
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                })
    }


}

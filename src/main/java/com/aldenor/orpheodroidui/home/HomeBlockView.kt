/*
 * Shows one home-screen block as a RelativeLayout with a background image and a title. Each
 * constructor inflates the layout and binds the views, so updateView can then fill them from a
 * TourML block. The title comes from the block's translation key, its text colour from the block's
 * properties, and the image is an asset that AssetPresenter loads. Subclasses can override
 * updateView and use the protected views.
 */
package com.aldenor.orpheodroidui.home

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.extended.Block
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter

open class HomeBlockView : RelativeLayout {
    protected lateinit var imgBackground: ImageView
    protected lateinit var txtTitle: OrpheoTextView

    /**
     * Created lazily, so it is only built the first time an image asset is loaded.
     */
    protected val dataPersistence: DataFilesPersistence by lazy {
        DataFilesPersistence(context)
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Every constructor calls this, so the lateinit views are always bound before updateView uses
     * them.
     */
    private fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.home_block, this, true)

        imgBackground = findViewById(R.id.home_block_img_background)

        txtTitle = findViewById(R.id.home_block_txt_title)
        txtTitle.setTextSize(FontSize.body2)
    }

    /**
     * Update the view with the given TourML block.
     * @param block TourML block.
     */
    open fun updateView(block: Block) {
        // Title
        val titleKey = TourMLManager.getInstance().getProperty(block, "translation_key")
        if (titleKey != null) {
            // Set text in the view
            txtTitle.text = TranslationManager.getInstance().getTranslationForDefaultLocale(context, titleKey)

            // When the block has no color_text property, the title falls back to black.
            val colorText = TourMLManager.getInstance().getIntProperty(block, "color_text") ?: Color.BLACK
            txtTitle.setTextColor(colorText)
            txtTitle.visibility = View.VISIBLE
        } else {
            // GONE takes the title out of the layout, so it uses no space.
            txtTitle.visibility = View.GONE
        }

        // Background image
        val app = TourMLManager.getInstance().currentApplication
        val asset = TourMLManager.getInstance().getAsset(app, block, "image")
        if (asset != null) {
            AssetPresenter.loadBitmapInto(context, dataPersistence, asset, imgBackground)
            imgBackground.visibility = View.VISIBLE
        } else {
            // Unlike the title, INVISIBLE keeps the image's space in the layout.
            imgBackground.visibility = View.INVISIBLE
        }

        // Background color
        val colorBackground = TourMLManager.getInstance().getIntProperty(block, "color_bg")
        // When color_bg is absent the background is left as it was, so a colour set by an earlier
        // updateView call stays.
        if (colorBackground != null)
            setBackgroundColor(colorBackground)
    }
}

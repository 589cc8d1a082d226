/*
 * Shows a set of text answer options for a quiz as RecyclerView rows, each with its answer text,
 * an optional thumbnail and a color overlay for answers listed in goodAnswerIndexToRestore. The
 * row height comes from outside through itemHeight, and setting it rebinds every row. In LeftAlign
 * format it also sets the thumbnail width. The view holder applies theme colors, auto-sized text
 * and format-specific layout once per created row. Taps on the answer text go to
 * onItemClickListener, and the tapped view's tag carries the option's index.
 */
package com.aldenor.orpheodroidui.stop.quizz.text

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat
import com.aldenor.orpheodroidutils.ImageFactory

/**
 * Rows follow the set's iteration order through elementAt, and goodAnswerIndexToRestore is matched
 * against proposition.index converted to a string.
 */
class QuizzTextPropositionAdapter(
        private val propositions: Set<TextProposition>,
        private var thumbnailFormat: ListThumbnailFormat = ListThumbnailFormat.FullWidthFixedHeight,
        private val goodAnswerIndexToRestore: List<String>,
        private val goodAnswerColor: Int
) : RecyclerView.Adapter<QuizzTextPropositionAdapter.PropositionViewHolder>() {

    /**
     * Stays 0 until assigned; each assignment calls notifyDataSetChanged so that every bound row
     * picks up the new height.
     */
    var itemHeight : Int = 0
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    var onItemClickListener : View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropositionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.stop_quizz_texts_proposition_item, parent, false)
        // These match-parent params are only a starting point, because onBindViewHolder overwrites
        // the height with itemHeight.
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        return PropositionViewHolder(itemView, thumbnailFormat)
    }

    val dataPersistence = DataFilesPersistence(null)

    override fun onBindViewHolder(holder: PropositionViewHolder, position: Int) {
        // elementAt walks the set from its start, so each bind takes time linear in position.
        val proposition = propositions.elementAt(position)

        // The click listener receives this view, so the tag is how a listener tells which option
        // was tapped.
        holder.txtAnswer.tag = proposition.index.toString()
        holder.txtAnswer.text = proposition.answer
        holder.imgThumbnail.visibility = if(proposition.image == null) View.GONE else View.VISIBLE
        // Clears any bitmap left from the option this recycled row showed before, so it is not
        // visible while the new image loads.
        holder.imgThumbnail.setImageBitmap(null)
        proposition.image?.let { image ->
            AssetPresenter.loadBitmapInto(
                /* context = */ holder.itemView.context,
                /* dataPersistence = */ dataPersistence,
                /* asset = */ image,
                /* imageView = */ holder.imgThumbnail
            )
        }

        holder.itemView.layoutParams.height = itemHeight
        holder.itemView.requestLayout()

        if(thumbnailFormat == ListThumbnailFormat.LeftAlign) {
            val marginParams = holder.imgThumbnail.layoutParams as? RelativeLayout.LayoutParams
            val bottomMargin = marginParams?.bottomMargin?: 0

            // For example, with itemHeight 200 and a bottom margin of 10, the thumbnail width
            // becomes 180.
            holder.imgThumbnail.layoutParams.width = itemHeight - bottomMargin*2
            holder.imgThumbnail.requestLayout()
        }

        val filterColor = if(goodAnswerIndexToRestore.contains(proposition.index.toString())) goodAnswerColor else Color.TRANSPARENT
        holder.viewFilter.setBackgroundColor(filterColor)
    }

    override fun getItemCount(): Int {
        return propositions.size
    }

    override fun onViewAttachedToWindow(holder: PropositionViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The listener is set on attach and cleared on detach, so only attached rows forward
        // clicks to onItemClickListener.
        holder.txtAnswer.setOnClickListener { v -> onItemClicked(v) }
    }

    override fun onViewDetachedFromWindow(holder: PropositionViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.txtAnswer.setOnClickListener(null)
    }

    private fun onItemClicked(v: View) {
        onItemClickListener?.onClick(v)
    }

    class PropositionViewHolder(view: View, thumbnailFormat: ListThumbnailFormat) : RecyclerView.ViewHolder(view) {
        val imgThumbnail: ImageView = view.findViewById<ImageView>(R.id.stop_quizz_texts_prop_img_vignette).apply {
            // In every format except LeftAlign, the thumbnail fills the whole row with no margins;
            // LeftAlign keeps the layout's values, and its width is set at bind time.
            if(thumbnailFormat != ListThumbnailFormat.LeftAlign) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT

                (layoutParams as? RelativeLayout.LayoutParams)?.setMargins(0, 0, 0, 0)

                requestLayout()
            }
        }

        val viewFilter: View = view.findViewById(R.id.stop_quizz_texts_prop_filter)

        val container: ViewGroup = view.findViewById<ViewGroup>(R.id.stop_quizz_texts_prop_container).apply {
            this.setBackgroundColor(ThemeManager.getInstance().getColor(
                    "theme_quizz_proposition_color",
                    Color.WHITE))
        }

        val txtAnswer: OrpheoTextView = view.findViewById<OrpheoTextView>(R.id.stop_quizz_texts_prop_text).apply {
            // The largest auto-size step is body1 converted to sp; text shrinks from there down to
            // 12sp in steps of 1sp.
            val titleSizeSp = ImageFactory.convertPixelToSp(this.context,FontSize.body1.size).toInt()
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 12, titleSizeSp, 1, TypedValue.COMPLEX_UNIT_SP)
            this.setTextColor(ThemeManager.getInstance().getColor(
                    "theme_quizz_txt_proposition_color",
                    Color.BLACK)
            )
            // Removing END_OF stops the text from being placed after the thumbnail, which fills
            // the row in these formats.
            if(thumbnailFormat != ListThumbnailFormat.LeftAlign) {
                (layoutParams as? RelativeLayout.LayoutParams)?.removeRule(RelativeLayout.END_OF)
            }
        }
    }
}

/*
 * Shows favorite stops in a list, binding each FavoritesItem's title, author, date and thumbnail
 * to a recycled or freshly inflated row. Thumbnails are loaded through AssetPresenter with the
 * file persistence.
 */
package com.aldenor.orpheodroidui.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter

class FavoritesAdapter(context: Context) : ArrayAdapter<FavoritesItem>(context, R.layout.favorites_item) {

    private val dataPersistence = DataFilesPersistence(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.favorites_item, parent, false)
        val item = getItem(position)!!
        view.findViewById<TextView>(R.id.favorites_item_title).text = item.title
        view.findViewById<TextView>(R.id.favorites_item_author).text = item.author
        view.findViewById<TextView>(R.id.favorites_item_date).text = item.date
        val image = view.findViewById<ImageView>(R.id.favorites_item_image)
        // A recycled row may still show an earlier item's image, so the image is cleared before
        // any new load, and items without img stay blank.
        image.setImageDrawable(null)
        item.img?.let { AssetPresenter.loadBitmapInto(dataPersistence, it, image) }
        return view
    }
}

package com.aldenor.orpheodroidui.stop.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter

/**
 * Lists stops with their title and their list_item_image; a tap goes to onStopClicked.
 */
class ListAdapter(private val context: Context?, private val dataPersistence: IDataPersistence?) : RecyclerView.Adapter<ListAdapter.StopViewHolder>() {

    var stops: List<Stop> = emptyList()
    var onStopClicked: ((Stop) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            StopViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stop_list_item, parent, false))

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        val stop = stops[position]
        holder.title.text = stop.title
        holder.image.setImageDrawable(null)
        val asset = TourMLManager.getInstance().getAsset(TourMLManager.getInstance().currentTour, stop, "list_item_image")
        holder.image.visibility = if (asset == null) View.GONE else View.VISIBLE
        if (asset != null && context != null && dataPersistence != null) {
            AssetPresenter.loadBitmapInto(context, dataPersistence, asset, holder.image)
        }
        holder.itemView.setOnClickListener { onStopClicked?.invoke(stop) }
    }

    override fun getItemCount() = stops.size

    class StopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.stop_list_item_image)
        val title: OrpheoTextView = view.findViewById<OrpheoTextView>(R.id.stop_list_item_title).apply { setTextSize(FontSize.body1) }
    }
}

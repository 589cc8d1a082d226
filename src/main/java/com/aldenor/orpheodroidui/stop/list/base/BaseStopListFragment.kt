/*
 * Shows a list stop's linked stops in a RecyclerView. Subclasses supply the layout manager, the
 * margin decoration and the adapter, and onViewCreated wires them up in that order. It fills the
 * adapter with the stops named by the stop's list_stop_ref properties and starts the matching stop
 * activity on a tap.
 */
package com.aldenor.orpheodroidui.stop.list.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.list.ListAdapter

/**
 * The list stop: the stops its list_stop_ref properties name, in order; a tap opens one.
 */
abstract class BaseStopListFragment : StopFragment() {

    protected lateinit var listView: RecyclerView

    protected abstract fun buildMarginItemDecoration(): RecyclerView.ItemDecoration

    protected abstract fun buildAdapter(): ListAdapter

    protected abstract fun buildLayoutManager(): RecyclerView.LayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.stop_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tml = TourMLManager.getInstance()
        listView = view.findViewById(R.id.stop_list_recycler)
        listView.layoutManager = buildLayoutManager()
        listView.addItemDecoration(buildMarginItemDecoration())
        listView.adapter = buildAdapter().apply {
            // References that name no stop in the tour are dropped, so the list can be shorter
            // than the properties.
            stops = tml.getProperties<String>(mStop, "list_stop_ref").mapNotNull { tml.getStopById(mTour, it) }
            // Once the fragment has no activity, a tap does nothing.
            onStopClicked = { stop -> activity?.let { startActivity(StopFactory.stopActivityIntent(it, stop)) } }
        }
    }
}

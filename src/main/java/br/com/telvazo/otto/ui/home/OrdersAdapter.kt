/*
 * Shows Order items in a RecyclerView by supplying the hooks that SimpleBaseRecyclerViewAdapter
 * calls: a row count, a row view holder and an empty view holder. setItems swaps in a new list and
 * redraws, and each bound row sends taps on itself and on its button to the same
 * OnItemClickListener.
 */
package br.com.telvazo.otto.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.base.SimpleBaseRecyclerViewAdapter

import kotlinx.android.synthetic.main.item_order.view.*

class OrdersAdapter(context: Context, private val onItemClickListener: OnItemClickListener) :
    SimpleBaseRecyclerViewAdapter(context) {

    private var list: List<Order> = listOf()

    // Keeps the given list reference and then calls notifyDataSetChanged, which rebinds every
    // visible row; positions passed to onBindRecyclerViewHolder index into this list.
    fun setItems(items: List<Order>) {
        list = items
        notifyDataSetChanged()
    }

    override fun onBindRecyclerViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(list[position], onItemClickListener)
        }
    }

    override fun getItemViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // parent is nullable in the signature but dereferenced with !!, so callers must pass a
        // non-null parent.
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_order, parent, false)
        return ItemViewHolder(view)
    }

    override fun getEmptyViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_empty, parent, false)
        return ItemViewHolder(view)
    }

    // Counts only real Order rows from the list given to setItems, so it is zero before the first
    // call.
    override fun getDisplayableItemsCount() = list.size

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * with(itemView) resolves the synthetic view properties against this row's layout, and the
         * listeners are reset on every bind, so a recycled row reports the Order it currently
         * shows.
         */
        fun bind(item: Order, onItemClickListener: OnItemClickListener) = with(itemView) {
            itemAppointmentsTv.text = item.servicesNames
            itemAppointmentDayTv.text = item.day
            itemAppointmentHourTv.text = item.period
            itemAppointmentMonthTv.text = item.month
            itemAppointmentStreetTv.text = item.addressTitle
            setOnClickListener {
                onItemClickListener.onItemClicked(item)
            }
            // The button and the whole row report the same item, so the listener cannot tell which
            // one was tapped.
            itemOrderBtn.setOnClickListener {
                onItemClickListener.onItemClicked(item)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(item: Order)
    }
}

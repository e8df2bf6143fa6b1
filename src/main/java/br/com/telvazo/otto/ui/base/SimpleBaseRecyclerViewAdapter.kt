package br.com.telvazo.otto.ui.base

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter that shows its items, or a single empty-state row when there are none.
 *
 * Subclasses give the number of items, the two kinds of holder and the binding of an item row.
 * onBindRecyclerViewHolder is called for item rows only (position < getDisplayableItemsCount()),
 * never for the empty row, so the empty row's layout must carry its own content.
 */
abstract class SimpleBaseRecyclerViewAdapter(protected val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_EMPTY = 1
    }

    abstract fun getDisplayableItemsCount(): Int

    abstract fun onBindRecyclerViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun getItemViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    abstract fun getEmptyViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    override fun getItemCount(): Int = if (isEmpty()) 1 else getDisplayableItemsCount()

    override fun getItemViewType(position: Int): Int = if (isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_EMPTY) getEmptyViewHolder(parent) else getItemViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_ITEM) {
            onBindRecyclerViewHolder(holder, position)
        }
    }

    private fun isEmpty() = getDisplayableItemsCount() == 0
}

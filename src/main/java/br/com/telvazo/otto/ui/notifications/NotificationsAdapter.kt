/*
 * Binds a list of ChatResponse items to rows showing title, date, message and an unread marker,
 * with a placeholder row when the list is empty. setItems replaces the whole list and redraws
 * every row, and the count reported to the base class is just the list size. Item rows and the
 * empty row both use ItemViewHolder. They differ only in which layout was inflated and which bind
 * overload is called.
 */
package br.com.telvazo.otto.ui.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.ui.base.SimpleBaseRecyclerViewAdapter
import br.com.telvazo.otto.utils.extensions.setVisible
import kotlinx.android.synthetic.main.item_notification.view.*
import kotlinx.android.synthetic.main.placeholder_default_general.view.*
import org.jetbrains.anko.textColor

class NotificationsAdapter(context: Context) : SimpleBaseRecyclerViewAdapter(context) {

    private var list: List<ChatResponse> = emptyList()

    fun setItems(items: List<ChatResponse>) {
        list = items

        notifyDataSetChanged()
    }

    override fun getDisplayableItemsCount() = list.size

    override fun onBindRecyclerViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NotificationsAdapter.ItemViewHolder -> {
                // With an empty list there is no item at position, so the no-argument bind fills
                // the placeholder layout's views instead; it expects the holder inflated by
                // getEmptyViewHolder.
                if(list.isNotEmpty()) {
                    holder.bind(list[position])
                } else {
                    holder.bind()
                }
            }
        }
    }

    override fun getItemViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_notification, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ChatResponse) {
            itemView.notificationTitleTv.text = item.title
            itemView.notificationDateTv.text = item.date
            itemView.notificationMessageTv.text = item.message

            // The new-item icon is shown only for unread items.
            itemView.notificationIsNewIv.setVisible(!item.read)
        }

        fun bind() {
            itemView.item_default_title.text = itemView.context
                    .getString(R.string.empty_notifications)
            itemView.item_default_title.textColor = ContextCompat.getColor(
                    itemView.context,
                    R.color.color_gray_light)
            itemView.item_default_icon.setImageDrawable(ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_notif_bell))

            // The placeholder layout's action button is hidden, so the empty state has no button.
            itemView.item_default_button.setVisible(false)
        }

    }

    /**
     * Uses the same holder class as item rows but with the placeholder layout, whose item_default
     * views are what bind() writes to.
     */
    override fun getEmptyViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.placeholder_default_general, parent, false)
        return ItemViewHolder(view)
    }
}

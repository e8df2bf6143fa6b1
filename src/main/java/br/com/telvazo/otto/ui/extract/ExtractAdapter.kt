/*
 * Lists the orders of one period in a RecyclerView, or a single placeholder row when the list is
 * empty. getItemViewType and onCreateViewHolder agree on type 3 for that placeholder.
 * onBindViewHolder fills only order rows, so the empty row needs no data.
 */
package br.com.telvazo.otto.ui.extract

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.utils.extensions.changeDateFormat
import br.com.telvazo.otto.utils.extensions.formatCurrencyBRL
import br.com.telvazo.otto.utils.extensions.loadImage
import kotlinx.android.synthetic.main.item_extract.view.*

class ExtractAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var orders: List<Order> = arrayListOf()
        set(value) {
            field = value
            // The full refresh means that switching between an empty and a non-empty list also
            // swaps the placeholder row in or out.
            notifyDataSetChanged()
        }

    // A single empty-state row is shown when there are no orders
    override fun getItemCount(): Int = if(orders.isEmpty()) 1 else orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 3 marks the empty-state row
        return if(viewType == 3){
            ExtractEmptyViewHolder(
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_extract_empty, parent, false)
            )
        } else {
            ExtractViewHolder(
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_extract, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty-state holder falls through, since its layout has no order fields to fill.
        when(holder){
            is ExtractViewHolder -> holder.bind(orders[position])

        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(orders.isEmpty())
            3
        else
            super.getItemViewType(position)
    }

    inner class ExtractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(order: Order){
            // Keeps only the day part of a "dd/MM/yyyy HH:mm" value; a null from leaves the text
            // null.
            itemView.extractDataTv.text = order.from?.changeDateFormat("dd/MM/yyyy HH:mm", "dd/MM/yyyy")
            itemView.extractDescriptionTv.text = order.title
            itemView.extractIconIv.loadImage(order.mainServiceIcon)
            // The tint is forced to black after loading, whatever the icon's own colours are.
            ImageViewCompat.setImageTintList(itemView.extractIconIv, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.color_black)))
            itemView.extractOrderTv.text = itemView.context.getString(R.string.service_order, order.order_number)
            // A null total leaves the value text empty.
            itemView.extractValueTv.text = order.total?.formatCurrencyBRL()
        }
    }

    inner class ExtractEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

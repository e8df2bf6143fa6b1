/*
 * Lists service items with a name, a quantity and add and remove buttons, and reports presses
 * through setQuantity with the row index and whether to add. The adapter never changes a quantity
 * itself: the new number appears only after the owner assigns a new services list, which redraws
 * every row.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.ServiceItem
import kotlinx.android.synthetic.main.item_extra_service.view.*

class ExtraServiceAdapter(
    private val setQuantity: (index: Int, isAdd: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var services = listOf<ServiceItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_extra_service, parent, false)
        return ExtraServiceViewHolder(view)
    }

    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExtraServiceViewHolder -> {
                val service = services[position]
                holder.bind(service, position)
            }
        }
    }

    inner class ExtraServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * serviceIndex is the position at bind time; because each list replacement redraws all
         * rows, it stays in step with the current list.
         */
        fun bind(service: ServiceItem, serviceIndex: Int) {
            itemView.extraServiceTitleTv.text = service.name
            itemView.extraServiceQuantityTv.text = service.quantity.toString()

            itemView.extraServiceAddBtn.setOnClickListener { setQuantity(serviceIndex, true) }

            itemView.extraServiceRemoveBtn.setOnClickListener {
                // The quantity captured at bind time is checked: at 0 a tap is ignored, and at 2
                // it reports (index, false).
                if (service.quantity > 0) setQuantity(serviceIndex, false)
            }
        }

    }

}

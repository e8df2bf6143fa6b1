/*
 * Shows the order's offered hours as a row of toggles and reports a toggled hour's time to the
 * callback given at construction. The owner replaces the whole list through hours. Each bind
 * restores a row's checked state from its Hour before attaching the listener, so the state kept in
 * each Hour drives the toggles.
 */
package br.com.telvazo.otto.ui.new_order_request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Hour
import kotlinx.android.synthetic.main.item_hour.view.*

class HourAdapter(private val onHourSelected: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var hours: List<Hour> = emptyList()
        set(value) {
            field = value
            // Any new list, even an equal one, rebinds every row.
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_hour, parent, false)
        return HourViewHolder(view)
    }

    override fun getItemCount() = hours.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HourViewHolder) {

            val hour = hours[position]
            holder.bind(hour)
        }
    }

    inner class HourViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(hour: Hour) {
            itemView.timeTb.text = hour.time.toString()

            // Detach the listener so restoring the checked state does not trigger a selection
            itemView.timeTb.setOnCheckedChangeListener(null)
            itemView.timeTb.isChecked = hour.isSelected

            // Fires on both checking and unchecking and passes the hour's time, not its position;
            // the callback gets no checked flag.
            itemView.timeTb.setOnCheckedChangeListener { _, _ ->
                onHourSelected(hour.time)
            }
        }
    }

}

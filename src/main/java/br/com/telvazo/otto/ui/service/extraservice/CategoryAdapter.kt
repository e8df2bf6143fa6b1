/*
 * Shows categories in a RecyclerView, each row with an icon and a name, and reports a tap on a row
 * through the callback given to the constructor. Assigning a new list to categories replaces the
 * whole list and redraws it, and onBindViewHolder fills each CategoryViewHolder from the category
 * at its position.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Category
import br.com.telvazo.otto.utils.extensions.loadImage
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var categories: List<Category> = listOf()
        set(value) {
            field = value
            // Every row is redrawn with no diffing, so a changed list never leaves stale rows on
            // screen.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryViewHolder -> {
                val category = categories[position]
                holder.bind(category)
            }
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(category: Category) {
            itemView.iconIv.loadImage(category.icon)
            itemView.titleTv.text = category.name

            // The listener captures this row's category, so when a recycled row is bound again,
            // its click reports the new category.
            itemView.setOnClickListener { onCategorySelected(category) }
        }

    }

}

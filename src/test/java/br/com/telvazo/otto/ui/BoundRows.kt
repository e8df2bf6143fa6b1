package br.com.telvazo.otto.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The list's rows, each bound as the list binds it. */
fun RecyclerView.boundRows(): List<View> = adapter?.let { a ->
    (0 until a.itemCount).map { a.createViewHolder(this, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView }
} ?: emptyList()

fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString().replace('\u00a0', ' ')

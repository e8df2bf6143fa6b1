// Stand-in for com.github.ajalt.flexadapter.FlexAdapter: a RecyclerView.Adapter that inflates the layout
// registered for each item's class and calls that class's binder, with the call shapes this app uses
// (member register<T>(layout) { item, view, index -> }, registerType(...), items()).
package com.github.ajalt.flexadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class FlexAdapter<T> : RecyclerView.Adapter<FlexAdapter.FlexViewHolder>() {

    class FlexViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class Registration(val layout: Int, val viewType: Int, val binder: (Any?, View, Int) -> Unit)

    private val registrations = LinkedHashMap<Class<*>, Registration>()
    private val layoutsByViewType = HashMap<Int, Int>()
    private val itemList = ItemList()

    /**
     * Items of class U are shown with layout and bound by binder(item, view, position).
     */
    inline fun <reified U : T> register(layout: Int, noinline binder: (U, View, Int) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        registerType(U::class.java, layout, 1, 0, 0, null, binder as (T, View, Int) -> Unit)
    }

    /**
     * span, swipeDirs and dragDirs are accepted for the call shape only (the app passes 1, 0, 0: one
     * column, no swipe, no drag). A null viewType gets a generated one.
     */
    @Suppress("UNUSED_PARAMETER")
    fun registerType(
        cls: Class<*>,
        layout: Int,
        span: Int,
        swipeDirs: Int,
        dragDirs: Int,
        viewType: Int?,
        binder: (T, View, Int) -> Unit
    ) {
        val type = viewType ?: (FIRST_GENERATED_VIEW_TYPE + registrations.size)
        @Suppress("UNCHECKED_CAST")
        registrations[cls] = Registration(layout, type, binder as (Any?, View, Int) -> Unit)
        layoutsByViewType[type] = layout
    }

    /**
     * The live item list: every change to it refreshes the RecyclerView.
     */
    fun items(): MutableList<T> = itemList

    override fun getItemCount(): Int = itemList.size

    override fun getItemViewType(position: Int): Int = registrationFor(itemList[position]).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlexViewHolder {
        val layout = layoutsByViewType[viewType]
            ?: throw IllegalStateException("No layout registered for view type $viewType")
        return FlexViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: FlexViewHolder, position: Int) {
        val item = itemList[position]
        registrationFor(item).binder(item, holder.itemView, position)
    }

    private fun registrationFor(item: T): Registration {
        val cls = (item as Any).javaClass
        return registrations[cls]
            ?: registrations.entries.firstOrNull { it.key.isAssignableFrom(cls) }?.value
            ?: throw IllegalStateException("No layout registered for ${cls.name}")
    }

    private inner class ItemList : AbstractMutableList<T>() {
        private val backing = ArrayList<T>()

        override val size: Int get() = backing.size

        override fun get(index: Int): T = backing[index]

        override fun add(index: Int, element: T) {
            backing.add(index, element)
            notifyDataSetChanged()
        }

        override fun addAll(elements: Collection<T>): Boolean {
            val changed = backing.addAll(elements)
            if (changed) notifyDataSetChanged()
            return changed
        }

        override fun removeAt(index: Int): T = backing.removeAt(index).also { notifyDataSetChanged() }

        override fun set(index: Int, element: T): T = backing.set(index, element).also { notifyDataSetChanged() }

        override fun clear() {
            backing.clear()
            notifyDataSetChanged()
        }
    }

    private companion object {
        const val FIRST_GENERATED_VIEW_TYPE = 0x0F1E0000
    }
}

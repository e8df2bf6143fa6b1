/*
 * Shows each problem as one button in a RecyclerView, and tapping a button passes that problem to
 * the callback given at construction. Assigning a new list redraws every row.
 */
package br.com.telvazo.otto.ui.service.problems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Problem

class ProblemAdapter(
    val onProblemClick: (Problem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var problems: List<Problem> = listOf()
        set(value) {
            field = value
            // Each assignment refreshes every row at once, with no diffing, so rows pick up the
            // new list immediately.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ProblemViewHolder(
            inflater.inflate(R.layout.item_problem, parent, false)
        )
    }

    override fun getItemCount(): Int = problems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ProblemViewHolder is ever created, so any other holder type would simply stay
        // unbound.
        when (holder) {
            is ProblemViewHolder -> holder.bind(problems[position])
        }
    }

    inner class ProblemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(problem: Problem) {
            with(itemView.findViewById<Button>(R.id.problemBtn)) {
                text = problem.description
                // The listener captures the problem bound now, and rebinding a recycled row
                // replaces both the text and the listener.
                setOnClickListener { onProblemClick(problem) }
            }
        }
    }
}

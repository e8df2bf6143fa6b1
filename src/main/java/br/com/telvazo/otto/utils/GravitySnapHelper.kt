/*
 * findSnapView picks the attached child whose edge sits closest to the list's padded edge, and
 * calculateDistanceToFinalSnap turns that child's signed offset into a scroll on the layout's
 * axis. Both measure through helper and distance, and any gravity other than Gravity.END measures
 * from the start.
 */
package br.com.telvazo.otto.utils

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps the item nearest to the list's start edge (Gravity.START) or end edge (Gravity.END) to
 * that edge, instead of LinearSnapHelper's centre.
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val distance = distance(targetView, helper(layoutManager))
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val helper = helper(layoutManager)
        // Returns null when no child is attached; on a tie the first child in layout order wins.
        return (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
            .minByOrNull { abs(distance(it, helper)) }
    }

    private fun helper(layoutManager: RecyclerView.LayoutManager) =
        if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
        else OrientationHelper.createVerticalHelper(layoutManager)

    /**
     * Signed offset: a start edge at 30 px with 16 px padding gives 14, so the list scrolls
     * forward 14 px; a negative value scrolls back.
     */
    private fun distance(view: View, helper: OrientationHelper) =
        if (gravity == Gravity.END) helper.getDecoratedEnd(view) - helper.endAfterPadding
        else helper.getDecoratedStart(view) - helper.startAfterPadding
}

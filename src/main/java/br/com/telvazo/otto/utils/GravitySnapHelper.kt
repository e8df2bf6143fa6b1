package br.com.telvazo.otto.utils

import android.view.Gravity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the RecyclerView's items to one edge instead of the centre: Gravity.START (left in a
 * left-to-right horizontal list, top in a vertical one) or Gravity.END. Any other gravity keeps
 * LinearSnapHelper's centre snapping. Works with LinearLayoutManager (and subclasses).
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null
    private var verticalHelperOwner: RecyclerView.LayoutManager? = null
    private var horizontalHelperOwner: RecyclerView.LayoutManager? = null
    private var isRtl = false

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            isRtl = ViewCompat.getLayoutDirection(it) == ViewCompat.LAYOUT_DIRECTION_RTL
        }
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        if (!snapsToEdge()) return super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: IntArray(2)

        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToEdge(targetView, horizontalHelper(layoutManager), snapToStart(true))
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToEdge(targetView, verticalHelper(layoutManager), snapToStart(false))
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!snapsToEdge() || layoutManager !is LinearLayoutManager) return super.findSnapView(layoutManager)

        val horizontal = layoutManager.canScrollHorizontally()
        val helper = if (horizontal) horizontalHelper(layoutManager) else verticalHelper(layoutManager)
        val toStart = snapToStart(horizontal)

        // Once the far end of the list is fully shown its last items can't reach the edge: no
        // snapping there, or the list would be pulled back.
        val towardsLastItem = (gravity == Gravity.START) != layoutManager.reverseLayout
        val farEndShown = if (towardsLastItem) {
            layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
        } else {
            layoutManager.findFirstCompletelyVisibleItemPosition() == 0
        }
        if (farEndShown) return null

        return closestChild(layoutManager, helper, toStart)
    }

    private fun snapsToEdge() = gravity == Gravity.START || gravity == Gravity.END

    /**
     * START means the left edge in a left-to-right horizontal list and the right edge in a
     * right-to-left one; vertical lists always use the top for START.
     */
    private fun snapToStart(horizontal: Boolean): Boolean {
        val start = gravity == Gravity.START
        return if (horizontal && isRtl) !start else start
    }

    private fun distanceToEdge(view: View, helper: OrientationHelper, toStart: Boolean): Int =
        if (toStart) {
            helper.getDecoratedStart(view) - helper.startAfterPadding
        } else {
            helper.getDecoratedEnd(view) - helper.endAfterPadding
        }

    private fun closestChild(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper, toStart: Boolean): View? {
        var closest: View? = null
        var smallest = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val distance = Math.abs(distanceToEdge(child, helper, toStart))
            if (distance < smallest) {
                smallest = distance
                closest = child
            }
        }
        return closest
    }

    private fun verticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (verticalHelper == null || verticalHelperOwner !== layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
            verticalHelperOwner = layoutManager
        }
        return verticalHelper!!
    }

    private fun horizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (horizontalHelper == null || horizontalHelperOwner !== layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
            horizontalHelperOwner = layoutManager
        }
        return horizontalHelper!!
    }
}

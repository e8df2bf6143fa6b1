/*
 * A LinearLayoutManager, vertical by default, that never enables predictive item animations.
 */
package br.com.telvazo.otto.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager(
    context: Context,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    /**
     * Returning false makes RecyclerView skip its predictive pre-layout pass.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
